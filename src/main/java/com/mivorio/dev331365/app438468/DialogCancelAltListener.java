/*
 * Clears showingTrackInfo on the Radio86329 activity when a dialog is cancelled, undoing the flag
 * set before showDialog(2).
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class DialogCancelAltListener implements DialogInterface.OnCancelListener {

    final Radio86329 radio;

    DialogCancelAltListener(Radio86329 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
