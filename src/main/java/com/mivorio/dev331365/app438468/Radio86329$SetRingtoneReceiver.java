/*
 * Receiver that Radio86329.onStart registers for the ringtone-set and error actions of
 * SetRingtoneService and that onStop unregisters. onReceive tells the two actions apart but takes
 * no action on either, nor on any other action.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is a broadcast receiver for the SetRingtoneService.
 *
 * @see SetRingtoneService
 */
public class Radio86329$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio86329 activity;

    public Radio86329$SetRingtoneReceiver(Radio86329 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
