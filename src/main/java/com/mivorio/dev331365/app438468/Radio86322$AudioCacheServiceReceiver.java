/*
 * Broadcast receiver that holds a reference to the radio list activity; on each broadcast it only
 * copies that reference into a local variable.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86322$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio86322 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio86322 activity = this.activity;

    }
}
