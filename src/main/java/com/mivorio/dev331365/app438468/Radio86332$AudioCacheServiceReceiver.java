/*
 * Broadcast receiver holding a Radio86332 reference that no constructor sets; onReceive only
 * copies that field into a local.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86332$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio86332 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio86332 activity = this.activity;
    }
}
