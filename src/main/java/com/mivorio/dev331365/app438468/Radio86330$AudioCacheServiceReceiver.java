/*
 * Broadcast receiver for cache-service events: each onReceive consults the activity's fixed
 * audio-cache setting, which this screen reports as off, and updates nothing.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for events from the {@link AudioCacheService}.
 */
public class Radio86330$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio86330 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio86330.usesAudioCache();
    }
}
