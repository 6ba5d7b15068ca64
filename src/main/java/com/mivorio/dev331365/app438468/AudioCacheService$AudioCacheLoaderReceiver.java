/*
 * Handles the outcome of a cache-file load started by AudioCacheService.startLoad, and on success
 * installs the loaded map as the service's cache. Each of the three outcomes is acted on only when
 * its FILENAME extra equals service.loadingName, so a late result from an older load is ignored. A
 * matching result always ends by clearing loading and loadingName, so another load of the same
 * name can start.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver
  extends BroadcastReceiver
{
  final AudioCacheService service;
  
  public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
  {
    this.service = service;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // The map is swapped in and loadedName is set before broadcastLoaded runs, so listeners that
    // query the service on LOADED see the new cache. pendingName is cleared when it names the file
    // just loaded.
    if ("com.mivorio.dev331365.app438468.AudioCacheLoader.broadcast.LOADED".equals(action))
    {
      String fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.FILENAME");
      if ((fileName != null) && (fileName.equals(this.service.loadingName)))
      {
        this.service.loadedName = fileName;
        this.service.cache = ((AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev331365.app438468.extra.AUDIO_CACHE"));
        if (fileName.equals(this.service.pendingName)) {
          this.service.pendingName = "";
        }
        // The incoming map is given its own listener, because the one set in onCreate was attached
        // to the map it replaces.
        this.service.cache.setCallback(new LoadListener(this));
        this.service.broadcastLoaded(fileName);
        this.service.loading = false;
        this.service.loadingName = "";
      }
    }
    else if ("com.mivorio.dev331365.app438468.AudioCacheLoader.broadcast.CANCELLED".equals(action))
    {
      String fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.FILENAME");
      if ((fileName != null) && (fileName.equals(this.service.loadingName)))
      {
        this.service.broadcastCancelled(fileName);
        this.service.loading = false;
        this.service.loadingName = "";
      }
    }
    else if ("com.mivorio.dev331365.app438468.AudioCacheLoader.broadcast.ERROR".equals(action))
    {
      String fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.FILENAME");
      if ((fileName != null) && (fileName.equals(this.service.loadingName)))
      {
        this.service.broadcastError();
        this.service.loading = false;
        this.service.loadingName = "";
      }
    }
  }
}
