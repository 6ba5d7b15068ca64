/*
 * Clears Radio86317's showingTrackInfo flag when the attached dialog is cancelled, such as by back
 * press.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class DismissOnCancelListenerAlt implements DialogInterface.OnCancelListener {
	final Radio86317 radio;
	
	DismissOnCancelListenerAlt(final Radio86317 radio) {
		this.radio = radio;
	}
	
	public void onCancel(final DialogInterface arg0) {
    radio.showingTrackInfo = false;
	}
}
