/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev331365.app438468;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Radio86316 radio;
	
	TrackInfoErrorRunnable(final Radio86316 radio){
		this.radio = radio;
	}

	public void run() {
		radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();		
	}
}
