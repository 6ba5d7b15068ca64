/*
 * Sets the radio's showingTrackInfo to false when the dialog is cancelled, for example by the back
 * key.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class Radio86322DismissCancelListener implements DialogInterface.OnCancelListener {
            final Radio86322 radio;

            Radio86322DismissCancelListener(Radio86322 radio) {
                this.radio = radio;
            }

            public final void onCancel(DialogInterface dialog) {
                this.radio.showingTrackInfo = false;
            }
        }
