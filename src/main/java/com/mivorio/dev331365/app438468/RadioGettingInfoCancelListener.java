/*
 * Stops Radio86327's pending track-info lookup when progress dialog 3 is cancelled, clearing the
 * task and item and refreshing the now-playing view.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

/**
 * Cancels Radio86327's running track-info lookup when its progress dialog 3 is cancelled.
 */
final class RadioGettingInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio86327 radio;

	RadioGettingInfoCancelListener(Radio86327 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		// A null task means the lookup already finished, so nothing is undone.
		if (this.radio.trackInfoTask != null) {
			this.radio.trackInfoTask.cancel(true);
			this.radio.trackInfoTask = null;
			this.radio.trackInfoItem = null;
			this.radio.updateNowPlayingUi();
			this.radio.hideRefreshProgress();
			this.radio.removeDialog(3);
		}
	}
}
