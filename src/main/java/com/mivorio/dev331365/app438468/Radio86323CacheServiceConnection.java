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
            // The binder must be a WeakBinder, and its reference is used without a null check.
            WeakBinder binder = (WeakBinder) service;

            this.radio.cacheService = (AudioCacheService) binder.getReference();
            this.radio.cacheBound = true;
            // Requests the entry named Radio86323_cache.dat as soon as the service is bound.
            this.radio.cacheService.requestItem("Radio86323_cache.dat");
            this.radio.getPlaylistKey();
        }

        public final void onServiceDisconnected(ComponentName arg0) {
            this.radio.cacheBound = false;
            Radio86323.onCacheDisconnected(this.radio);
            this.radio.getPlaylistKey();
        }
    }
