/*
 * Sets Radio86332's showingTrackInfo to false on any button click; the which argument is ignored.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class PlayerFlagClickListenerAlt implements DialogInterface.OnClickListener {

	final Radio86332 radio;

	PlayerFlagClickListenerAlt(Radio86332 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		radio.showingTrackInfo = false;
	}
}
