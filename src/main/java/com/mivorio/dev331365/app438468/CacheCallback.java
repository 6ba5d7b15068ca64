package com.mivorio.dev331365.app438468;

/**
 * Told when an entry of the audio cache changes state.
 */
public interface CacheCallback
{
	void onStatusChanged(String url, CacheState state);
}
