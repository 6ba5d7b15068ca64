/*
 * Takes the bound AudioService from its weak binder, marks the screen bound and refreshes its
 * now-playing view, then reconciles playlists: a service with no or an empty list gets the
 * screen's list, a matching service list replaces the screen's own, and any other list is left
 * alone. Disconnecting clears only serviceBound, so audioService keeps its last value.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio86327's connection to AudioService: takes the service, shows its state, and hands it the
 * screen's playlist or adopts the matching one it already holds.
 */
final class RadioAudioServiceConnection implements ServiceConnection {
	final Radio86327 radio;

	RadioAudioServiceConnection(Radio86327 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioService = ((WeakBinder<AudioService>) binder).getReference();
		radio.serviceBound = true;
		radio.updateNowPlayingUi();
		// The now-playing view is refreshed before this check, so it updates even without a
		// service or playlist.
		if (radio.audioService == null || radio.playlist == null)
			return;
		if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			radio.stopProgressTicker();

		Playlist serviceList = radio.audioService.getPlaylist();
		if (serviceList == null || serviceList.size() == 0) {
			radio.audioService.setPlaylist(radio.playlist);
			radio.audioService.refreshPlaylist();
			radio.audioService.setMode(radio.getPlaylistMode());
		} else if (radio.playlist.matches(serviceList)) {
			// Screen, service and adapter then share one playlist instance.
			radio.playlist = serviceList;
			radio.audioService.refreshPlaylist();
			radio.audioService.setMode(radio.getPlaylistMode());
			PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
			if (adapter != null)
				adapter.setPlaylist(serviceList);
		}
		if (radio.pendingSync)
			radio.refreshList(radio.getListView());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
