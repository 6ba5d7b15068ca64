/*
 * When the dialog is cancelled and a track-info task exists, this cancels the task with
 * interruption, refreshes the playback UI, hides progress and removes dialog 3.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class CancelTrackInfoTaskListener implements DialogInterface.OnCancelListener {
	
	final Radio86330 activity;
	
	CancelTrackInfoTaskListener (Radio86330 that) {
		
		this.activity = that;
	}
	
	@Override
	public void onCancel (DialogInterface dialog) {
		
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel (true);
			
			activity.refreshPlaybackUi();
			
			activity.hideProgress();
			activity.removeDialog (3);
		}
	}
}
