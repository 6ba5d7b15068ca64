package com.mivorio.dev331365.app438468;

/**
 * Broadcasts each state change of a cache that the loader brought in.
 */
final class LoadListener implements CacheCallback
{
	private final AudioCacheService$AudioCacheLoaderReceiver receiver;

	LoadListener(final AudioCacheService$AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(final String url, final CacheState state)
	{
		receiver.service.broadcastStatusChange(url, state);
	}
}
