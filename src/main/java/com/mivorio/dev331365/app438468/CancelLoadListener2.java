/*
 * When the loading dialog is cancelled, stops any running info task, refreshes the playback UI,
 * hides the spinner and removes dialog 3. Without a task it does nothing.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

class CancelLoadListener2 implements DialogInterface.OnCancelListener
{
	final Radio86333 radio;

	CancelLoadListener2(Radio86333 r)
	{
		radio = r;
	}

	public final void onCancel(DialogInterface dialog)
	{
		if (radio.infoTask != null)
		{
			radio.infoTask.cancel(true);

			radio.updatePlaybackUi();

			radio.hideRefreshSpinner();

			radio.removeDialog(3);
		}
	}
}
