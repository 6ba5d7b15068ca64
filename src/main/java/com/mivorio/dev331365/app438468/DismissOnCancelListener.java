/*
 * Clears Radio86316's showingTrackInfo flag when the attached dialog is cancelled, such as by back
 * press.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
	final Radio86316 radio;
	
	DismissOnCancelListener(final Radio86316 radio) {
		this.radio = radio;
	}
	
	public void onCancel(final DialogInterface arg0) {
    radio.showingTrackInfo = false;
	}
}
