package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class listens for events that
 * tell it that a ringtone was set or that there was an error
 * doing so.
 */
public class Radio86327$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * Activity this receiver was created for. Set once in the constructor.
     */
    final Radio86327 radio;

    public Radio86327$SetRingtoneReceiver(Radio86327 radio) {
        this.radio = radio;
    }

    /**
     * Listens for updates from the SetRingtoneService.
     *
     * @param context The context that was called.
     * @param intent  The event.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Matches the two actions registered in onStart. Neither branch changes any state.
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
