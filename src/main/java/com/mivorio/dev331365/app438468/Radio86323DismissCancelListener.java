/*
 * Sets showingTrackInfo to false on cancel, undoing the true that the track info callbacks set
 * before showDialog(2).
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class Radio86323DismissCancelListener implements DialogInterface.OnCancelListener {
                    final Radio86323 radio;

                    Radio86323DismissCancelListener(Radio86323 radio) {
                        this.radio = radio;
                    }

                    public final void onCancel(DialogInterface dialog) {
                        this.radio.showingTrackInfo = false;
                    }
                }
