/*
 * On dialog cancel, resets showingTrackInfo on the Radio86328 activity, which the track-info
 * callbacks set before showDialog(2).
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {

    final Radio86328 radio;

    DialogCancelListener3(Radio86328 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
