/*
 * Links the activity to the cache service: on connect it unwraps the service from the WeakBinder,
 * marks the cache enabled and requests the Radio86315_cache.dat item; on disconnect it clears
 * both.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	final Radio86315 activity;

	CacheServiceConnection(Radio86315 mp) {
		activity = mp;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a WeakBinder holding an AudioCacheService, or the casts throw.
		activity.cacheService = (AudioCacheService) ((WeakBinder) binder)
				.getReference();
		activity.cacheServiceEnabled = true;
		activity.cacheService.requestItem("Radio86315_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceEnabled = false;
		activity.cacheService = null;
	}
}
