/*
 * Reports a failed track-info lookup on a Radio86329 activity by removing dialog 3 and showing the
 * unable_to_get_track_info text as a long toast.
 */
package com.mivorio.dev331365.app438468;

import android.widget.Toast;

final class TrackInfoErrorAltRunnable implements Runnable {

    final Radio86329 radio;

    TrackInfoErrorAltRunnable(Radio86329 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
