/*
 * A broadcast receiver that holds a Radio86334 activity in a package-visible field; onReceive only
 * reads that field.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86334$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio86334 activity;

	@Override
	public void onReceive(Context aContext, Intent anIntent) {
		Radio86334 activity = this.activity;
	}
	
}
