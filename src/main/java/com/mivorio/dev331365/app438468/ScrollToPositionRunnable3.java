/*
 * Moves the scroll view to x 0 and the activity's trackInfoScrollY, read when run rather than when
 * created.
 */
package com.mivorio.dev331365.app438468;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {

    final Radio86328 radio;
    final ScrollView view;

    ScrollToPositionRunnable3(Radio86328 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
