package com.mivorio.dev331365.app438468;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info view.
 */
final class ScrollToPositionRunnableCopy implements Runnable {
    final Radio86320 radio;
    final ScrollView view;

    ScrollToPositionRunnableCopy(Radio86320 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        // Only the vertical position is restored; x is always reset to 0 here.
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
