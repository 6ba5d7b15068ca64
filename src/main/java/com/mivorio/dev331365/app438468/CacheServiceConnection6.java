/*
 * Binds Radio86325 to AudioCacheService. On connect it stores the service, sets ready and requests
 * the screen's cache file "Radio86325_cache.dat". On disconnect it clears both fields, so the
 * screen stops using the service.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio86325's connection to AudioCacheService: takes the service and asks for the screen's
 * cache file.
 */
final class CacheServiceConnection6 implements ServiceConnection {
	final Radio86325 radio;

	CacheServiceConnection6(Radio86325 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioCacheService = ((WeakBinder<AudioCacheService>) binder).getReference();
		radio.ready = true;
		radio.audioCacheService.requestItem("Radio86325_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.ready = false;
		radio.audioCacheService = null;
	}
}
