/*
 * Handles the cache service binding for Radio86326. On connect it stores the service reference,
 * sets the ready flag and requests the cache item; on disconnect it clears both.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
	final Radio86326 radio;
	
	CacheServiceConnection7(Radio86326 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a WeakBinder, or this cast throws ClassCastException.
		radio.audioCacheService = ((WeakBinder<AudioCacheService>)binder).getReference();
		radio.serviceReady = true;

		// This call goes through the field just assigned, so it has to follow the two lines above.
		radio.audioCacheService.requestItem("Radio86326_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceReady = false;
		
		// Clear item cache data
		radio.audioCacheService = null;

	}
}
