/*
 * Clears showingTrackInfo when its dialog is cancelled, matching how DialogClickListener2 handles
 * a button click.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

    DialogCancelListener2(Radio86321 owner) {
    	radio = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}


	private final Radio86321 radio;

}
