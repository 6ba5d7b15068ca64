/*
 * Sets showingTrackInfo to false when any dialog button is pressed, whatever which holds, so the
 * flag ends in the same state as after a cancel.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class Radio86322DismissClickListener implements DialogInterface.OnClickListener {
            final Radio86322 radio;

            Radio86322DismissClickListener(Radio86322 radio) {
                this.radio = radio;
            }

            public final void onClick(DialogInterface dialog, int which) {
                this.radio.showingTrackInfo = false;
            }
        }
