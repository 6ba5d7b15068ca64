package com.mivorio.dev331365.app438468;

/**
 * Broadcasts each state change of the service's cache.
 */
final class CacheListener implements CacheCallback
{
	private final AudioCacheService service;

	CacheListener(final AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onStatusChanged(final String url, final CacheState state)
	{
		service.broadcastStatusChange(url, state);
	}
}
