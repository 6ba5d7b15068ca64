/*
 * Each run flips timeCurrentView between visible and invisible based on radio.debugFlag, so
 * posting it repeatedly makes the time text blink. While the view is null, nothing happens.
 */
package com.mivorio.dev331365.app438468;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
	final Radio86326 radio;
	
	BlinkRunnable5(Radio86326 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.debugFlag)
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				radio.timeCurrentView.setVisibility(View.INVISIBLE);

			radio.debugFlag = !radio.debugFlag;
		}
	}
}
