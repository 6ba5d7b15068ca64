/*
 * When any dialog button is clicked, clears Radio86325's showingTrackInfo flag, whichever button
 * it was.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class DismissOnClickListener2 implements DialogInterface.OnClickListener {
	final Radio86325 radio;
	
	DismissOnClickListener2(Radio86325 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		radio.showingTrackInfo = false;
	}
}
