/*
 * On dialog cancel, a running trackInfoTask is cancelled with interruption, and it and
 * gettingTrackInfoItem are cleared so a later request starts fresh. Dialog 3 is then removed so it
 * is rebuilt. With no task set, the cancel does nothing here.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class Radio86323CancelTaskListener implements DialogInterface.OnCancelListener {
                    final Radio86323 radio;

                    Radio86323CancelTaskListener(Radio86323 radio) {
                        this.radio = radio;
                    }

                    public final void onCancel(DialogInterface dialog) {
                        if (this.radio.trackInfoTask != null) {
                            this.radio.trackInfoTask.cancel(true);
                            this.radio.trackInfoTask = null;
                            this.radio.gettingTrackInfoItem = null;
                            this.radio.removeDialog(3);
                        }
                    }
                }
