/*
 * Clears Radio86330's showingTrackInfo flag when any button of a dialog using this listener is
 * clicked, whichever button it was.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
	
	final Radio86330 activity;
	
	ResetFlagOnClickListener (Radio86330 context) { this.activity = context; }
	
	@Override
	public void onClick (DialogInterface dialog, int which) {
		
		activity.showingTrackInfo = false;
	}
}
