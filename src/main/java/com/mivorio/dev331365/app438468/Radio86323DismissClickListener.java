/*
 * Sets showingTrackInfo to false when any button is pressed, so closing the dialog by a button or
 * by cancel leaves the same flag state.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class Radio86323DismissClickListener implements DialogInterface.OnClickListener {
                    final Radio86323 radio;

                    Radio86323DismissClickListener(Radio86323 radio) {
                        this.radio = radio;
                    }

                    public final void onClick(DialogInterface dialog, int which) {
                        this.radio.showingTrackInfo = false;
                    }
                }
