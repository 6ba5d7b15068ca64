package com.mivorio.dev331365.app438468;

import android.widget.ScrollView;

/** Restores the saved scroll position of the track info view */
final class ScrollToRunnable implements Runnable {
	/** Reference to the parent activity. */
	final Radio86318 radio;
	final ScrollView scrollView;
	
	/** Constructor. */
	ScrollToRunnable(Radio86318 ma, ScrollView sv) {
		radio = ma;
		scrollView = sv;
	}
	
	/**
	 * Scrolls vertically only; x is always 0.
	 */
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
