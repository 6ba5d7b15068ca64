/*
 * When the dialog is cancelled, cancels Radio86325's trackInfoTask with interruption, refreshes
 * the playback UI, hides the spinner and removes dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
	final Radio86325 radio;
	
	CancelTaskOnCancelListener(Radio86325 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);

			radio.refreshPlaybackUi();
			radio.hideRefreshSpinner();
			radio.removeDialog(3);
		}
	}
}
