package com.mivorio.dev331365.app438468;

import android.view.View;

/**
 * Blinks Radio86324's elapsed time: shows or hides it by turns.
 */
final class ProgressTickerCallback implements Runnable {
	final Radio86324 radio;

	ProgressTickerCallback(Radio86324 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			radio.timeCurrentView.setVisibility(radio.hasPlaylistContext ? View.VISIBLE : View.INVISIBLE);
			radio.hasPlaylistContext = !radio.hasPlaylistContext;
		}
	}
}
