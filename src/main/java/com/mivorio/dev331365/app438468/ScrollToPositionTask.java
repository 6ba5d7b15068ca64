/*
 * Scrolls the given ScrollView to x 0 and the vertical offset held in Radio86331's
 * trackInfoScrollY.
 */
package com.mivorio.dev331365.app438468;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {

	final Radio86331 radio;
	final ScrollView scrollView;

	ScrollToPositionTask(Radio86331 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
