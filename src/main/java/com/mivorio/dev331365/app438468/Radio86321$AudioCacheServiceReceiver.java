package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts and ignores every intent it gets.
 */
public class Radio86321$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio86321 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this activity
    }
}
