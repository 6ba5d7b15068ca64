/*
 * Scrolls the given view to the owner's saved trackInfoScrollY when run; the info callbacks reset
 * that offset to 0 before showing dialog 2.
 */
package com.mivorio.dev331365.app438468;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {

    ScrollRunnable2(Radio86321 owner, ScrollView scrollView) {
    	radio = owner;
    	this.scrollView = scrollView;
    }

    @Override
    public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
    }


    private final Radio86321 radio;
    private final ScrollView scrollView;

}
