/*
 * Toggles timeCurrent between visible and invisible on each run, using dismissed as the phase.
 * When dismissed is true the view becomes visible, then the flag flips. It does nothing while
 * timeCurrent is null, and it never reposts itself.
 */
package com.mivorio.dev331365.app438468;

import android.view.View;

final class Radio86323BlinkRunnable implements Runnable {
        final Radio86323 radio;

        Radio86323BlinkRunnable(Radio86323 radio) {
            this.radio = radio;
        }

        public final void run() {
            if (this.radio.timeCurrent != null) {
                if (this.radio.dismissed) {
                    this.radio.timeCurrent.setVisibility(View.VISIBLE);
                } else {
                    this.radio.timeCurrent.setVisibility(View.INVISIBLE);
                }

                this.radio.dismissed = !this.radio.dismissed;
            }
        }
    }
