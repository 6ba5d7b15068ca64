package com.mivorio.dev331365.app438468;

import java.util.List;

/**
 * Both lists are raw types, so their element types are not checked at compile time.
 */
public interface PlaylistsListener {
	/** Invoked with the playlist objects and their names. */
	public void onListsChanged(List playlistObjects, List playlistNames);
}
