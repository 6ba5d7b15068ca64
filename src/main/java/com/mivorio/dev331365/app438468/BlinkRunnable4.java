/*
 * Each run toggles timeCurrentView between visible and invisible, using trackInfoEnabled as the
 * blink phase; a missing view makes the run a no-op and leaves the flag unchanged.
 */
package com.mivorio.dev331365.app438468;

import android.view.View;

final class BlinkRunnable4 implements Runnable {

    BlinkRunnable4(Radio86321 owner) {
    	radio = owner;
    }

    @Override
    public final void run()
    {
    	if (radio.timeCurrentView == null) {
    		return;
    	}
    
    	if (radio.trackInfoEnabled) {
    		radio.timeCurrentView.setVisibility(View.VISIBLE);
    	} else {
    		radio.timeCurrentView.setVisibility(View.INVISIBLE);
    	}
    
    	radio.trackInfoEnabled = !radio.trackInfoEnabled;
    }

    private final Radio86321 radio;

}
