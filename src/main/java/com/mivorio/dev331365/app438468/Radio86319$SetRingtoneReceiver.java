/*
 * Receives the ringtone service's set and error broadcasts for the radio activity, which registers
 * it in onStart and unregisters it in onStop; the handler compares the action against both names
 * and changes no activity state or views.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86319$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio86319 radio;

    public Radio86319$SetRingtoneReceiver(Radio86319 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(action);
        }
    }

}
