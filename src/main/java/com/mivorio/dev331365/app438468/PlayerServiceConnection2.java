/*
 * Links a Radio86329 activity to the player service. On connect, it stores the service unwrapped
 * from the WeakBinder, marks it bound, refreshes the playback UI, shows the paused state when
 * needed, and reconciles the activity's playlist with the service's. On disconnect, only
 * serviceBound is cleared, and audioService keeps its reference.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {

    final Radio86329 radio;

    PlayerServiceConnection2(Radio86329 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        radio.audioService = (AudioService) ((WeakBinder) iBinder).getReference();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();

        if (radio.audioService != null) {
            if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                Radio86329.showPausedState(radio);
            }
        }

        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is filled from the activity. A service playlist
            // that isSameAs the activity's replaces the activity's copy and the adapter's, so both
            // share one object. Any other playlist is left untouched.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setMode(radio.getPlaylistMode());
            } else if (radio.playlist.isSameAs(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.refreshPlaylist();

                radio.audioService.setMode(radio.getPlaylistMode());
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }


            // Selection is restored only after the playlists are reconciled, and only when the
            // activity has a playlist.
            if (radio.restoreSelectionPending) {
                Radio86329.restoreSelection(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        radio.serviceBound = false;
    }
}
