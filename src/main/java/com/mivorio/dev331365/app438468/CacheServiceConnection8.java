/*
 * Binds the cache service for a Radio86329 activity. On connect, it unwraps the service from a
 * WeakBinder (any other binder makes the cast throw), sets playerReady and requests the item
 * Radio86329_cache.dat. On disconnect, it clears playerReady and resets the cache UI.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {

    final Radio86329 radio;

    CacheServiceConnection8(Radio86329 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        radio.audioCacheService = (AudioCacheService) ((WeakBinder) iBinder).getReference();
        radio.playerReady = true;
        radio.audioCacheService.requestItem("Radio86329_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        radio.playerReady = false;
        Radio86329.resetCacheUi(radio);
    }
}
