package com.mivorio.dev331365.app438468;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info view.
 */
final class ScrollToPositionRunnable2 implements Runnable {
    final Radio86319 radio;
    final ScrollView view;

    ScrollToPositionRunnable2(Radio86319 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        // Only the vertical position is restored; x is always reset to 0.
        view.scrollTo(0, radio.infoScrollY);
    }
}
