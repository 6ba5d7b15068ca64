/*
 * When its dialog is cancelled, a running track info task is cancelled with interruption, the
 * pending item forgotten and dialog 3 removed; with no task it does nothing.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {

    CancelTaskDialogListener(Radio86321 owner) {
    	radio = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);

			radio.trackInfoTask = null;
			radio.pendingTrackInfoItem = null;
			radio.removeDialog(3);
		}
    }


	private final Radio86321 radio;

}
