/*
 * Clears the radio's showingTrackInfo flag on a dialog click, whichever button was pressed.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

class ClearFlagClickListener implements DialogInterface.OnClickListener
{
	final Radio86333 radio;

	ClearFlagClickListener(Radio86333 r)
	{
		radio = r;
	}

	public final void onClick(DialogInterface dialog, int whichButton)
	{
		radio.showingTrackInfo = false;
	}
}
