/*
 * Scrolls the given view to the radio's saved trackInfoScrollY, with the horizontal offset kept at
 * 0.
 */
package com.mivorio.dev331365.app438468;

import android.widget.ScrollView;

class ScrollToPositionTask2 implements Runnable
{
	final Radio86333 radio;
	final ScrollView view;

	ScrollToPositionTask2(Radio86333 r, ScrollView v)
	{
		radio = r;
		view = v;
	}

	public final void run()
	{
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
