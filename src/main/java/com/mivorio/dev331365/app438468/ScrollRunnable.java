/*
 * Scrolls the given view back to the activity's saved trackInfoScrollY, keeping the horizontal
 * offset at 0.
 */
package com.mivorio.dev331365.app438468;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final Radio86315 activity;
	final ScrollView scrollView;

	ScrollRunnable(Radio86315 mp, ScrollView view) {
		activity = mp;
		scrollView = view;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
