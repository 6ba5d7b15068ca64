/*
 * On connect, stores the cache service taken from its weak binder, raises pendingCacheFlag and
 * requests the screen's fixed cache file. On disconnect, lowers the flag and drops the service
 * reference, undoing both fields set on connect.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio86327's connection to AudioCacheService: takes the service and asks for the screen's
 * cache file.
 */
final class RadioCacheServiceConnection implements ServiceConnection {
	final Radio86327 radio;

	RadioCacheServiceConnection(Radio86327 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioCacheService = ((WeakBinder<AudioCacheService>) binder).getReference();
		radio.pendingCacheFlag = true;
		radio.audioCacheService.requestItem("Radio86327_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.pendingCacheFlag = false;
		radio.audioCacheService = null;
	}
}
