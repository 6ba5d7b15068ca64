package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection of a {@link Radio86320} to the audio cache service.
 */
final class CacheServiceConnection4 implements ServiceConnection {
    final Radio86320 radio;

    CacheServiceConnection4(Radio86320 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Connected to the cacheService. Set the cacheService field to the
        // object and load this screen's cache file.
        radio.audioCacheService = (AudioCacheService) ((WeakBinder) service).getReference();
        // The cache file name is fixed for this screen, so it loads its own cache on every
        // connect.
        radio.cacheServiceConnected = true;
        radio.audioCacheService.requestItem("Radio86320_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // The flag is cleared before unbindCache runs, so the binding is not treated as live.
        radio.cacheServiceConnected = false;
        radio.audioCacheService = null;
    }
}
