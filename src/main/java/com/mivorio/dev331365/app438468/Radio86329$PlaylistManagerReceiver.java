/*
 * Applies the playlist manager service's results to Radio86329. A load or expand result replaces
 * the activity's playlist with the manager's static current playlist, forces repeat off and keeps
 * the activity's playlist mode. It then syncs that playlist with the audio service and rebuilds
 * the list. A failed load starts an expansion, and an expansion error stops the refresh spinner.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives load, expand, save and error broadcasts from the Radio86329_PlaylistManager.
 *
 * @see Radio86329_PlaylistManager
 */
public class Radio86329$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio86329 activity;

    public Radio86329$PlaylistManagerReceiver(Radio86329 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        // resume decides whether the new playlist is handed to the audio service and the service
        // state refreshed. It stays false while audioService is null.
        boolean resume = false;

        String action = intent.getAction();

        if ("com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The comparison uses activity.playlist before it is replaced below. It is true when
            // the service has no playlist, or holds one that isSameAs the old activity playlist.
            if (activity.audioService != null) {
                Playlist radio86329Playlist = activity.audioService.getPlaylist();
                if (radio86329Playlist != null) {
                    resume = radio86329Playlist.isSameAs(activity.playlist);
                } else {
                    // Service has no playlist yet
                    resume = true;
                }
            }

            // Set playlist from service
            RepeatMode repeatMode = RepeatMode.OFF;
            // Repeat is always reset to OFF here. The playlist mode comes from getPlaylistMode,
            // which reads the old activity playlist first, so shuffle survives a reload.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // A null current playlist ends handling here: nothing is synced, saved, handed to the
            // service or refreshed.
            Playlist expandingPlaylist = Radio86329_PlaylistManager.getCurrentPlaylist();
            if (expandingPlaylist != null) {
                activity.playlist = expandingPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
            } else {
                return;
            }

            // syncPlaylist carries the service's current index and state into the new playlist. It
            // returns without handing anything over when the service holds a different playlist.
            Radio86329.syncPlaylist(activity, activity.playlist);

            activity.updateList(activity.getListView());

            // Save playlist
            activity.requestPlaylistSave();

            // resume can only be true when audioService was non-null above.
            if (resume) {
                // Set new playlist
                activity.audioService.setPlaylist(activity.playlist);

                activity.audioService.refreshState();
            }

            // Set title if appropriate
            activity.refreshPlaybackUi();

            // Stop the progress ticker while paused
            if (activity.audioService != null && activity.isPlayingPlaylist() &&
                    activity.audioService.getState() == PlaybackState.Paused) {
                // Paused playback makes the elapsed time blink once the list has been reloaded.
                Radio86329.stopProgressTicker(activity);
            }
        } else if ("com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Expand playlist
            activity.expandPlaylist();
        } else if ("com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // The expanded branch repeats the loaded branch's steps but does not request another
            // save. It also does not return when the manager has no playlist, so the spinner is
            // still stopped in that case.
            if (activity.audioService != null) {
                Playlist radio86329Playlist = activity.audioService.getPlaylist();
                if (radio86329Playlist != null) {
                    resume = radio86329Playlist.isSameAs(activity.playlist);
                } else {
                    // Service has no playlist yet
                    resume = true;
                }
            }

            // Set playlist from service
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expandingPlaylist = Radio86329_PlaylistManager.getCurrentPlaylist();
            if (expandingPlaylist != null) {
                activity.playlist = expandingPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                Radio86329.syncPlaylist(activity, activity.playlist);

                activity.updateList(activity.getListView());

                if (resume) {
                    // Set new playlist
                    activity.audioService.setPlaylist(activity.playlist);

                    activity.audioService.refreshState();
                }
            }

            // Refreshing playlist done
            activity.stopRefreshAnimation();
        } else if ("com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR_EXPANDING status acts. A missing status, or one that is not a
            // PlaylistStatus name, is ignored.
            String statusString = intent.getStringExtra(
                    "com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus status;
                try {
                    status = PlaylistStatus.valueOf(statusString);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (status) {
                    case ERROR_EXPANDING: {
                        // Expanding failed, stop the refresh animation
                        activity.stopRefreshAnimation();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
