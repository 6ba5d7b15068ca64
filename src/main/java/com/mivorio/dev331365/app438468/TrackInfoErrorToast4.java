/*
 * Removes Radio86331's dialog 3, then shows a long toast using the unable_to_get_track_info
 * string.
 */
package com.mivorio.dev331365.app438468;

import android.widget.Toast;

final class TrackInfoErrorToast4 implements Runnable {

	final Radio86331 activity;

	TrackInfoErrorToast4(Radio86331 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
