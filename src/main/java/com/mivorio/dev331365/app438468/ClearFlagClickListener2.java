/*
 * Clears the radio's showingTrackInfo flag on a dialog click, whichever button was pressed.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

class ClearFlagClickListener2 implements DialogInterface.OnClickListener
{
	final Radio86334 radio;

	ClearFlagClickListener2(Radio86334 r)
	{
		radio = r;
	}

	public final void onClick(DialogInterface dialog, int whichButton)
	{
		radio.showingTrackInfo = false;
	}
}
