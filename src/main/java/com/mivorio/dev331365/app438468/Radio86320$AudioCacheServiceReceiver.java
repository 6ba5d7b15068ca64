/*
 * Broadcast receiver that keeps a Radio86320 reference in a field; its onReceive only copies that
 * field into a local and changes no state.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86320$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio86320 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio86320 temp = activity;
    }
}
