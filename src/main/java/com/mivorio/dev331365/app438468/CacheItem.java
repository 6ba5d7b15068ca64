package com.mivorio.dev331365.app438468;

/**
 * One entry of the audio cache: the file of a track URL, its state, download progress and
 * whether the file is there.
 */
public final class CacheItem
{
	private static final CacheItem EMPTY = new CacheItem();

	String path = "";
	CacheState state = CacheState.NONE;
	int progress;
	boolean available;

	/** The entry of a URL that the cache does not hold. */
	public static CacheItem empty()
	{
		return EMPTY;
	}

	public boolean isCached()
	{
		return isAvailable();
	}

	public boolean isDownloaded()
	{
		return isAvailable();
	}

	public boolean isDone()
	{
		return isAvailable();
	}

	public CacheState getState()
	{
		return state;
	}

	/** Whether the file is in the cache. */
	public boolean isAvailable()
	{
		return available;
	}
}
