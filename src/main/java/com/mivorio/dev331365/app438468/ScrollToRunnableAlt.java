/*
 * Scrolls the given ScrollView to x 0 and Radio86326's trackInfoScrollY, reading the field at run
 * time.
 */
package com.mivorio.dev331365.app438468;

import android.widget.ScrollView;

final class ScrollToRunnableAlt implements Runnable {
	final Radio86326 radio;
	final ScrollView scrollView;
	
	ScrollToRunnableAlt(Radio86326 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
