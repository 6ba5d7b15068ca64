/*
 * Reacts to broadcasts from the playlist manager service by putting the manager's current playlist
 * into the activity, handing it to the audio service when allowed, and managing the refresh
 * progress indicator. Loaded and expanded results follow nearly the same path: read the manager's
 * static current playlist, set its repeat mode to OFF and apply the stored playlist mode, sync it
 * with the service and rebind the list adapter. When nothing could be loaded, an expansion is
 * started instead. Either the completed expansion or an ERROR_EXPANDING status then hides the
 * refresh progress.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86321$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio86321 activity;

    public Radio86321$PlaylistManagerReceiver(Radio86321 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set to 0 when the service must not receive the new playlist; while it stays 1,
        // audioService was non-null when it was checked.
        int updatePlayer = 1;
        String action = intent.getAction();
        if("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The service only gets the new playlist when it has none or is playing ours
            if(activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updatePlayer = 0;
            }
            // The repeat mode of a freshly loaded playlist is always set to OFF, while the
            // playlist mode comes from the stored preference.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The manager hands the playlist over through a static slot and not through the
            // intent; a null slot skips every update.
            Playlist playlist = Radio86321_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // Aligns the new playlist's current index and player state with the service before
                // the list is rebuilt.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // Only the loaded branch saves the playlist again, writing back the copy that now
                // has these modes applied.
                activity.savePlaylist();
                // A non-zero flag means the service check above passed with a non-null
                // audioService, so these calls have a service.
                if(updatePlayer != 0) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncState();
                }

                activity.updateNowPlaying();
                AudioService service = activity.audioService;
                if(service != null) {
                    // If the service is paused on this playlist, the elapsed-time label blinks
                    // again, because updateNowPlaying does not start the blink itself.
                    if(activity.isPlayingPlaylist()) {
                        if(service.getPlaybackState() == PlaybackState.Paused) {
                            ProgressTicker ticker = activity.uiTicker;
                            if(ticker != null) {
                                activity.uiTicker.startBlinking();
                            }
                        }
                    }
                }
            }
        }
        else if("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When there was nothing to load, the playlist is rebuilt from resources through an
            // expansion.
            activity.expandPlaylist();
        }
        else if("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same service check as for a loaded playlist.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updatePlayer = 0;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode2 = activity.getPlaylistMode();
            Playlist playlist2 = Radio86321_PlaylistManager.getCurrentPlaylist();
            if(playlist2 != null) {
                activity.playlist = playlist2;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode2);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if(updatePlayer != 0) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncState();
                }
            }
            // Progress is hidden even when the manager had no playlist to give.
            activity.hideRefreshProgress();
        }
        else if("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // A finished save needs no change on screen.
            return;
        }
        else if("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR_EXPANDING is handled, by ending the progress that expandPlaylist started.
            // Other statuses and a missing extra are ignored, and a non-null status must name a
            // PlaylistStatus constant.
            String status = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");
            if(status != null) {
                switch(PlaylistStatus.valueOf(status)) {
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
