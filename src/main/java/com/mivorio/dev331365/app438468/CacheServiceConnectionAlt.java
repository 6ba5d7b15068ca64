package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Invoked when the cache service is connected to. */
final class CacheServiceConnectionAlt implements ServiceConnection {
	/** Reference to the parent activity. */
	final Radio86319 radio;
	
	/** Constructor. */
	CacheServiceConnectionAlt(Radio86319 ma) {
		radio = ma;
	}
	
	/** Invoked when connected to the audio cache service. */
	public void onServiceConnected(ComponentName className,
								   IBinder rawBinder) {
		radio.cacheService = (AudioCacheService) ((WeakBinder) rawBinder).getReference();
		// Set before the index loads, so the flag is already true while loadIndex runs.
		radio.cacheReady = true;
		// The file name is fixed per activity class, so each one keeps a separate index.
		radio.cacheService.requestItem("Radio86319_cache.dat");
	}

	/** Invoked when unexpectedly disconnected from the audio cache service. */
	public void onServiceDisconnected(ComponentName className) {
		// Cleared before onCacheServiceLost, so that callback sees the flag as false.
		radio.cacheReady = false;
		Radio86319.clearTaskAlt(radio);
	}
}
