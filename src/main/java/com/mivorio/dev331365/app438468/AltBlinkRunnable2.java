/*
 * Makes the activity's current-time view blink: each run shows or hides it, and it does not
 * reschedule itself.
 */
package com.mivorio.dev331365.app438468;

import android.view.View;

final class AltBlinkRunnable2 implements Runnable {
	
	final Radio86331 activity;
	
	AltBlinkRunnable2 (Radio86331 that) {
		
		this.activity = that;
	}
	
	@Override
	public void run () {
		
		if (activity.timeCurrentView != null) {
			if (activity.pendingLoad) {
				activity.timeCurrentView.setVisibility (View.VISIBLE);
			} else {
				activity.timeCurrentView.setVisibility (View.INVISIBLE);
			}
			// Inverting the phase makes consecutive runs alternate, with true showing the view and
			// false hiding it.
			activity.pendingLoad = !activity.pendingLoad;
		}
	}
}
