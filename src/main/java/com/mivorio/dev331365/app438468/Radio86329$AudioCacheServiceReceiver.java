/*
 * Broadcast receiver for cache service broadcasts whose onReceive leaves everything as it was; it
 * holds a Radio86329 reference field.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86329$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio86329 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling here
    }
}
