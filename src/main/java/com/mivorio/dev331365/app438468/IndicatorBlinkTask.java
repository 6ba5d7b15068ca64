package com.mivorio.dev331365.app438468;

import android.view.View;

// toggles the visibility of the time display on each run
final class IndicatorBlinkTask implements Runnable {

	final Radio86332 radio;

	IndicatorBlinkTask(Radio86332 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// With no view, the flag does not flip either.
		if (radio.timeCurrentView != null) {
			if (radio.active) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			// The flag flips after every run, so runs alternate between visible and invisible.
			radio.active = !radio.active;
		}
	}
}
