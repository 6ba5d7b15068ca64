/*
 * Installs the playlist manager's results on Radio86317. LOADED and EXPANDED take the manager's
 * current playlist, set repeat off and the activity's play order, carry the service state into it
 * and redraw the list. Either branch hands the list to the service if the service had none or was
 * playing the list being replaced. Only LOADED also saves the list and updates playback controls.
 * NOT_LOADED starts an expansion instead. EXPANDED, and ERROR with ERROR_EXPANDING, hide the
 * refresh progress.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies PlaylistManager results to the activity.
 */
public class Radio86317$PlaylistManagerReceiver
    extends BroadcastReceiver
{
    final Radio86317 activity;

    public Radio86317$PlaylistManagerReceiver(Radio86317 audioActivity) 
    {
        super();
        activity = audioActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.mivorio.dev331365.app438468.Radio86317.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before activity.playlist is replaced: true when the service has no playlist
            // or plays the one being replaced.
            boolean updateService;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null) {
                    updateService = true;
                } else {
                    // This compares against the old activity.playlist. After the assignment below
                    // it would compare the new list with itself.
                    updateService = activity.audioService.getPlaylist().isSameAs(activity.playlist);
                }
            } else {
                // With no bound service nothing is pushed, which also keeps the audioService calls
                // below from running on null.
                updateService = false;
            }
            // A loaded playlist always gets repeat OFF and the activity's current play order.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playOrder = activity.getPlayOrder();
            // The result is read from the manager, not from the intent extras.
            Playlist loaded = Radio86317_PlaylistManager.getCurrentPlaylist();
            // With no result, the activity keeps its current playlist.
            if (loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playOrder);
                // The service state is carried into the loaded list before it is shown and saved.
                activity.syncServicePlaylist(activity.playlist);
                // Update ListView
                activity.updateListView(activity.getListView());
                // Only the loaded branch saves. The expanded branch below neither saves nor
                // updates the playback UI.
                activity.savePlaylist();
                if (updateService) {
                    // The new list is handed over first, then refresh makes the service act on it.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updatePlaybackUi();
                // If the service is paused on this playlist, the paused-time blink starts again
                // after the redraw.
                if (activity.audioService != null 
                        && activity.isPlayingThisPlaylist()
                        && activity.audioService.getPlaybackState() == PlaybackState.Paused) {
                    if (activity.controlsHider != null) {
                        activity.controlsHider.startBlinking();
                    }
                }
            }
        } else if ("com.mivorio.dev331365.app438468.Radio86317.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing was loaded, so the playlist is expanded from resources instead.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev331365.app438468.Radio86317.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Decided before the replacement, exactly as in the loaded branch.
            boolean updateService;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null) {
                    updateService = true;
                } else {
                    updateService = activity.audioService.getPlaylist().isSameAs(activity.playlist);
                }
            } else {
                updateService = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playOrder = activity.getPlayOrder();
            Playlist loaded = Radio86317_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                // Update ListView
                activity.updateListView(activity.getListView());
                // Unlike the loaded branch, the playlist is not saved here.
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Progress is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev331365.app438468.Radio86317.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev331365.app438468.Radio86317.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlistError = intent.getStringExtra(
                    "com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");
            if (playlistError != null) {
                // valueOf throws on an unknown status name. Only ERROR_EXPANDING is acted on.
                PlaylistStatus status = PlaylistStatus.valueOf(
                        playlistError);
                // Any other status is ignored, so the progress stays up for them.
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
