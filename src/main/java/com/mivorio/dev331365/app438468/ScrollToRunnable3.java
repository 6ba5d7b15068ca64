/*
 * Scrolls the given ScrollView to x 0 and to the activity's trackInfoScrollY, reading that value
 * when the runnable executes.
 */
package com.mivorio.dev331365.app438468;

import android.widget.ScrollView;

final class ScrollToRunnable3 implements Runnable {
	
	final Radio86330 activity;
	final ScrollView view;
	
	ScrollToRunnable3 (Radio86330 that, ScrollView parent) {
		
		this.activity = that;
		this.view   = parent;
	}
	
	@Override
	public void run() {
		
		view.scrollTo (0, activity.trackInfoScrollY);
	}
}
