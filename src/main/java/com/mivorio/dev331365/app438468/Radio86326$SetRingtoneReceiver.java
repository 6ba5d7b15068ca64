package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * *
 * <p>
 * Special broadcast receiver for responses from the ringtone setter
 * </p>
 * <p>
 * It listens for the ringtone set and error broadcasts; it currently takes no action on them.
 * </p>
 */
public class Radio86326$SetRingtoneReceiver extends BroadcastReceiver {

	// Main controller class
	final Radio86326		activity;
	
	/**
	 * *
	 * <p>
	 * Create new instance of event handler
	 * </p>
	 * 
	 * @param theActivity	Reference to controlling activity 
	 */
	public Radio86326$SetRingtoneReceiver(Radio86326 theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onReceive(Context theContext, Intent theIntent) {
		// Both actions come from the filter the activity builds in onStart, and must stay in step
		// with what SetRingtoneService broadcasts.
		String theAction = theIntent.getAction();
		if (!"com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(theAction)) {
			"com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(theAction);
		}
	}

}
