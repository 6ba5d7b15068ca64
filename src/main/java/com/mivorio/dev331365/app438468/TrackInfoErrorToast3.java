/*
 * Reports a failed track-info lookup: it closes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.mivorio.dev331365.app438468;

import android.widget.Toast;

final class TrackInfoErrorToast3 implements Runnable {
	
	final Radio86330 activity;
	
	TrackInfoErrorToast3 (Radio86330 that) {
		
		this.activity = that;
	}
	
	@Override
	public void run () {
		
		activity.removeDialog (3);
		
		Toast unableToGetTrackInfo = Toast.makeText (activity,
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		unableToGetTrackInfo.show ();
	}
}
