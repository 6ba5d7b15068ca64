/*
 * Toggles the activity's elapsed-time view between visible and invisible on each run, flipping
 * hasPlaybackQueue so the next run does the opposite. It does nothing when the view is null and
 * does not reschedule itself.
 */
package com.mivorio.dev331365.app438468;

import android.view.View;

final class BlinkTask implements Runnable {
	final Radio86315 activity;

	BlinkTask(Radio86315 mp) {
		activity = mp;
	}

	@Override
	public final void run() {
		if (activity.elapsedTextView != null) {
			if (activity.hasPlaybackQueue) {
				activity.elapsedTextView.setVisibility(View.VISIBLE);
			} else {
				activity.elapsedTextView.setVisibility(View.INVISIBLE);
			}
			activity.hasPlaybackQueue = !activity.hasPlaybackQueue;
		}
	}
}
