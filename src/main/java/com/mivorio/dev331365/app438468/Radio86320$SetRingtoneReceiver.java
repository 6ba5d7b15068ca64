/*
 * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts. Radio86320 registers it
 * in onStart; it keeps the activity reference but takes no action for either broadcast.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86320$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio86320 activity;

    public Radio86320$SetRingtoneReceiver(Radio86320 activity0) {
        activity = activity0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
