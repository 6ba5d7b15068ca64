/*
 * Applies Radio86325_PlaylistManager results to the activity. On LOADED and EXPANDED it reads the
 * manager's static current playlist, gives it the activity's repeat and shuffle modes, and makes
 * it the activity's playlist. It then hands the list to the service and rebinds the list adapter.
 * NOT_LOADED starts an expansion, and an ERROR with status ERROR_EXPANDING hides the refresh
 * spinner.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86325$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio86325 activity;

	public Radio86325$PlaylistManagerReceiver(Radio86325 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (Radio86325.BROADCAST_PLAYLIST_LOADED.equals(action)) {
			// This is worked out before activity.playlist is replaced. The service is switched to
			// the new list only if it has no playlist, or one from the same source as the old
			// activity playlist.
			boolean playbackActive = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().hasSameSource(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();

			PlaylistMode playlistMode = activity.getPlaylistMode();
			// A null result from the manager skips every update below.
			Playlist l = Radio86325_PlaylistManager.getCurrentPlaylist();
			if (l != null) {
				activity.playlist = l;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());

				// Resave the playlist as it now has track information.
				activity.savePlaylist();

				if (playbackActive) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}

				activity.refreshPlaybackUi();

				if (activity.audioService != null && activity.isPlaybackActive() && activity.audioService.getState() == PlaybackState.Paused) {
					activity.stopProgress();
				}
			}
		} else if (Radio86325.BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
			// Start expanding
			activity.expandPlaylist();
		} else if (Radio86325.BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
			// Same switch rule as for LOADED, decided against the old activity playlist.
			boolean playbackActive = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().hasSameSource(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();

			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist l = Radio86325_PlaylistManager.getCurrentPlaylist();

			// The spinner is hidden after this block whether or not a playlist came back.
			if (l != null) {
				activity.playlist = l;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);

				// Update the list
				activity.updateListAdapter(activity.getListView());
				if (playbackActive) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}

			// Hide spinner
			activity.hideRefreshSpinner();
		} else if (!Radio86325.BROADCAST_PLAYLIST_SAVED.equals(action) && Radio86325.BROADCAST_ERROR.equals(action)) {
			// SAVED is registered but ignored. For ERROR, the STATUS extra must name a
			// PlaylistStatus constant, or valueOf throws.
			String error = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");

			if (error != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(error);

				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshSpinner();
						break;
					default:
						break;
				}
			}
		}
	}
}
