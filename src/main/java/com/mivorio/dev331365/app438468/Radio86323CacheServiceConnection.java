/*
 * On connect, unwraps the WeakBinder's reference into audioCacheService, sets started and requests
 * "Radio86323_cache.dat" from the service. On disconnect, clears started and the service. The
 * binder must be a WeakBinder wrapping an AudioCacheService, or the casts throw
 * ClassCastException.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio86323CacheServiceConnection implements ServiceConnection {
        final Radio86323 radio;

        Radio86323CacheServiceConnection(Radio86323 radio) {
            this.radio = radio;
        }

        public final void onServiceConnected(ComponentName className, IBinder service) {
            WeakBinder binder = (WeakBinder) service;

            this.radio.audioCacheService = (AudioCacheService) binder.getReference();
            this.radio.started = true;
            this.radio.audioCacheService.requestItem("Radio86323_cache.dat");
        }

        public final void onServiceDisconnected(ComponentName arg0) {
            this.radio.started = false;
            this.radio.audioCacheService = null;
        }
    }
