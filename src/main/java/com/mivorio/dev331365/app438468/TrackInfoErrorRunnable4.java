/*
 * On a failed track-info lookup, removes dialog 3 from the Radio86328 activity and shows
 * unable_to_get_track_info in a long toast.
 */
package com.mivorio.dev331365.app438468;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {

    final Radio86328 radio;

    TrackInfoErrorRunnable4(Radio86328 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
