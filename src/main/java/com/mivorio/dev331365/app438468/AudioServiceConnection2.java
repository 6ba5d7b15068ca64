package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection of a {@link Radio86320} to the audio service.
 */
final class AudioServiceConnection2 implements ServiceConnection {
    final Radio86320 radio;

    AudioServiceConnection2(Radio86320 radio) {
        this.radio = radio;
    }

    /**
     * Stores the service, syncs state, then hands over or adopts a playlist, and reloads state if
     * a refresh was requested.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Set the service.
        radio.audioService = (AudioService) ((WeakBinder) service).getReference();
        // A binder that is not a WeakBinder throws ClassCastException on the cast above; later
        // null checks allow for an empty reference.
        radio.serviceConnected = true;
        radio.updateNowPlaying();

        // Resume playback handling if the service is paused on this playlist.
        if (radio.audioService != null &&
                radio.isPlayingThisPlaylist() &&
                radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            radio.seekTimer.startBlinking();
        }

        // Check if playback service should update the UI with a
        // different playlist.
        if (radio.playlist != null && radio.audioService != null) {
            // An empty service playlist takes the one shown here; a non-empty one replaces it only
            // when isOutdatedBy says so.
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist == null ||
                    servicePlaylist.size() == 0) {
                // Service player has no playlist or an empty one. Give it
                // the one shown here.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.preparePlaylist();
                radio.audioService.getPlaylist().setPlaylistMode(radio.currentPlaylistMode());
            } else {
                // Connected to the audio service. Check whether the service
                // playlist should replace the one shown here.
                if (radio.playlist.matches(servicePlaylist)) {
                    // Service playlist has been updated. Update UI and continue.
                    radio.playlist = servicePlaylist;
                    radio.audioService.preparePlaylist();
                    radio.audioService.getPlaylist().setPlaylistMode(radio.currentPlaylistMode());
                    // The adapter gets the same instance, so the list and the service share one
                    // playlist.
                    PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }


            // Refresh the playlist state if refreshes were requested.
            if (radio.needsRefresh) {
                // Runs after the playlist is settled, so both reloads see the final playlist.
                radio.playTrack(0);
                radio.needsRefresh = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceConnected = false;
    }
}
