/*
 * When the dialog is cancelled while infoLoadTask is set, cancels that task with interruption and
 * clears it and pendingItem. It then removes dialog 3 so the next showDialog(3) builds it afresh.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class Radio86322CancelTaskListener implements DialogInterface.OnCancelListener {
            final Radio86322 radio;

            Radio86322CancelTaskListener(Radio86322 radio) {
                this.radio = radio;
            }

            public final void onCancel(DialogInterface dialog) {
                if (this.radio.infoLoadTask != null) {
                    this.radio.infoLoadTask.cancel(true);
                    this.radio.infoLoadTask = null;
                    this.radio.pendingItem = null;
                    this.radio.removeDialog(3);
                }
            }
        }
