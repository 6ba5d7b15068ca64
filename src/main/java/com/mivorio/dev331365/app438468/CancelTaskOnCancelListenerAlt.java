/*
 * When the dialog is cancelled, cancels Radio86326's loadingTask with interruption, refreshes the
 * playback UI, hides the spinner and removes dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class CancelTaskOnCancelListenerAlt implements DialogInterface.OnCancelListener {
	final Radio86326 radio;
	
	CancelTaskOnCancelListenerAlt(Radio86326 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.loadingTask != null) {
			radio.loadingTask.cancel(true);

			radio.refreshPlaybackUi();
			radio.hideRefreshSpinner();
			radio.removeDialog(3);
		}
	}
}
