/*
 * Clears Radio86331's showingTrackInfo when the dialog is cancelled, undoing the true set before
 * dialog 2 opens.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class PlayerFlagCancelListener implements DialogInterface.OnCancelListener {

	final Radio86331 activity;

	PlayerFlagCancelListener(Radio86331 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		activity.showingTrackInfo = false;
	}
}
