/*
 * Removes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.mivorio.dev331365.app438468;

import android.widget.Toast;

class ShowTrackInfoErrorTask implements Runnable
{
	final Radio86333 radio;

	ShowTrackInfoErrorTask(Radio86333 r)
	{
		radio = r;
	}

	public final void run() {
		radio.removeDialog(3);

		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
