/*
 * Listens, for a Radio86334 activity, to the ringtone service's RINGTONE_SET and ERROR broadcasts;
 * onReceive compares the action with those names but changes no state and shows nothing.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86334$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio86334 activity;

	public Radio86334$SetRingtoneReceiver(Radio86334 aReceivingActivity) {
		activity = aReceivingActivity;
	}
	
	@Override
	public void onReceive(Context aContext, Intent anIntent) {
		String action = anIntent.getAction();
  		if (!"com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(action)) {
  			"com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(action);
  		}
	}
}
