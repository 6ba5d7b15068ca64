/*
 * Scrolls the view to x 0 and to the trackInfoScrollY value read from the activity at run time,
 * not at construction.
 */
package com.mivorio.dev331365.app438468;

import android.widget.ScrollView;

final class ScrollToPositionAltRunnable implements Runnable {

    final Radio86329 radio;
    final ScrollView view;

    ScrollToPositionAltRunnable(Radio86329 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
