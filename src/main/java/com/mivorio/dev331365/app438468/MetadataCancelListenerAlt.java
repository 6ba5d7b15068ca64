/*
 * When the dialog is cancelled and Radio86332 holds a trackInfoTask, that task is cancelled with
 * interruption. The playback UI is then updated, the refresh progress hidden and dialog 3 removed.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class MetadataCancelListenerAlt implements DialogInterface.OnCancelListener {

	final Radio86332 radio;

	MetadataCancelListenerAlt(Radio86332 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.updatePlaybackUi();
			radio.hideRefreshProgress();
			radio.removeDialog(3);
		}
	}
}
