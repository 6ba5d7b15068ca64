/*
 * Any button click on the dialog resets showingTrackInfo on the Radio86328 activity to false.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

    final Radio86328 radio;

    DialogOkListener(Radio86328 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
