/*
 * On connect, stores the cache service taken from the WeakBinder, marks the player ready and
 * requests the Radio86317_cache.dat item; on disconnect, clears the ready flag and removes the
 * playlist status receiver.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
	final Radio86317 radio;

	CacheServiceConnection2(final Radio86317 radio){
		this.radio = radio;
	}
	
  public void onServiceConnected(final ComponentName name, final IBinder service) {
    radio.audioCacheService = (AudioCacheService) ((WeakBinder)service).getReference();
    radio.isPlayerReady = true;
    radio.audioCacheService.requestItem("Radio86317_cache.dat");
  }
	
  public void onServiceDisconnected(final ComponentName name) {
    // Called when the connection with the service/server has been lost
    radio.isPlayerReady = false;
    radio.removePlaylistStatusReceiver();
  }	
}
