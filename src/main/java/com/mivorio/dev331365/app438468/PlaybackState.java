package com.mivorio.dev331365.app438468;

/**
 * The player's state, broadcast by name by AudioService.
 */
public enum PlaybackState
{
	Preparing, Stopped, Playing, Paused
}
