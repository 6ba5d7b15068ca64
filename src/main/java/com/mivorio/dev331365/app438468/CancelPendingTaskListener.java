/*
 * On cancel, and only while trackInfoTask is set, cancels it with interruption, refreshes the
 * playback UI, stops the refresh animation and removes dialog 3. Without a task the cancel is
 * ignored.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class CancelPendingTaskListener implements DialogInterface.OnCancelListener {

    final Radio86328 radio;

    CancelPendingTaskListener(Radio86328 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.refreshPlaybackUi();
            radio.stopRefreshAnimation();
            radio.removeDialog(3);
        }
    }
}
