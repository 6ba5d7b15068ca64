/*
 * A broadcast receiver that holds a Radio86315 reference; its onReceive takes no action for any
 * intent.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86315$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio86315 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
