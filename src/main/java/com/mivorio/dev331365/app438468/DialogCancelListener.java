/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, so the track info no
 * longer counts as shown.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {
	final Radio86315 activity;

	DialogCancelListener(Radio86315 mp) {
		activity = mp;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
