/*
 * A broadcast receiver tied to a Radio86327 activity through the radio field; its onReceive takes
 * no action on any intent it gets.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives events from the audio cache service.
 */
public class Radio86327$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio86327 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
