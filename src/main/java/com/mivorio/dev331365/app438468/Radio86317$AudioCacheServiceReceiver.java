/*
 * A broadcast receiver that holds a Radio86317 reference; its onReceive takes no action on any
 * intent.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86317$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio86317 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
