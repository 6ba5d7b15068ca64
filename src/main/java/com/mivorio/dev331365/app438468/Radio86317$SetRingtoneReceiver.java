/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Radio86317, which
 * registers it in onStart and unregisters it in onStop; onReceive tells the two actions apart and
 * takes no further action.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86317$SetRingtoneReceiver
    extends BroadcastReceiver
{
    final Radio86317 activity;

    public Radio86317$SetRingtoneReceiver(Radio86317 audioActivity) 
    {
        super();
        activity = audioActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(action)) {
        }

    }

}
