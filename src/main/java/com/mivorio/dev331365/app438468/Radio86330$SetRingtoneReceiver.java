package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from the {@link SetRingtoneService}.
 */
public class Radio86330$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The receiver's instance of the activity.
     */
    final Radio86330 radio;

    /**
     * Creates a new instance of SetRingtoneReceiver.
     * 
     * @param r The activity this receiver belongs to.
     */
    public Radio86330$SetRingtoneReceiver(Radio86330 r) {
        super();
        // Created and registered in Radio86330.onStart for the RINGTONE_SET and ERROR actions of
        // SetRingtoneService, and unregistered in onStop.
        radio = r;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(action);
        }
    }
}
