/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. Radio86325's
 * task and item fields are left untouched.
 */
package com.mivorio.dev331365.app438468;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
	final Radio86325 radio;
	
	TrackInfoErrorRunnable3(Radio86325 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
