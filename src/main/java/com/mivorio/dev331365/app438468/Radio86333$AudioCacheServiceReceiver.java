/*
 * Receives audio cache service broadcasts for the Radio86333 screen and ignores every one of them;
 * its activity field is not used in onReceive.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86333$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio86333 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// cache broadcasts need no handling here
	}
}
