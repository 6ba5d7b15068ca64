/*
 * Receives the cache service binding for Radio86330. It stores the service with a connected flag,
 * requests the activity's cache item, and clears both on disconnect.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
	
	final Radio86330 activity;
	
	CacheServiceConnection9 (Radio86330 that) { this.activity = that; }
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		
		// The binder must be a LocalBinder that wraps an AudioCacheService, or the casts fail.
		activity.audioCacheService = (AudioCacheService) ((LocalBinder) service).getReference ();
		activity.serviceConnected = true;
		
		activity.audioCacheService.requestItem ("Radio86330_cache.dat");
		
	}
	
	@Override
	public void onServiceDisconnected (ComponentName name) {
		
		activity.serviceConnected = false;
		// The service reference is dropped on every disconnect.
		activity.audioCacheService = null;
		
	}
}
