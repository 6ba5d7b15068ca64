/*
 * Connects Radio86333 to the playback service. On connect it stores the unwrapped service, flags
 * it bound, refreshes the playback UI and then reconciles playlists. A non-empty service playlist
 * that matches the local one replaces it in the activity and adapter. A null or empty one receives
 * the local playlist, and a non-matching one is left as it is. Disconnect only clears the flag.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyPlaybackServiceConnection implements ServiceConnection {

	final Radio86333 radio;

	LegacyPlaybackServiceConnection(Radio86333 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder) {
		WeakBinder ref = (WeakBinder)binder;
		radio.audioService = (AudioService)ref.getReference();
		radio.serviceBound = true;


		radio.updatePlaybackUi();

		// Restarts the progress timer's blinking when the service is paused on this activity's
		// playlist.
		if (radio.audioService != null &&
				radio.isPlayingThisPlaylist() &&
				radio.audioService.getState() == PlaybackState.Paused) {
			radio.progressTimer.startBlinking();
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist serviceplaylist =
					radio.audioService.getPlaylist();

			if (serviceplaylist != null && serviceplaylist.size() != 0) {
				// A non-empty playlist that does not match falls through with no change on either
				// side.
				if (radio.playlist.matches(serviceplaylist)) {
					// adopt the playlist the service already holds
					radio.playlist = serviceplaylist;

					radio.audioService.refreshPlaylist();

					radio.audioService
							.setMode(radio.getPlaylistMode());


					// The adapter is pointed at the same object, so list and activity share one
					// playlist.
					PlaylistAdapter adapter =
							(PlaylistAdapter)radio.getListAdapter();

					if (adapter != null) {
						adapter.setPlaylist(serviceplaylist);
					}
				}
			} else {
				// service playlist is empty, hand it the local one
				radio.audioService
						.setPlaylist(radio.playlist);

				radio.audioService.refreshPlaylist();

				radio.audioService
						.setMode(radio.getPlaylistMode());
			}


			// Runs after the playlist choice above, so refreshList sees whichever playlist was
			// kept.
			if (radio.playlistNeedsSync) {
				radio.refreshList(radio.getListView());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		// The service reference is kept; only serviceBound changes.
		radio.serviceBound = false;
	}
}
