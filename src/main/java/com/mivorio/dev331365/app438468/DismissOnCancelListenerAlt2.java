/*
 * When the dialog is cancelled, clears Radio86326's showingTrackInfo flag so the activity no
 * longer reports track info as showing.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class DismissOnCancelListenerAlt2 implements DialogInterface.OnCancelListener {
	final Radio86326 radio;
	
	DismissOnCancelListenerAlt2(Radio86326 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
