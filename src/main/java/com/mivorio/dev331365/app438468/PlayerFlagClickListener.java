/*
 * Clears Radio86331's showingTrackInfo when any dialog button is pressed, whatever its which
 * value.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class PlayerFlagClickListener implements DialogInterface.OnClickListener {

	final Radio86331 activity;

	PlayerFlagClickListener(Radio86331 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		activity.showingTrackInfo = false;
	}
}
