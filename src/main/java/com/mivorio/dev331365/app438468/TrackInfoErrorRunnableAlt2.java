/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable. Radio86326's
 * loadingTask and trackInfoItem fields are left as they are.
 */
package com.mivorio.dev331365.app438468;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt2 implements Runnable {
	final Radio86326 radio;
	
	TrackInfoErrorRunnableAlt2(Radio86326 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
