package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled.
 */
final class FlagResetCancelListener implements DialogInterface.OnCancelListener {
    final Radio86319 radio;

    FlagResetCancelListener(Radio86319 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // This covers dismissal without a button, so the flag is not left set.
        radio.showingTrackInfo = false;
    }
}
