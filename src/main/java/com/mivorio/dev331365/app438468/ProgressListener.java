package com.mivorio.dev331365.app438468;

import android.view.View;

/**
 * Blinks Radio86325's elapsed time: shows or hides it by turns.
 */
final class ProgressListener implements Runnable {
	final Radio86325 radio;

	ProgressListener(Radio86325 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			radio.currentTimeView.setVisibility(radio.extraFlag ? View.VISIBLE : View.INVISIBLE);
			radio.extraFlag = !radio.extraFlag;
		}
	}
}
