/*
 * Broadcast receiver that holds an activity reference and does nothing when a broadcast arrives.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86316$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Radio86316 activity;

  public void onReceive(Context ctxt, Intent intent)
  {
  }
}
