/*
 * Each run toggles the time view between visible and invisible. trackInfoEnabled serves as the
 * phase and is flipped afterwards. Nothing happens while the view is null.
 */
package com.mivorio.dev331365.app438468;

import android.view.View;

class LogoBlinkTask2 implements Runnable
{
	final Radio86334 radio;

	LogoBlinkTask2(Radio86334 r)
	{
		radio = r;
	}

	public final void run()
	{
		if (radio.timeCurrentView != null)
		{
			if (radio.trackInfoEnabled)
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				radio.timeCurrentView.setVisibility(View.INVISIBLE);

			radio.trackInfoEnabled = !radio.trackInfoEnabled;
		}
	}
}
