/*
 * Removes the dialog with id 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev331365.app438468;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Radio86315 activity;

	TrackInfoErrorTask(Radio86315 mp) {
		activity = mp;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
