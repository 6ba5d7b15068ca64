/*
 * On cancel, if Radio86331 holds a track-info task, it cancels that task with interruption and
 * refreshes the now-playing view. It then hides the refresh progress and removes dialog 3; without
 * a task it does nothing.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class MetadataCancelListener implements DialogInterface.OnCancelListener {

	final Radio86331 activity;

	MetadataCancelListener(Radio86331 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.updateNowPlaying();
			activity.hideRefreshProgress();
			activity.removeDialog(3);
		}
	}
}
