package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

/**
 * Marks Radio86327's track info as no longer shown when its dialog 2 is cancelled.
 */
final class RadioTrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio86327 radio;

	RadioTrackInfoCancelListener(Radio86327 radio) {
		this.radio = radio;
	}

	/**
	 * Cancelling the dialog clears showingTrackInfo just as a button press does.
	 */
	public final void onCancel(DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
