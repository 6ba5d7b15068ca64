/*
 * Scrolls a track-info ScrollView back to the vertical offset saved in Radio86327's
 * trackInfoScrollY, keeping x at zero.
 */
package com.mivorio.dev331365.app438468;

import android.widget.ScrollView;

/**
 * Restores the scroll position of Radio86327's track-info dialog.
 */
final class RadioScrollRestorer implements Runnable {
	final Radio86327 radio;
	final ScrollView scrollView;

	RadioScrollRestorer(Radio86327 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
