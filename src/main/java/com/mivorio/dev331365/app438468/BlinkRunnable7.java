/*
 * Makes Radio86330's current-time view blink: each run shows or hides it according to
 * trackInfoAvailable, and it does not reschedule itself.
 */
package com.mivorio.dev331365.app438468;

import android.view.View;

final class BlinkRunnable7 implements Runnable {
	
	final Radio86330 activity;
	
	BlinkRunnable7 (Radio86330 that) {
		
		this.activity = that;
	}
	
	@Override
	public void run () {
		
		if (activity.timeCurrentView != null) {
			if (activity.trackInfoAvailable) {
				activity.timeCurrentView.setVisibility (View.VISIBLE);
			} else {
				activity.timeCurrentView.setVisibility (View.INVISIBLE);
			}
			// Inverting the flag makes the next run do the opposite.
			activity.trackInfoAvailable = !activity.trackInfoAvailable;
		}
	}
}
