/*
 * Each run flips currentTimeView between visible and invisible and toggles pendingRefresh, so
 * reposting it makes the time blink; it does nothing without a view.
 */
package com.mivorio.dev331365.app438468;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Radio86317 radio;
	
	BlinkRunnable(final Radio86317 radio) {
		this.radio = radio;
	}
	
	public void run() {
		if(radio.currentTimeView != null) {
    	if(radio.pendingRefresh) {
    		radio.currentTimeView.setVisibility(View.VISIBLE);
    	} else {
    		radio.currentTimeView.setVisibility(View.INVISIBLE);
    	}
    	radio.pendingRefresh = !radio.pendingRefresh;
	  }
	}
}
