package com.mivorio.dev331365.app438468;

import android.widget.Toast;

/** Invoked when track info cannot be loaded */
final class TrackInfoErrorRunnable2 implements Runnable {
	/** Reference to the parent activity. */
	final Radio86318 radio;
	
	/** Constructor.
	 * 
	 * @param ma Parent activity.
	 */
	TrackInfoErrorRunnable2(Radio86318 ma) {
		radio = ma;
	}
	
	/** Update the UI when an error is encountered */
	public void run() {
		// Only dialog 3 is removed. The task is not cleared, and showingTrackInfo keeps its value.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
