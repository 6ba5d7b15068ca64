/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop. onReceive compares the action and changes
 * no state.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86325$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio86325 activity;

	public Radio86325$SetRingtoneReceiver(Radio86325 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!"com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(action);
		}
	}
}
