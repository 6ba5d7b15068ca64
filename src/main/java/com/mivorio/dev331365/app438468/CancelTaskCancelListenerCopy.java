/*
 * Cancels the running trackInfoTask with cancel(true), clears it and the pending item, and closes
 * dialog 3; when no task is running, cancelling changes nothing.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

/**
 * Cancels the pending track info task when the prompt is cancelled.
 */
final class CancelTaskCancelListenerCopy implements DialogInterface.OnCancelListener {
    final Radio86320 radio;

    CancelTaskCancelListenerCopy(Radio86320 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
