package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * *
 * <p>
 * Broadcast receiver for responses from the audio cache; it currently takes no action.
 * </p>
 */
public class Radio86326$AudioCacheServiceReceiver extends BroadcastReceiver {

	// Main controller class
	Radio86326		activity;
	
	@Override
	public void onReceive(Context theContext, Intent theIntent) {
		Radio86326 theActivity = activity;
	}

}
