package com.mivorio.dev331365.app438468;

/**
 * The audio cache: for each track URL, its file, state, download progress and whether the file
 * is there.
 */
public interface PendingTask
{
	boolean contains(String url);

	/** A new path in the cache directory for the URL's file. */
	String createTempPath(String url);

	String getDirectory();

	String getFileName(String url);

	/** "" when the URL has no entry. */
	String getFilePath(String url);

	CacheItem getItem(String url);

	CacheState getStatus(String url);

	/** Whether the URL's file is in the cache. */
	boolean isCached(String url);

	void setAvailable(String url, boolean available);

	/** Told of each change of an entry's state; null for none. */
	void setCallback(CacheCallback callback);

	void setItemState(String url, int progress, CacheState state);

	void setPath(String url, String path);

	void setProgress(String url, int progress);

	/** Makes the entry when the URL has none. */
	void setStatus(String url, CacheState state);
}
