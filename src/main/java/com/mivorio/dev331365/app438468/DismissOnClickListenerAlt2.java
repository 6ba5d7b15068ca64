/*
 * When any dialog button is clicked, clears Radio86326's showingTrackInfo flag, whatever the value
 * of whichButton.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class DismissOnClickListenerAlt2 implements DialogInterface.OnClickListener {
	final Radio86326 radio;
	
	DismissOnClickListenerAlt2(Radio86326 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		radio.showingTrackInfo = false;
	}
}
