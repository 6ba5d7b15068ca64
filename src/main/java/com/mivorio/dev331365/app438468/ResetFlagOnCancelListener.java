/*
 * Clears the activity's showingTrackInfo flag when a dialog using this listener is cancelled.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
	
	final Radio86330 activity;
	
	ResetFlagOnCancelListener (Radio86330 context) { this.activity = context; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		
		activity.showingTrackInfo = false;
	}
}
