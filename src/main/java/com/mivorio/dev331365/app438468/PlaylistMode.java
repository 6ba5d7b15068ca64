package com.mivorio.dev331365.app438468;

/**
 * The order in which a playlist is played.
 */
public enum PlaylistMode
{
	SEQUENTIAL, SHUFFLE
}
