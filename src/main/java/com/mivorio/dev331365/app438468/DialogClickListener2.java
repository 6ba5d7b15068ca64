/*
 * Clears showingTrackInfo on any click of its dialog, whichever button was pressed, just as the
 * cancel listener does.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {

    DialogClickListener2(Radio86321 owner) {
    	radio = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
	{
    	radio.showingTrackInfo = false;
	}


	private final Radio86321 radio;

}
