/*
 * Each run sets timeCurrentView visible or invisible from shouldRefresh and then flips the flag,
 * so repeated runs alternate the two. A null view leaves the flag unchanged, and one run is only
 * one step of the blink.
 */
package com.mivorio.dev331365.app438468;

import android.view.View;

final class BlinkRunnable6 implements Runnable {

    final Radio86329 radio;

    BlinkRunnable6(Radio86329 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            if (radio.shouldRefresh) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.shouldRefresh = !radio.shouldRefresh;
        }
    }
}
