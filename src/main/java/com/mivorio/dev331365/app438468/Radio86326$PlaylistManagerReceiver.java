/*
 * Handles results from the playlist manager service. A loaded or expanded playlist is fetched from
 * the manager's static current playlist, given repeat mode OFF and the activity's shuffle mode,
 * installed as the activity's playlist, passed to the audio service and shown in the list. A "not
 * loaded" result starts an expansion, and that expansion's EXPANDED broadcast comes back here, so
 * loading falls back to expanding through broadcasts alone. Loaded playlists are saved again at
 * once, while expanded ones rely on the expand request's save flag. The refresh spinner is hidden
 * when expansion ends or fails.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * *
 * <p>
 * Special broadcast receiver for processing playlist manager messages
 * </p>
 * <p>
 * Instances of this receiver process these broadcast messages:
 * <ul>
 * <li>Playlist loaded</li>
 * <li>Playlist not loaded</li>
 * <li>Playlist saved</li>
 * <li>Playlist expanded</li>
 * <li>Error</li>
 * </ul>
 * <p>
 * The activity registers it in onStart and unregisters it in onStop.
 */
public class Radio86326$PlaylistManagerReceiver extends BroadcastReceiver {

    // Main controller class
    final Radio86326                       activity;
    
    /**
     * *
     * <p>
     * Create new instance of event handler
     * </p>
     * 
     * @param theActivity
     *            Reference to controlling activity
     */
    public Radio86326$PlaylistManagerReceiver(Radio86326 theActivity) {
        activity = theActivity;
    }
    
    @Override
    public void onReceive(Context theContext, Intent theIntent) {
        final Radio86326 theActivity = activity;
        final String theAction = theIntent.getAction();
        if ("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(theAction)) {
            // This is computed before activity.playlist is replaced. It is true when the service
            // holds no playlist, or holds one matching the old activity playlist, and only then is
            // the new list pushed into the service below.
            boolean playlistAttached = (theActivity.audioService != null && (theActivity.audioService.getPlaylist() == null || theActivity.audioService.getPlaylist().matches(theActivity.playlist)));
            final RepeatMode theRepeatMode = RepeatMode.OFF;
            final PlaylistMode theShuffledState = theActivity.getPlaybackMode();
            Playlist thePlaylist = Radio86326_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity's playlist, list and service untouched.
            if (thePlaylist != null) {
                theActivity.playlist = thePlaylist;
                theActivity.playlist.setRepeatMode(theRepeatMode);
                theActivity.playlist.setPlaylistMode(theShuffledState);
                Radio86326.attachPlaylist(theActivity, theActivity.playlist);
                theActivity.refreshListView(theActivity.getListView());
                // Save playlist, so that we don't have to expand again
                theActivity.savePlaylist();
                if (playlistAttached) {
                    theActivity.audioService.setPlaylist(theActivity.playlist);
                    theActivity.audioService.refreshPlaylist();
                }
                // refreshPlaybackUi does not start blinking, so a service paused on this playlist
                // gets its blinking time indicator restored here.
                theActivity.refreshPlaybackUi();
                
                // Stop progress updates if playback is paused
                if (theActivity.audioService != null && theActivity.isServicePlayingPlaylist()
                        && theActivity.audioService.getPlaybackState() == PlaybackState.Paused) {
                    if (theActivity.progressTicker != null) {
                        theActivity.progressTicker.startBlinking();
                    }
                }
            }
        } else if ("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(theAction)) {
            // Expand the playlist automatically
            theActivity.expandPlaylist();
        } else if ("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(theAction)) {
            boolean playlistAttached = (theActivity.audioService != null && (theActivity.audioService.getPlaylist() == null || theActivity.audioService.getPlaylist().matches(theActivity.playlist)));

            final RepeatMode theRepeatMode = RepeatMode.OFF;
            final PlaylistMode theShuffledState = theActivity.getPlaybackMode();
            // The same steps as the loaded case, without the save: expandPlaylist already asks the
            // manager to save after expanding.
            Playlist thePlaylist = Radio86326_PlaylistManager.getCurrentPlaylist();
            if (thePlaylist != null) {
                theActivity.playlist = thePlaylist;
                theActivity.playlist.setRepeatMode(theRepeatMode);
                theActivity.playlist.setPlaylistMode(theShuffledState);
                Radio86326.attachPlaylist(theActivity, theActivity.playlist);
                theActivity.refreshListView(theActivity.getListView());
                if (playlistAttached) {
                    theActivity.audioService.setPlaylist(theActivity.playlist);
                    theActivity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when no playlist came back, so a failed expansion does
            // not leave it spinning.
            theActivity.hideRefreshSpinner();
        } else if ("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(theAction)) {
        } else if ("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.broadcast.ERROR".equals(theAction)) {
            String theStatus = theIntent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");
            if (theStatus != null) {
                // An unknown status name makes valueOf throw. Only ERROR_EXPANDING has an effect,
                // clearing the spinner that expandPlaylist showed.
                PlaylistStatus theError = PlaylistStatus.valueOf(theStatus);
                switch (theError) {
                case ERROR_EXPANDING:
                    theActivity.hideRefreshSpinner();
                    break;
                default:
                    break;
                }
            }
        }
    }

}
