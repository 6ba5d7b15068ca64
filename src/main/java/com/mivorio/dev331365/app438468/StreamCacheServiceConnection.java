/*
 * Links the activity to the cache service: on connect it unwraps the service from the WeakBinder,
 * marks the cache available and requests the Radio86316_cache.dat item; on disconnect it clears
 * both.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamCacheServiceConnection implements ServiceConnection {
	final Radio86316 activity;

	StreamCacheServiceConnection(Radio86316 mp) {
		activity = mp;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a WeakBinder holding an AudioCacheService, or the casts throw.
		activity.cacheService = (AudioCacheService) ((WeakBinder) binder)
				.getReference();
		activity.cacheAvailable = true;
		activity.cacheService.requestItem("Radio86316_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheAvailable = false;
		activity.cacheService = null;
	}
}
