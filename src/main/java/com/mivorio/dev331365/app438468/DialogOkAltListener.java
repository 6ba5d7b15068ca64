/*
 * Clears showingTrackInfo on the Radio86329 activity when a dialog button is clicked, whichever
 * button it is.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class DialogOkAltListener implements DialogInterface.OnClickListener {

    final Radio86329 radio;

    DialogOkAltListener(Radio86329 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
