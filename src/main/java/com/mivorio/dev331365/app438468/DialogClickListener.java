/*
 * Clears showingTrackInfo when any dialog button is clicked, whichever button it was.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class DialogClickListener implements android.content.DialogInterface.OnClickListener {
	final Radio86315 activity;

	DialogClickListener(Radio86315 mp) {
		activity = mp;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
