/*
 * Handles the playlist manager's broadcasts for the Radio86315 activity. A loaded or expanded
 * playlist replaces the activity's list, takes the stored playback order with repeat off, is
 * handed to the player service and is shown in the list. A failed load starts an expansion, and an
 * expansion error hides the refresh spinner. A loaded list is saved back to file here; an expanded
 * one is not, because expandPlaylist already asks the manager to save after expanding.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio86315$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, list view and service this receiver updates; set once in the
     * constructor.
     */
    final Radio86315 radio;

    public Radio86315$PlaylistManagerReceiver(Radio86315 activity) {
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String intentAction = intent.getAction();
        if ("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(intentAction)) {

            // Must be computed before radio.playlist is replaced, because it compares the
            // service's list with the old one. It is true when the service holds no list or holds
            // this same playlist, and in that case the service is pointed at the new object below.
            boolean isPlaying = ((radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null ||
                            radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))));
            // Repeat is reset to OFF whenever a list arrives; the order comes from the stored
            // preference through getPlaybackOrder.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaybackOrder();

            // The new list is read from the manager's static holder, not from the intent; a null
            // leaves the activity unchanged.
            Playlist newList = Radio86315_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                radio.playlist = newList;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.updateServicePlaylist(radio.playlist);

                ListView listView = radio.getListView();
                radio.refreshList(listView);
                radio.savePlaylistToFile();

                // After updateServicePlaylist has tried to keep the service's current track
                // selected, make the service use the new list object.
                if (isPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }

                radio.updatePlaybackUi();
                // A paused playback of this list starts blinking again, since updatePlaybackUi
                // alone never starts the blink.
                if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio
                        .audioService.getState() == PlaybackState.Paused) {
                    if (radio.progressTicker != null) {
                        radio.progressTicker.startBlinking();
                    }
                }
            }
        } else if ("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(intentAction)) {
            // Couldn't load playlist file: need to expand the list
            radio.expandPlaylist();
        } else if ("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(intentAction)) {
            // Same sequence as PLAYLIST_LOADED, without saving to file or restarting the pause
            // blink.
            boolean isPlaying = ((radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null ||
                            radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaybackOrder();

            Playlist newList = Radio86315_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                radio.playlist = newList;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.updateServicePlaylist(radio.playlist);

                ListView listView = radio.getListView();
                radio.refreshList(listView);

                if (isPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when the holder returned null, ending the refresh that
            // expandPlaylist started.
            radio.hideRefreshSpinner();
        } else if ("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(intentAction)) {
            // Nothing to do when the playlist was saved
        } else if ("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.broadcast.ERROR"
                .equals(intentAction)) {
            String statusStr = intent.getStringExtra(
                    "com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // valueOf throws if STATUS is not a PlaylistStatus name. Only ERROR_EXPANDING has
                // an effect; other statuses are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
