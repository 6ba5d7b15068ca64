/*
 * Dismisses dialog 3 and shows a long toast that track info could not be fetched; unlike the
 * fallback it leaves pendingTrackInfoItem and trackInfoTask unchanged.
 */
package com.mivorio.dev331365.app438468;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {

    TrackInfoErrorToast2(Radio86321 owner) {
    	radio = owner;
    }

    @Override
    public final void run() {
		radio.removeDialog(3);

		Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
    }

    
    private final Radio86321 radio;

}
