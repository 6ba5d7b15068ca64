/*
 * Reacts to the playlist manager's broadcasts for the Radio86330 activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the manager's current playlist and give it the default repeat mode
 * and the activity's current playlist mode. They then hand it to the audio service and rebind the
 * list; the loaded path also saves the playlist and refreshes the playback area.
 * PLAYLIST_NOT_LOADED starts an expansion, whose PLAYLIST_EXPANDED broadcast then finishes the
 * cycle and hides the refresh progress. An ERROR broadcast with status ERROR_EXPANDING also hides
 * the progress; other statuses and PLAYLIST_SAVED change nothing.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from the playlist manager.
 */
public class Radio86330$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The receiver's instance of the activity.
     */
    final Radio86330 radio;

    /**
     * Creates a new instance of PlaylistManagerReceiver.
     */
    public Radio86330$PlaylistManagerReceiver(Radio86330 r) {
        super();
        radio = r;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // whether the loaded playlist is also handed to the audio service
        boolean updateService = true;
        // updateService, declared above as true, decides whether the loaded playlist is pushed
        // into the service a second time after syncServicePlaylist.
        String action = intent.getAction();

        if ("com.mivorio.dev331365.app438468.Radio86330.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // && binds tighter than ||, so this reads: no service, or a service holding a
            // different non-null playlist. A service with no playlist keeps updateService true. A
            // true value therefore always implies audioService is non-null where it is used below.
            if (radio.audioService == null || radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().matches(radio.playlist))
                updateService = false;
            // getDefaultRepeatMode is fixed at OFF, so a loaded playlist always starts with repeat
            // off, whatever the stored REPEAT_MODE preference says.
            RepeatMode repeatMode = Radio86330.getDefaultRepeatMode();
            // Read before radio.playlist is replaced, so the mode of the playlist being superseded
            // carries over to the loaded one.
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist loaded = Radio86330_PlaylistManager.getCurrentPlaylist();
            // A null result leaves the activity's playlist and the list untouched.
            if (loaded != null) {
                radio.playlist = loaded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.bindListAdapter(radio.getListView());
                // Saves through the manager so the modes just applied are stored with the
                // playlist.
                radio.savePlaylist();
                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.applyPlaylist();
                }
                Radio86330.hasSeekBar();
                Radio86330.showsElapsedTime();
                radio.refreshPlaybackUi();
                // If the service is paused on this playlist, the time resumes blinking, since
                // refreshPlaybackUi does not start it.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    radio.startTimeBlink();
                }
                Radio86330.usesAudioCache();
            }
        } else if ("com.mivorio.dev331365.app438468.Radio86330.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved copy was loaded, so the playlist is rebuilt from resources; expandPlaylist
            // also shows the refresh progress.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev331365.app438468.Radio86330.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same rule as for a loaded playlist: a different playlist the service already holds
            // is kept.
            if (radio.audioService == null || radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().matches(radio.playlist))
                updateService = false;
            RepeatMode repeatMode = Radio86330.getDefaultRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist loaded = Radio86330_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                radio.playlist = loaded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.bindListAdapter(radio.getListView());
                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.applyPlaylist();
                }
                Radio86330.usesAudioCache();
            }
            // Runs even when no playlist came back, so the progress started by expandPlaylist does
            // not stay on.
            radio.hideProgress();
        } else if (!"com.mivorio.dev331365.app438468.Radio86330.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.mivorio.dev331365.app438468.Radio86330.PlaylistManager.broadcast.ERROR".equals(action)) {
            String result = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");
            if (result != null) {
                // valueOf throws IllegalArgumentException for a status name with no PlaylistStatus
                // constant.
                PlaylistStatus status = PlaylistStatus.valueOf(result);
                switch (status) {
                    // Only an expansion failure ends the progress indicator; other error statuses
                    // leave the screen as it is.
                    case ERROR_EXPANDING:
                        radio.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
