package com.mivorio.dev331365.app438468;

/**
 * Gets the outcome of deleting a cached track's file: the entry is then no longer available and
 * DELETED is broadcast, or the failure is.
 */
final class DeleteCallback
{
	private final AudioCacheService service;
	private final String url;
	private final String path;

	DeleteCallback(final AudioCacheService service, final String url, final String path)
	{
		this.service = service;
		this.url = url;
		this.path = path;
	}

	void onDeleted(final boolean deleted)
	{
		if(deleted)
		{
			service.setAvailable(url, false);
			service.setStatus(url, CacheState.READY);
			service.broadcastDeleted(url, path);
		}
		else
		{
			service.broadcastErrorMessage(url, "Unable to delete " + path);
		}
	}
}
