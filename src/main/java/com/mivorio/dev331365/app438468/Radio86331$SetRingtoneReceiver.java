/*
 * Receives the ringtone service's result broadcasts, one action for a ringtone set and one for an
 * error, for the activity that creates it with itself in onStart and unregisters it in onStop.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86331$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio86331 activity;
    
    public Radio86331$SetRingtoneReceiver(Radio86331 activity) {
        this.activity = activity;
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
