/*
 * Holds a reference to the radio list activity and receives broadcasts without acting on them.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86331$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio86331 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
