/*
 * Queries the radio activity's static caching flag each time a broadcast arrives.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86319$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio86319 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio86319.isCachingEnabled();
    }
}
