package com.mivorio.dev331365.app438468;

import android.view.View;

/**
 * Blinks Radio86327's elapsed time: shows or hides it by turns.
 */
final class RadioProgressTickHandler implements Runnable {
	final Radio86327 radio;

	RadioProgressTickHandler(Radio86327 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			radio.timeCurrentView.setVisibility(radio.unusedFlag ? View.VISIBLE : View.INVISIBLE);
			radio.unusedFlag = !radio.unusedFlag;
		}
	}
}
