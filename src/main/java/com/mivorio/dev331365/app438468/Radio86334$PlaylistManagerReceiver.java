/*
 * Handles the playlist manager service's replies for a Radio86334 activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the manager's current playlist, force repeat off, apply the
 * preferred shuffle mode, hand the list to the audio service and redraw the list view. A load also
 * saves the list and refreshes the now-playing display; an expansion turns off the refresh
 * spinner. PLAYLIST_NOT_LOADED falls back to expanding from resources, whose reply comes back here
 * as PLAYLIST_EXPANDED or ERROR.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86334$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio86334 activity;

	public Radio86334$PlaylistManagerReceiver(Radio86334 aReceivingActivity) {
		activity = aReceivingActivity;
	}
	
	@Override
	public void onReceive(Context aContext, Intent anIntent) {

		String action = anIntent.getAction();
		
		if ("com.mivorio.dev331365.app438468.Radio86334.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, because afterwards sameAs would
			// compare against the new list; a service with no playlist yet also counts as playing
			// this one.
			boolean wasIsPlayingThisPlaylist = 
				activity.audioService != null
				&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().sameAs(activity.playlist));
			
			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode preferredMode = activity.getPlaylistMode();
			
			// The list arrives through the manager's static current-playlist slot rather than the
			// intent; null leaves the activity's old list in place.
			Playlist updated = Radio86334_PlaylistManager.getCurrentPlaylist();
			if (updated != null) {
				activity.playlist = updated;
				activity.playlist.setRepeat(repeat);
				activity.playlist.setMode(preferredMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				
				// Save the loaded playlist
				activity.savePlaylist();

				// syncServicePlaylist returns early when the service holds an unrelated list, so
				// the list is handed over again here whenever the check above passed.
				if (wasIsPlayingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.resetQueue();
				}
				activity.updateNowPlaying();
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					// updateNowPlaying sets only the buttons and time, so a paused service also
					// needs the ticker blinking here, as the Paused state broadcast would do.
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.startBlinking();
						}
					}
				}
			}
		} else if ("com.mivorio.dev331365.app438468.Radio86334.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored list could be used, so the tracks are rebuilt from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev331365.app438468.Radio86334.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			boolean wasIsPlayingThisPlaylist = activity.audioService != null
				&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().sameAs(activity.playlist));

			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode preferredMode = activity.getPlaylistMode();
			
			Playlist updated = Radio86334_PlaylistManager.getCurrentPlaylist();
			if (updated != null) {
				activity.playlist = updated;
				activity.playlist.setRepeat(repeat);
				activity.playlist.setMode(preferredMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				
				if (wasIsPlayingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.resetQueue();
				}
			}

			// Runs whether or not a playlist came back, so the refresh spinner stops either way.
			activity.hideRefreshProgress();
		} else if (!"com.mivorio.dev331365.app438468.Radio86334.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev331365.app438468.Radio86334.PlaylistManager.broadcast.ERROR".equals(action)) {
	  		// Only the ERROR action reaches here. An unknown STATUS name makes valueOf throw, and
	  		// of the statuses only ERROR_EXPANDING acts, by stopping the refresh spinner.
	  		String errorMessageType = anIntent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");
	  		if (errorMessageType != null) {
	  			PlaylistStatus status = PlaylistStatus.valueOf(errorMessageType);
	  			
	  			switch (status) {
	  				case ERROR_EXPANDING:
		  				activity.hideRefreshProgress();
	  					break;
	  				default:
	  					break;
	  			}
	  		}
		}
	}
}
