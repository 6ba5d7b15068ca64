/*
 * Links Radio86324 to the audio cache service. On connect it unwraps the service from a
 * WeakBinder, marks the cache bound and requests the screen's cache file; on disconnect it clears
 * both fields.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio86324's connection to AudioCacheService: takes the service and asks for the screen's
 * cache file.
 */
final class Radio86324CacheServiceConnection implements ServiceConnection {
	final Radio86324 radio;

	Radio86324CacheServiceConnection(Radio86324 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast assumes the service hands back a WeakBinder; any other binder type throws
		// ClassCastException.
		radio.audioCacheService = ((WeakBinder<AudioCacheService>) binder).getReference();
		radio.cacheBound = true;
		radio.audioCacheService.requestItem("Radio86324_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheBound = false;
		radio.audioCacheService = null;
	}
}
