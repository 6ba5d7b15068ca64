/*
 * Clears Radio86317's showingTrackInfo flag when any button of the attached dialog is clicked.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class DismissOnClickListenerAlt implements DialogInterface.OnClickListener {
	final Radio86317 radio;
	
	DismissOnClickListenerAlt(final Radio86317 radio) {
		this.radio = radio;
	}
	
	public void onClick(final DialogInterface arg0, final int arg1) {
		radio.showingTrackInfo = false;
	}
}
