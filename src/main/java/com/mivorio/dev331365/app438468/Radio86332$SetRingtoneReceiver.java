/*
 * Receives the ringtone service's result broadcasts for Radio86332, registered in the activity's
 * onStart and unregistered in onStop. It compares the action with the set and error names but
 * updates nothing on the activity.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86332$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio86332 activity;

    public Radio86332$SetRingtoneReceiver(Radio86332 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(action);
        }
    }
}
