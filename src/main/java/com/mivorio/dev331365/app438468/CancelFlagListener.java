package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

/** Invoked when the dialog is cancelled. This simply resets a "track info is visible" flag */
final class CancelFlagListener implements DialogInterface.OnCancelListener {
	/** Reference to the parent activity. */
	final Radio86318 radio;
	
	/** Constructor. */
	CancelFlagListener(Radio86318 ma) {
		radio = ma;
	}
	
	/**
	 * Together with ClickDismissListener, both cancelling and clicking a button clear the flag.
	 */
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
