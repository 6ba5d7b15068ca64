/*
 * Scrolls the view to x 0 and y radio.trackInfoScrollY, with the offset read when run executes
 * rather than at construction.
 */
package com.mivorio.dev331365.app438468;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
	final Radio86317 radio;
	final ScrollView view;
	ScrollToPositionRunnableAlt(final Radio86317 radio, final ScrollView view){
		this.radio = radio;
		this.view = view;
	}
	
	public void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
