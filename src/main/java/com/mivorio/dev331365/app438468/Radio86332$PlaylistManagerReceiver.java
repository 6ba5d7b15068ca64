/*
 * Reacts to broadcasts from the playlist manager service on behalf of Radio86332. A loaded or
 * expanded playlist is read back from the manager's static current playlist, given the activity's
 * shuffle mode with repeat off, installed on the activity and the audio service, and shown in the
 * list. A failed load falls back to expanding the playlist from resources, and the refresh spinner
 * is hidden when an expansion finishes or fails with ERROR_EXPANDING.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86332$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio86332 activity;

    public Radio86332$PlaylistManagerReceiver(Radio86332 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app438468.Radio86332.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Computed before activity.playlist is replaced: true when the service has no playlist
            // or plays one matching the old list, in which case the new list is pushed to the
            // service below.
            boolean unused = activity.audioService != null && ( activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist) );

            // Repeat is reset to OFF on every load, whatever repeat mode the preferences hold.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The manager hands the result back through its static current playlist; a null result
            // leaves the activity's list as it was.
            Playlist playlist = Radio86332_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());
                // Only the loaded case writes the list back through the manager; the expanded case
                // skips this step.
                activity.savePlaylist();
                if (unused) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updatePlaybackUi();
                // A paused service keeps its position, so the indicator is set blinking just as a
                // Paused state broadcast would.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
                    if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
                        if (activity.positionTicker != null) {
                            activity.positionTicker.startBlinking();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev331365.app438468.Radio86332.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist, so the list is rebuilt from the bundled resources through
            // the expand action.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev331365.app438468.Radio86332.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            boolean unused = activity.audioService != null && ( activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist) );

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio86332_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());
                if (unused) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Runs even when no playlist came back, so the spinner is hidden after every expansion
            // broadcast.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev331365.app438468.Radio86332.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev331365.app438468.Radio86332.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on a status name outside PlaylistStatus; only ERROR_EXPANDING
                // needs any action here.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING: {
                        activity.hideRefreshProgress();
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
