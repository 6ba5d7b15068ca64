/*
 * Removes dialog 3 from Radio86332 and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.mivorio.dev331365.app438468;

import android.widget.Toast;

final class TrackInfoErrorNotifier implements Runnable {

	final Radio86332 radio;

	TrackInfoErrorNotifier(Radio86332 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
