/*
 * Links Radio86332 to the cache service. On connect it unwraps the service from the WeakBinder,
 * marks it bound and requests the activity's cache file by name. On disconnect it clears the flag
 * and the reference.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {

	final Radio86332 radio;

	CacheServiceConnection10(Radio86332 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder) {
		WeakBinder ref = (WeakBinder)binder;
		radio.cacheService = (AudioCacheService)ref.getReference();
		radio.cacheServiceBound = true;
		// Needs cacheService assigned two lines above, or this call has no target.
		radio.cacheService.requestItem("Radio86332_cache.dat");

	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		radio.cacheServiceBound = false;

		radio.cacheService = null;

	}
}
