package com.mivorio.dev331365.app438468;

/**
 * Gets the tags read from a track; null when they can't be read.
 */
public interface TrackInfoListener
{
	void onTrackInfo(TrackInfo info);
}
