/*
 * Receiver that onStart registers for the ringtone service's RINGTONE_SET and ERROR broadcasts;
 * onReceive compares the action with both names and returns without changing the activity.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handler for SetRingtoneService broadcast messages
 */
public class Radio86324$SetRingtoneReceiver extends BroadcastReceiver {
  final Radio86324 activity;

  public Radio86324$SetRingtoneReceiver(Radio86324 activity) {
    this.activity = activity;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
   *      android.content.Intent)
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (!"com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(action);
    }
  }
}
