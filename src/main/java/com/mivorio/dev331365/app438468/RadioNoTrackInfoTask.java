package com.mivorio.dev331365.app438468;

import android.widget.Toast;

/**
 * Closes Radio86327's progress dialog 3 and says that no track info could be had.
 */
final class RadioNoTrackInfoTask implements Runnable {
	final Radio86327 radio;

	RadioNoTrackInfoTask(Radio86327 radio) {
		this.radio = radio;
	}

	/**
	 * Dialog 3 is removed before the long toast reports that track info could not
	 * be loaded.
	 */
	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
