package com.mivorio.dev331365.app438468;

/**
 * The default play mode chosen in PodcastPreferences: its names are the values that
 * res/xml/podcast_prefs.xml stores.
 */
public enum PlayerType
{
	STREAM,
	DOWNLOAD
}
