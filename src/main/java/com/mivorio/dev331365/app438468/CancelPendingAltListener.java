/*
 * On cancel, and only while infoLoadTask is set, cancels that task with interruption, stops and
 * resets the info load through Radio86329, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev331365.app438468;

import android.content.DialogInterface;

final class CancelPendingAltListener implements DialogInterface.OnCancelListener {

    final Radio86329 radio;

    CancelPendingAltListener(Radio86329 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.infoLoadTask != null) {
            radio.infoLoadTask.cancel(true);
            Radio86329.stopInfoTask(radio);
            Radio86329.resetInfoLoad(radio);
            radio.removeDialog(3);
        }
    }
}
