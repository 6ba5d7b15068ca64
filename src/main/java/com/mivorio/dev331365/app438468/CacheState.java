package com.mivorio.dev331365.app438468;

/**
 * The state of one track in the audio cache, broadcast by name.
 */
public enum CacheState
{
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
