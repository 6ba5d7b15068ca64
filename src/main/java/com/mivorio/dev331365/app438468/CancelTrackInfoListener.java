package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

/** Invoked when the dialog that shows loading information for the track that's selected or playing
 * needs to be cancelled.
 */
final class CancelTrackInfoListener implements DialogInterface.OnCancelListener {
	/** Reference to the parent activity. */
	final Radio86318 radio;
	
	/** Constructor. */
	CancelTrackInfoListener(Radio86318 ma) {
		radio = ma;
	}
	
	/** Invoked when the dialog is cancelled by user.
	 * @param di The dialog being cancelled.
	 */
	public void onCancel(DialogInterface di) {
		// With no task set, cancelling does nothing, and dialog 3 is not removed. cancel(true) may
		// interrupt the running thread.
		if (radio.loadTask != null) {
			radio.loadTask.cancel(true);
			radio.loadTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
