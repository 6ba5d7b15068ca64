package com.mivorio.dev331365.app438468;

import android.widget.Toast;

/**
 * Closes the track info prompt and reports that no track info could be loaded.
 */
final class TrackInfoErrorToastCopy implements Runnable {
    final Radio86320 radio;

    TrackInfoErrorToastCopy(Radio86320 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Only dialog 3 is closed; the track info fields are left exactly as they were.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
