/*
 * When its dialog is cancelled, cancels and forgets any pending track-info task and pending item,
 * then removes dialog 3; without a task it does nothing.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
	final Radio86316 radio;
	
	CancelLoadListener(final Radio86316 radio) {
		this.radio = radio;
	}
	
  public void onCancel(final DialogInterface dialog) {
    if(radio.infoLoadTask != null) {
      radio.infoLoadTask.cancel(true);
      radio.infoLoadTask = null;
      radio.pendingTrackItem = null;
      radio.removeDialog(3);
    }
  }	
}
