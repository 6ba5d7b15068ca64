/*
 * Reacts to result broadcasts from the playlist manager service by installing the loaded or
 * expanded playlist in the activity and handing it to the audio service. The loaded and expanded
 * branches both read the list from the manager's static current-playlist slot, reset repeat to
 * OFF, keep the activity's playlist mode, sync it with the service and refresh the list view; only
 * the loaded branch also asks the manager to save. A not-loaded result starts an expand, and an
 * expanded result or an expanding error clears the refresh spinner. The activity registers this
 * receiver in onStart and removes it in onStop.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This broadcast receiver receives results from
 * the playlist manager service
 */
public class Radio86322$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Activity that receives the playlist; set once by the constructor.
     */
    final Radio86322 activity;

    public Radio86322$PlaylistManagerReceiver(
            Radio86322 activity) {
        super();
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // synced is decided before the activity's playlist is replaced, so it compares the service
        // against the list shown until now.
        boolean synced = true;
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app438468.Radio86322.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            AudioService service = activity.audioService;
            // By precedence this reads service == null || (service has a list && that list
            // differs); a service without a list counts as synced, a missing service as not
            // synced.
            if (service == null || service.getPlaylist() != null &&
                    !service.getPlaylist().isSamePlaylist(activity.playlist)) {
                synced = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The manager passes its result through a static slot rather than the intent; when the
            // slot is null nothing else happens in this branch.
            Playlist currentPlaylist = Radio86322_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncPlaylistWithService(activity.playlist);
                activity.refreshList(activity.getListView());
                // The loaded list is written back through the manager, which also puts it into the
                // static slot again.
                activity.savePlaylist();
                if (synced) {
                    // Runs only when synced, which already implies the service was non-null when
                    // it was checked.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.updatePlaybackUi();
                // The blinking time is restored when the service is paused on this list after the
                // reload.
                if (activity.audioService != null &&
                        activity.isPlayingThisPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.mivorio.dev331365.app438468.Radio86322.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No stored copy could be loaded, so the playlist is expanded again from the resource
            // arrays; the spinner stays until an expanded result or an expanding error arrives.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev331365.app438468.Radio86322.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            AudioService service = activity.audioService;
            if (service == null || service.getPlaylist() != null &&
                    !service.getPlaylist().isSamePlaylist(activity.playlist)) {
                synced = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist currentPlaylist = Radio86322_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncPlaylistWithService(activity.playlist);
                activity.refreshList(activity.getListView());
                if (synced) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            // The spinner is cleared even when the static slot held no playlist.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev331365.app438468.Radio86322.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev331365.app438468.Radio86322.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for an unknown status name; only ERROR_EXPANDING changes the
                // screen here.
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING:
                        // Clear the progress indicator
                        activity.hideRefreshProgress();
                        break;

                    default:
                        // Ignore this
                        break;
                }
            }
        }
    }
}
