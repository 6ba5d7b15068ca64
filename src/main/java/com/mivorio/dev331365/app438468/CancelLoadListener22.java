/*
 * When the loading dialog is cancelled, stops any running track info loader, refreshes
 * now-playing, hides the progress and removes dialog 3. Without a loader it does nothing.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

class CancelLoadListener22 implements DialogInterface.OnCancelListener
{
	final Radio86334 radio;

	CancelLoadListener22(Radio86334 r)
	{
		radio = r;
	}

	public final void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoLoader != null)
		{
			radio.trackInfoLoader.cancel(true);

			radio.updateNowPlaying();

			radio.hideRefreshProgress();

			radio.removeDialog(3);
		}
	}
}
