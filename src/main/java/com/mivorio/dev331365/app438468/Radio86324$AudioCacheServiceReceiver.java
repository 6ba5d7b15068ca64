/*
 * Broadcast receiver tied to a Radio86324 screen through its activity field; onReceive only copies
 * that field into a local and leaves the screen unchanged.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handler for AudioCacheService broadcast messages
 */
public class Radio86324$AudioCacheServiceReceiver extends BroadcastReceiver {
  /**
   * No constructor assigns this field, so it is null unless other code in the package sets it.
   */
  Radio86324 activity;

  /*
   * (non-Javadoc)
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    Radio86324 activity = this.activity;
  }
}
