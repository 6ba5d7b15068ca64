/*
 * Scrolls the view to x 0 and the radio's infoScrollY, read when run rather than when constructed.
 */
package com.mivorio.dev331365.app438468;

import android.widget.ScrollView;

final class Radio86322ScrollRunnable implements Runnable {
            final Radio86322 radio;
            final ScrollView scrollView;

            Radio86322ScrollRunnable(Radio86322 radio, ScrollView scrollView) {
                this.radio = radio;
                this.scrollView = scrollView;
            }

            public final void run() {
                this.scrollView.scrollTo(0, this.radio.infoScrollY);
            }
        }
