/*
 * Listens for the ringtone service's success and error broadcasts on behalf of the Radio86315
 * activity; both branches are empty, so neither broadcast changes the activity.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86315$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Activity that registers this receiver in onStart and unregisters it in onStop.
     */
    final Radio86315 radio;

    public Radio86315$SetRingtoneReceiver(Radio86315 activity) {
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
