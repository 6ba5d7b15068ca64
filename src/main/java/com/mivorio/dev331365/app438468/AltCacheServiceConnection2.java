/*
 * Receives the cache service binding for Radio86331. It stores the unwrapped service and a
 * connected flag on the activity, and clears both on disconnect.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection2 implements ServiceConnection {
	
	final Radio86331 activity;
	
	AltCacheServiceConnection2 (Radio86331 that) { this.activity = that; }
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		
		// The binder must be a WeakBinder whose reference is an AudioCacheService, or one of the
		// casts throws ClassCastException.
		activity.audioCacheService = (AudioCacheService) ((WeakBinder) service).getReference ();
		activity.serviceConnected = true;
		
		// This runs after the reference is stored, so the request cannot reach a null service.
		activity.audioCacheService.requestItem ("Radio86331_cache.dat");
		
	}
	
	@Override
	public void onServiceDisconnected (ComponentName name) {
		
		activity.serviceConnected = false;
		activity.audioCacheService = null;
		
	}
}
