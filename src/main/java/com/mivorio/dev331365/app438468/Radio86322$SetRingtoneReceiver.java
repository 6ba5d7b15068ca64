package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This broadcast receiver receives results from
 * the set ringtone service
 */
public class Radio86322$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Registered in onStart so the SetRingtoneService results have a listener. Both the success
     * and the error broadcast are accepted without further action.
     */
    final Radio86322 activity;

    public Radio86322$SetRingtoneReceiver(Radio86322 radio86322) {
        this.activity = radio86322;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do currently
        } else if ("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do currently
        }
    }
}
