/*
 * Scrolls the view to x 0 and the radio's trackInfoScrollY, read when run rather than when built,
 * so the latest saved offset is used.
 */
package com.mivorio.dev331365.app438468;

import android.widget.ScrollView;

final class Radio86323ScrollRunnable implements Runnable {
                    final Radio86323 radio;
                    final ScrollView scrollView;

                    Radio86323ScrollRunnable(Radio86323 radio, ScrollView scrollView) {
                        this.radio = radio;
                        this.scrollView = scrollView;
                    }

                    public final void run() {
                        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
                    }
                }
