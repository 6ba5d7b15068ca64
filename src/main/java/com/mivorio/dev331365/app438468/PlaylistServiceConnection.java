/*
 * On connect, unwraps AudioCacheService from its WeakBinder, marks the player ready and requests
 * the screen's cache file. On disconnect, clears both.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio86328's connection to AudioCacheService: takes the service and asks for the screen's
 * cache file.
 */
final class PlaylistServiceConnection implements ServiceConnection {
	final Radio86328 radio;

	PlaylistServiceConnection(Radio86328 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be the service's WeakBinder, or this cast throws.
		radio.audioCacheService = ((WeakBinder<AudioCacheService>) binder).getReference();
		radio.playerReady = true;
		radio.audioCacheService.requestItem("Radio86328_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.playerReady = false;
		radio.audioCacheService = null;
	}
}
