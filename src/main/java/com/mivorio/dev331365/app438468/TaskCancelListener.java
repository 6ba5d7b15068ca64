/*
 * When the dialog is cancelled, cancels the running ringtoneTask with interruption, forgets it and
 * its pending item, and removes the dialog with id 3. With no task running, it does nothing.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class TaskCancelListener implements android.content.DialogInterface.OnCancelListener {
	final Radio86315 activity;

	TaskCancelListener(Radio86315 mp) {
		activity = mp;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.ringtoneTask != null) {
			activity.ringtoneTask.cancel(true);
			activity.ringtoneTask = null;
			activity.pendingTrackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}
