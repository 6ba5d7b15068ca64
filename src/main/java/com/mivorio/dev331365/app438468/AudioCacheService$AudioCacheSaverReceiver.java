/*
 * Handles the outcome of a save started by AudioCacheService.startSave and resumes any cache-file
 * switch that is waiting on it. Each outcome counts only when its FILENAME extra equals
 * service.savingName. It then rebroadcasts the result, clears saving and savingName, and, if
 * requestItem left a pendingName, starts that load. The load follows a saved, cancelled or failed
 * save alike, so the switch still happens when the save does not succeed.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver
  extends BroadcastReceiver
{
  final AudioCacheService service;
  
  public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
  {
    this.service = service;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev331365.app438468.AudioCacheSaver.broadcast.SAVED".equals(action))
    {
      String fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.FILENAME");
      if ((fileName != null) && (fileName.equals(this.service.savingName)))
      {
        this.service.broadcastSaved(fileName);
        this.service.saving = false;
        this.service.savingName = "";
        // Example: requestItem("b.dat") while "a.dat" is loaded sets pendingName to "b.dat" and
        // saves "a.dat"; the SAVED broadcast for "a.dat" lands here and starts loading "b.dat".
        // startLoad already clears a pendingName equal to the name it starts.
        if ((this.service.pendingName != null) && (this.service.pendingName.length() > 0))
        {
          this.service.startLoad(this.service.pendingName);
          this.service.pendingName = "";
        }
      }
    }
    else if ("com.mivorio.dev331365.app438468.AudioCacheSaver.broadcast.CANCELLED".equals(action))
    {
      String fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.FILENAME");
      if ((fileName != null) && (fileName.equals(this.service.savingName)))
      {
        this.service.broadcastCancelled(fileName);
        this.service.saving = false;
        this.service.savingName = "";
        // This is the same hand-off as after a save: the pending file is loaded even though the
        // save was cancelled.
        if ((this.service.pendingName != null) && (this.service.pendingName.length() > 0))
        {
          this.service.startLoad(this.service.pendingName);
          this.service.pendingName = "";
        }
      }
    }
    else if ("com.mivorio.dev331365.app438468.AudioCacheSaver.broadcast.ERROR".equals(action))
    {
      String fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.FILENAME");
      if ((fileName != null) && (fileName.equals(this.service.savingName)))
      {
        this.service.broadcastError();
        this.service.saving = false;
        this.service.savingName = "";
        if ((this.service.pendingName != null) && (this.service.pendingName.length() > 0))
        {
          this.service.startLoad(this.service.pendingName);
          this.service.pendingName = "";
        }
      }
    }
  }
}
