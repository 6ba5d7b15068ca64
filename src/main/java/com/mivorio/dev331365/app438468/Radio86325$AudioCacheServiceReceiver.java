/*
 * Broadcast receiver with a field for the Radio86325 activity, which onReceive copies into a local
 * variable.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86325$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio86325 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio86325 activity = this.activity;
	}
}
