/*
 * Listens for the ringtone service's success and error broadcasts for the activity. Both actions
 * are accepted and return at once, so receiving either one leaves the screen as it is.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86321$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio86321 activity;

    public Radio86321$SetRingtoneReceiver(Radio86321 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(action)) {
            return;
        }
        if("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(action)) {
            return;
        }
    }
}
