/*
 * Applies results from the playlist manager service to the Radio86320 activity. The new playlist
 * is not read from the intent but from the static Radio86320_PlaylistManager.getCurrentPlaylist.
 * It replaces the activity's playlist with repeat forced off and the current shuffle mode kept,
 * goes to the audio service, and is redrawn in the list. A not-loaded result falls back to
 * expandPlaylist, and both the expand result and an ERROR_EXPANDING error hide the refresh spinner
 * that expandPlaylist shows.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86320$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio86320 activity;

    public Radio86320$PlaylistManagerReceiver(Radio86320 activity0) {
        activity = activity0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean doSync = false;
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // doSync is decided before activity.playlist is replaced: it is true only when the
            // service has no playlist yet or holds the one about to be replaced.
            doSync = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                             activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode r = RepeatMode.OFF;

            PlaylistMode p = activity.currentPlaylistMode();

            Playlist newPlaylist = Radio86320_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(r);
                activity.playlist.setPlaylistMode(p);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                // Only the load path writes the playlist file back here; expandPlaylist already
                // asks the manager to save after expanding.
                activity.savePlaylistFile();

                if (doSync) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.commitPlaylist();
                }

                activity.updateNowPlaying();

                // If the service is paused on this playlist, the time display starts blinking, as
                // a Paused state broadcast would make it do.
                if (activity.audioService != null &&
                        activity.isPlayingThisPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.seekTimer != null) {
                        activity.seekTimer.startBlinking();
                    }
                }
            }
        }
        else if ("com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing could be loaded, so expandPlaylist builds the playlist from the track
            // resource arrays instead.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            doSync = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                             activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode r = RepeatMode.OFF;

            PlaylistMode p = activity.currentPlaylistMode();

            Playlist newPlaylist = Radio86320_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(r);
                activity.playlist.setPlaylistMode(p);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                if (doSync) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.commitPlaylist();
                }
            }

            // Runs even when the manager produced no playlist, so the spinner does not stay up
            // after an expand result.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusStr = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");

            if (statusStr != null) {
                // valueOf throws if the STATUS extra names no PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);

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
