/*
 * Sets the given ScrollView to x 0 and to the y offset read from Radio86332's trackInfoScrollY at
 * run time.
 */
package com.mivorio.dev331365.app438468;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt implements Runnable {

	final Radio86332 radio;
	final ScrollView scrollView;

	ScrollToPositionTaskAlt(Radio86332 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
