/*
 * Removes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.mivorio.dev331365.app438468;

import android.widget.Toast;

class ShowTrackInfoErrorTask2 implements Runnable
{
	final Radio86334 radio;

	ShowTrackInfoErrorTask2(Radio86334 r)
	{
		radio = r;
	}

	public final void run() {
		radio.removeDialog(3);

		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
