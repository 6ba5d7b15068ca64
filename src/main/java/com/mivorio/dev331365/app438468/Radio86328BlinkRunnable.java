package com.mivorio.dev331365.app438468;

import android.view.View;

/**
 * Blinks Radio86328's elapsed time: shows or hides it by turns.
 */
final class Radio86328BlinkRunnable implements Runnable {
	final Radio86328 radio;

	Radio86328BlinkRunnable(Radio86328 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			radio.timeCurrentView.setVisibility(radio.historyEnabled ? View.VISIBLE : View.INVISIBLE);
			radio.historyEnabled = !radio.historyEnabled;
		}
	}
}
