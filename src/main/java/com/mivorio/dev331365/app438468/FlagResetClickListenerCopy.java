package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

/**
 * Clears the track info flag when a dialog button is clicked.
 */
final class FlagResetClickListenerCopy implements DialogInterface.OnClickListener {
    final Radio86320 radio;

    FlagResetClickListenerCopy(Radio86320 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag; the value of which is ignored.
        radio.showingTrackInfo = false;
    }
}
