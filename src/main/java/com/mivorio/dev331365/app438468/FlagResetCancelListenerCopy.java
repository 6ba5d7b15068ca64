package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled.
 */
final class FlagResetCancelListenerCopy implements DialogInterface.OnCancelListener {
    final Radio86320 radio;

    FlagResetCancelListenerCopy(Radio86320 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // This covers dismissal without a button, so the flag is not left set.
        radio.showingTrackInfo = false;
    }
}
