package com.mivorio.dev331365.app438468;

import android.view.View;

/** Invoked by the blinker's handler that periodically activates this class.
 * It is responsible for turning the time view off and on.
 */
final class BlinkRunnable2 implements Runnable {
	/** Reference to the parent activity. */
	final Radio86318 radio;
	
	/** Constructor. */
	BlinkRunnable2(Radio86318 ma) {
		radio = ma;
	}

	/** Blink activity method.
	 */
    public void run() {
    	// Shows the view when dialogShown is set and hides it otherwise, then flips the flag.
    	// Successive runs therefore alternate.
    	if (radio.timeCurrentView != null) {
    		if (radio.dialogShown)
    			radio.timeCurrentView.setVisibility(View.VISIBLE);
    		else
    			radio.timeCurrentView.setVisibility(View.INVISIBLE);
    		radio.dialogShown = ! radio.dialogShown;
    	}
    }
}
