/*
 * Removes dialog 3 and shows a long toast with unable_to_get_track_info; being a Runnable, it can
 * be posted to the UI thread that both calls need.
 */
package com.mivorio.dev331365.app438468;

import android.widget.Toast;

final class Radio86322TrackInfoErrorRunnable implements Runnable {
            final Radio86322 radio;

            Radio86322TrackInfoErrorRunnable(Radio86322 radio) {
                this.radio = radio;
            }

            public final void run() {
                this.radio.removeDialog(3);
                Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                     .show();
            }
        }
