/*
 * Listens for the ringtone service's success and error broadcasts for the Radio86333 screen, which
 * registers it in onStart and unregisters it in onStop; both actions are recognised but neither
 * one does any work.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86333$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio86333 activity;
	
	public Radio86333$SetRingtoneReceiver(Radio86333 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
