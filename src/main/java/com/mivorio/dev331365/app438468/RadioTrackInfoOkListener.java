package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

/**
 * Marks Radio86327's track info as no longer shown when its dialog 2 is confirmed.
 */
final class RadioTrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio86327 radio;

	RadioTrackInfoOkListener(Radio86327 radio) {
		this.radio = radio;
	}

	/**
	 * Every button clears showingTrackInfo, and which is ignored. Cancelling goes
	 * through the cancel listener instead.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		this.radio.showingTrackInfo = false;
	}
}
