package com.mivorio.dev331365.app438468;

/**
 * What happens at the end of a track: go on (and stop after the last), repeat it, or wrap around the list.
 */
public enum RepeatMode
{
	OFF, ONE_TRACK, ALL_TRACKS
}
