/*
 * Stops the running track info lookup with cancel(true), clears the pending task and item, and
 * closes dialog 3; with no pending task, cancelling does nothing.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

/**
 * Cancels the pending track info task when the prompt is cancelled.
 */
final class CancelTaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio86319 radio;

    CancelTaskCancelListener(Radio86319 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            Radio86319.clearPendingTask(radio);
            Radio86319.clearPendingItem(radio);
            radio.removeDialog(3);
        }
    }
}
