package com.mivorio.dev331365.app438468;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run.
 */
final class BlinkRunnable3 implements Runnable {
    final Radio86320 radio;

    BlinkRunnable3(Radio86320 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Nothing happens until the time view exists.
        if (radio.timeCurrentView == null) {
            return;
        }

        if (radio.hasPendingAction) {
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        } else {
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
        }

        // The flag flips each run, so repeated runs alternate between shown and hidden.
        radio.hasPendingAction = !radio.hasPendingAction;
    }
}
