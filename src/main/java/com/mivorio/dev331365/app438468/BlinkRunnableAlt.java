package com.mivorio.dev331365.app438468;

import android.view.View;

/** Invoked by the blinker's handler that periodically activates this class.
 * It is responsible for turning the time view off and on.
 */
final class BlinkRunnableAlt implements Runnable {
	/** Reference to the parent activity. */
	final Radio86319 radio;
	
	/** Constructor. */
	BlinkRunnableAlt(Radio86319 ma) {
		radio = ma;
	}

	/** Blink activity method.
	 */
    public void run() {
    	// Shows the view when trackInfoEnabled is set and hides it otherwise, then flips the flag.
    	// Successive runs therefore alternate.
    	if (radio.timeView != null) {
    		if (radio.trackInfoEnabled)
    			radio.timeView.setVisibility(View.VISIBLE);
    		else
    			radio.timeView.setVisibility(View.INVISIBLE);
    		radio.trackInfoEnabled = ! radio.trackInfoEnabled;
    	}
    }
}
