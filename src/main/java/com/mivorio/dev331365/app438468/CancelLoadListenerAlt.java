/*
 * When its dialog is cancelled and a loader exists, cancels it with interruption, updates the
 * tether time, resets the scroll position and removes dialog 3.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class CancelLoadListenerAlt implements DialogInterface.OnCancelListener {
	final Radio86317 radio;
	
	CancelLoadListenerAlt(final Radio86317 radio) {
  	this.radio = radio;
  }
  
	public void onCancel(final DialogInterface dialog) {
    if(radio.trackInfoLoader != null) {
      radio.trackInfoLoader.cancel(true);
      radio.updateTetherTime();
      radio.resetScrollPosition();
      radio.removeDialog(3);
    }
  }  
}
