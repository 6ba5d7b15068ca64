/*
 * Toggles timeView between visible and invisible on each run, flipping unusedFlag so the next run
 * does the opposite; it does nothing when the view is null and does not reschedule itself.
 */
package com.mivorio.dev331365.app438468;

import android.view.View;

final class StreamBlinkTask implements Runnable {
	final Radio86316 activity;

	StreamBlinkTask(Radio86316 mp) {
		activity = mp;
	}

	@Override
	public final void run() {
		if (activity.timeView != null) {
			if (activity.unusedFlag) {
				activity.timeView.setVisibility(View.VISIBLE);
			} else {
				activity.timeView.setVisibility(View.INVISIBLE);
			}
			activity.unusedFlag = !activity.unusedFlag;
		}
	}
}
