/*
 * Each run toggles the time view between visible and invisible. launchedFromShortcut serves as the
 * phase and is flipped afterwards. Nothing happens while the view is null.
 */
package com.mivorio.dev331365.app438468;

import android.view.View;

class LogoBlinkTask implements Runnable
{
	final Radio86333 radio;

	LogoBlinkTask(Radio86333 r)
	{
		radio = r;
	}

	public final void run()
	{
		if (radio.timeCurrentView != null)
		{
			if (radio.launchedFromShortcut)
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				radio.timeCurrentView.setVisibility(View.INVISIBLE);

			radio.launchedFromShortcut = !radio.launchedFromShortcut;
		}
	}
}
