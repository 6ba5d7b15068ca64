/*
 * Links a Radio86334 screen to the cache service. On connect it unwraps the service from the
 * binder, marks it connected and requests the cached data item. On disconnect it clears both.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class CacheServiceConnection11 implements ServiceConnection
{
	final Radio86334 radio;

	CacheServiceConnection11(Radio86334 r)
	{
		radio = r;
	}

	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		radio.cacheService = (AudioCacheService) ((WeakBinder) service).getReference();

		radio.cacheServiceConnected = true;

		radio.cacheService.requestItem("Radio86334_cache.dat");

	}

	public final void onServiceDisconnected(ComponentName className)
	{
		radio.cacheServiceConnected = false;

		radio.cacheService = null;

	}
}
