/*
 * Binds Radio86322 to the audio cache service: on connect it unwraps the service from a
 * WeakBinder, sets cacheConnected and requests the activity's cache item; on disconnect it clears
 * both fields.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {

    AltCacheServiceConnection(Radio86322 owner) {
    	radio = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
		// The cast expects a WeakBinder from the service; any other binder type throws
		// ClassCastException here.
		radio.cacheService = (AudioCacheService) ((WeakBinder) binder).getReference();
		radio.cacheConnected = true;
	
		radio.cacheService.requestItem("Radio86322_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
		radio.cacheConnected = false;
		radio.cacheService = null;
    }

    private final Radio86322 radio;

}
