/*
 * Listens for the ringtone service's success and error broadcasts; onReceive reads the action but
 * changes nothing for either of them.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86316$SetRingtoneReceiver extends BroadcastReceiver
{
  final Radio86316 activity;

  public Radio86316$SetRingtoneReceiver(Radio86316 activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    if (!"com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(action);
    }
  }
}
