/*
 * Connects Radio86321 to the audio cache service: the service is unwrapped from a WeakBinder,
 * playerReady is set and the activity's cache item is requested; disconnection clears playerReady
 * and the service reference.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {

    CacheServiceConnection5(Radio86321 owner) {
    	radio = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
		radio.audioCacheService = (AudioCacheService) ((WeakBinder) binder).getReference();
		radio.playerReady = true;

		radio.audioCacheService.requestItem("Radio86321_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
		radio.playerReady = false;
		radio.audioCacheService = null;
    }


	private final Radio86321 radio;

}
