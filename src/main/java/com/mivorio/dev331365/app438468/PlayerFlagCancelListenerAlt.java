/*
 * Sets Radio86332's showingTrackInfo to false on cancel, reversing what the result handlers set
 * before dialog 2.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class PlayerFlagCancelListenerAlt implements DialogInterface.OnCancelListener {

	final Radio86332 radio;

	PlayerFlagCancelListenerAlt(Radio86332 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		radio.showingTrackInfo = false;
	}
}
