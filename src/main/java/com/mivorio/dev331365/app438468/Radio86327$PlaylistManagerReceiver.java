/*
 * Applies playlist manager broadcasts to the Radio86327 activity. When a load or an expansion
 * finishes, it takes the manager's current playlist, sets repeat to OFF and keeps the activity's
 * playlist mode. It then hands the playlist to the audio service and refreshes the list. A failed
 * load falls back to expanding. Expansion results and expansion errors also clear the refresh
 * spinner.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives updates about the status of the Playlist Manager.
 */
public class Radio86327$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio86327 radio;

    public Radio86327$PlaylistManagerReceiver(Radio86327 radio) {
        this.radio = radio;
    }

    /**
     * Listens for updates from the PlaylistManager so we can update the UI.
     *
     * @param context The context that was called.
     * @param intent  The event.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app438468.Radio86327.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist field is replaced, because it compares against the old
            // playlist. It stays true when the service exists but holds no playlist, and becomes
            // false when there is no service or the service holds a playlist from another source.
            boolean serviceIsPlaying = true;
            if (radio.audioService == null || (radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().hasSameSource(radio.playlist)))
                serviceIsPlaying = false;
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // Reads the static playlist slot that expandPlaylist and savePlaylist fill. When it is
            // null, the activity keeps its old playlist and nothing below runs.
            Playlist copy = Radio86327_PlaylistManager.getCurrentPlaylist();
            if (copy != null) {
                radio.playlist = copy;

                // Make sure it's ready for use
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // Patch the service as needed
                radio.syncServicePlaylist(radio.playlist);
                // refreshList creates or updates the adapter and restores the saved scroll
                // position. It may also start track 0 when pendingSync is set.
                radio.refreshList(radio.getListView());
                // Only the loaded branch saves here. Expansion is saved by the manager itself,
                // because expandPlaylist sends SAVE_AFTER_EXPANDING.
                radio.savePlaylist();

                // serviceIsPlaying can only be true when audioService is non-null, so this
                // dereference is guarded.
                if (serviceIsPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.applyPlaylist();
                }
                radio.updateNowPlayingUi();
                // A paused service gets the blinking time display again after updateNowPlayingUi,
                // which does not set the blinking itself.
                if ((radio.audioService != null) && radio.isPlayingThisPlaylist()) {
                    if (radio.audioService.getState() == PlaybackState.Paused) {
                        radio.stopProgressTicker();
                    }
                }
            }
        } else if ("com.mivorio.dev331365.app438468.Radio86327.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // The playlist manager couldn't load a saved playlist, so expand it instead.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev331365.app438468.Radio86327.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same flag and hand-off as the loaded branch, with no save and no now-playing
            // refresh.
            boolean serviceIsPlaying = true;
            if (radio.audioService == null || (radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().hasSameSource(radio.playlist)))
                serviceIsPlaying = false;

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist copy = Radio86327_PlaylistManager.getCurrentPlaylist();
            if (copy != null) {
                radio.playlist = copy;

                // Make sure it's ready for use
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // Patch the service as needed
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());

                if (serviceIsPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.applyPlaylist();
                }
            }
            // Runs even when the manager holds no playlist, so the spinner never stays on after an
            // expansion broadcast.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev331365.app438468.Radio86327.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev331365.app438468.Radio86327.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status =
                    intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");
            if (status != null) {
                // The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
                PlaylistStatus ps = PlaylistStatus.valueOf(status);

                switch (ps) {
                    // Only an expansion error clears the spinner. Other error statuses leave the
                    // UI unchanged.
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }

}
