/*
 * Each run flips currentTimeView between visible and invisible, using the owner's
 * suppressNotifications flag as the blink phase; with no view the run does nothing.
 */
package com.mivorio.dev331365.app438468;

import android.view.View;

final class AltBlinkRunnable implements Runnable {

    AltBlinkRunnable(Radio86322 owner) {
    	radio = owner;
    }

    @Override
    public final void run()
    {
    	if (radio.currentTimeView == null) {
    		return;
    	}

    	if (radio.suppressNotifications) {
    		radio.currentTimeView.setVisibility(View.VISIBLE);
    	} else {
    		radio.currentTimeView.setVisibility(View.INVISIBLE);
    	}

    	// The flag is flipped after the visibility change, so the next run applies the opposite
    	// visibility.
    	radio.suppressNotifications = !radio.suppressNotifications;
    }

    
    private final Radio86322 radio;

}
