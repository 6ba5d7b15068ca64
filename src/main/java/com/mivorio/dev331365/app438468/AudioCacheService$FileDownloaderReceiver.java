/*
 * Mirrors progress reports from the FileDownloader service into the cache map and rebroadcasts
 * them under the AudioCache action names. Every branch acts only when FROM_URI is non-empty and
 * already has an entry in service.cache, so downloads the cache did not start leave it untouched.
 * A download normally moves to DOWNLOADING and then to DOWNLOADED, CANCELLED or ERROR. Only
 * DOWNLOADED marks the entry available, and CANCELLED changes the status without sending any
 * broadcast.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver
  extends BroadcastReceiver
{
  final AudioCacheService service;
  
  public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
  {
    this.service = service;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev331365.app438468.FileDownloader.broadcast.DOWNLOADING".equals(action))
    {
      String url = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.FROM_URI");
      // service.cache is read without a null check; the service sets it to null only in onDestroy,
      // after this receiver has been unregistered.
      if ((url != null) && (url.length() > 0) && (this.service.cache.contains(url)))
      {
        String path = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.TO_PATH");
        this.service.cache.setStatus(url, CacheState.DOWNLOADING);
        this.service.broadcastDownloading(url, path);
      }
    }
    if ("com.mivorio.dev331365.app438468.FileDownloader.broadcast.DOWNLOADED".equals(action))
    {
      String url = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.FROM_URI");
      if ((url != null) && (url.length() > 0) && (this.service.cache.contains(url)))
      {
        String path = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.TO_PATH");
        this.service.cache.setAvailable(url, true);
        this.service.cache.setStatus(url, CacheState.DOWNLOADED);
        // AUTOPLAY defaults to false when the downloader's broadcast does not carry it.
        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
        this.service.broadcastDownloaded(url, path, autoplay);
      }
    }
    else if ("com.mivorio.dev331365.app438468.FileDownloader.broadcast.CANCELLED".equals(action))
    {
      String url = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.FROM_URI");
      if ((url != null) && (url.length() > 0) && (this.service.cache.contains(url))) {
        this.service.cache.setStatus(url, CacheState.CANCELLED);
      }
    }
    else if ("com.mivorio.dev331365.app438468.FileDownloader.broadcast.ERROR".equals(action))
    {
      String url = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.FROM_URI");
      if ((url != null) && (url.length() > 0) && (this.service.cache.contains(url)))
      {
        this.service.cache.setStatus(url, CacheState.ERROR);
        String errorMessage = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");
        // A non-empty ERROR_MESSAGE goes out through broadcastFileError, which carries it in the
        // FILE extra. Without a message, the generic ERROR broadcast with an empty FILE is sent.
        if ((errorMessage != null) && (errorMessage.length() > 0)) {
          this.service.broadcastFileError(errorMessage);
        } else {
          this.service.broadcastError();
        }
      }
    }
  }
}
