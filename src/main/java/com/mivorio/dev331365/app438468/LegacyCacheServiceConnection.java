/*
 * Links Radio86333 to the cache service. On connect it unwraps the service from the WeakBinder,
 * flags it bound and requests the activity's own cache file by name. On disconnect it drops both
 * the flag and the reference.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyCacheServiceConnection implements ServiceConnection {

	final Radio86333 radio;

	LegacyCacheServiceConnection(Radio86333 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder) {
		WeakBinder ref = (WeakBinder)binder;
		radio.audioCacheService = (AudioCacheService)ref.getReference();
		radio.cacheBound = true;
		// Relies on audioCacheService being assigned just above.
		radio.audioCacheService.requestItem("Radio86333_cache.dat");

	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		radio.cacheBound = false;

		radio.audioCacheService = null;

	}
}
