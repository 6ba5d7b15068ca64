/*
 * Applies the results of Radio86333_PlaylistManager to the Radio86333 screen. A loaded or expanded
 * playlist is taken from the manager's static current-playlist slot, gets repeat OFF and the
 * screen's playlist mode, is handed to the service and is shown in the list. A failed load starts
 * an expansion, whose result comes back later as PLAYLIST_EXPANDED. playbackSync is computed
 * before the activity's playlist is replaced, so it tells whether the service was following the
 * old list or had none. A load also saves the playlist again and refreshes the playback UI, while
 * an expansion and an expansion error both clear the refresh spinner.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86333$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio86333 activity;

    public Radio86333$PlaylistManagerReceiver(Radio86333 radioActivity) {
        activity = radioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This must be read before activity.playlist changes. It is true when a service is
            // bound and either has no playlist or holds one matching the list about to be
            // replaced, and in that case the new list is pushed to the service below.
            boolean playbackSync = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // The mode is read while the old playlist is still set, so the shuffle choice carries
            // over to the loaded list.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The manager leaves its result in a static slot rather than in the intent; a null
            // result means there is nothing to apply and the broadcast has no effect.
            Playlist loaded = Radio86333_PlaylistManager.getCurrentPlaylist();
            if(loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist keeps the service's current track selected in the new list
                // before the list view is rebuilt with it.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.savePlaylist();
                if(playbackSync) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updatePlaybackUi();
                // A paused track from this playlist needs its time blink started again, because
                // updatePlaybackUi sets the buttons and time but does not start blinking.
                if(activity.audioService != null && (activity.isPlayingThisPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused)) {
                    if(activity.progressTimer != null) {
                        activity.progressTimer.startBlinking();
                    }
                }
            }
        }
        else if("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so it is rebuilt by an expansion that arrives
            // later as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }
        else if("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playbackSync = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expanded = Radio86333_PlaylistManager.getCurrentPlaylist();
            if(expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if(playbackSync) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // This runs even when no playlist came back, so the spinner never stays up after an
            // expansion broadcast.
            activity.hideRefreshSpinner();
        }
        else if("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorStr = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");
            if(errorStr != null) {
                // The status extra must name a PlaylistStatus constant or valueOf throws;
                // ERROR_EXPANDING is the only status that has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(errorStr);
                switch(status) {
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
