package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

/** Invoked when a dialog button is clicked.
 * This simply resets a "track info is visible" flag.
 */
final class ClickDismissListener implements DialogInterface.OnClickListener {
	/** Reference to the parent activity. */
	final Radio86318 radio;
	
	/** Constructor. */
	ClickDismissListener(Radio86318 ma) {
		radio = ma;
	}
	
	/** Invoked when a dialog button is clicked.
	 * @param dialog The dialog that was clicked.
	 * @param which Not used.
	 */
	public void onClick(DialogInterface dialog, int which) {
		// which is ignored, so every button clears the flag in the same way.
		radio.showingTrackInfo = false;
	}
}
