/*
 * Clears the radio's showingTrackInfo flag when the dialog is cancelled rather than clicked.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

class DismissCancelListener implements DialogInterface.OnCancelListener
{
	final Radio86333 radio;

	DismissCancelListener(Radio86333 r)
	{
		radio = r;
	}

	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
