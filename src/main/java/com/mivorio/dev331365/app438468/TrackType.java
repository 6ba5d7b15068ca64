package com.mivorio.dev331365.app438468;

/**
 * The kind of a playlist entry, named in a screen's track_types array: a file bundled in the app's
 * assets, a file on the web (streamed or downloaded into the cache), or a live stream.
 */
public enum TrackType
{
	ASSET,
	FILE,
	LIVE_STREAM;

	public boolean isLiveStream()
	{
		return this == LIVE_STREAM;
	}

	/** The names the screens and cache tasks use for isLiveStream. */
	public boolean isStream()
	{
		return isLiveStream();
	}

	public boolean isLive()
	{
		return isLiveStream();
	}

	public boolean isLocal()
	{
		return this == ASSET;
	}
}
