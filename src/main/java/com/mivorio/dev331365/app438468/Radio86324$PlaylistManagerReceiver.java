/*
 * Applies the results of Radio86324_PlaylistManager to the activity. A load or an expansion result
 * takes the playlist the manager holds in its static current slot, forces repeat off, keeps the
 * activity's shuffle mode, hands the playlist to the audio service and rebinds the list. A load
 * also saves the playlist back and refreshes progress; a failed load starts an expansion instead.
 * Expansion results and expansion errors both hide the refresh spinner.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handler for Radio86324_PlaylistManager broadcast messages
 */
public class Radio86324$PlaylistManagerReceiver extends BroadcastReceiver {
  /**
   * The screen whose playlist, list and service this receiver updates; set by the constructor that
   * onStart calls.
   */
  final Radio86324 activity;

  public Radio86324$PlaylistManagerReceiver(Radio86324 activity) {
    this.activity = activity;
  }

  /*
   * (non-Javadoc)
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev331365.app438468.Radio86324.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Computed before the playlist field is replaced: true when the service has no playlist or
      // one matching the old playlist, so the service is switched over to the new one.
      boolean isPlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null)
          || (activity.audioService.getPlaylist().matches(activity.playlist)));
      // A loaded playlist always starts with repeat off, whatever mode was stored.
      RepeatMode repeatMode = RepeatMode.OFF;
      // Read while the old playlist is still in place, so its shuffle mode carries over to the
      // loaded one.
      PlaylistMode playlistMode = activity.getPlaylistMode();
      Playlist loadedPlaylist = Radio86324_PlaylistManager.getCurrentPlaylist();
      // With no playlist in the manager's slot nothing changes, and the screen keeps its current
      // list.
      if (loadedPlaylist != null) {
        activity.playlist = loadedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        activity.setNewPlaylist(activity.playlist);
        activity.refreshList(activity.getListView());
        // Writes the loaded playlist back through the manager; savePlaylist stores it in the
        // manager's slot before starting the save.
        activity.savePlaylist();
        if (isPlaying) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reset();
        }
        activity.updateProgress();
        // updateProgress does not handle the paused case, so a paused track gets its elapsed time
        // switched to blinking here.
        if ((activity.audioService != null) && (activity.isPlayingThisPlaylist())
            && (activity.audioService.getState() == PlaybackState.Paused)) {
          activity.stopElapsedTimer();
        }
      }
    } else if ("com.mivorio.dev331365.app438468.Radio86324.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // A load that produced nothing falls back to rebuilding the playlist from resources.
      activity.expandPlaylist();
    } else if ("com.mivorio.dev331365.app438468.Radio86324.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      boolean isPlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null)
          || (activity.audioService.getPlaylist().matches(activity.playlist)));
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = activity.getPlaylistMode();
      Playlist loadedPlaylist = Radio86324_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null) {
        activity.playlist = loadedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        activity.setNewPlaylist(activity.playlist);
        activity.refreshList(activity.getListView());
        if (isPlaying) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reset();
        }
      }
      // Runs whether or not a playlist came back, so the spinner started by expandPlaylist is
      // always removed.
      activity.hideRefreshProgress();
    } else if ("com.mivorio.dev331365.app438468.Radio86324.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusText = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");
      if (statusText != null) {
        // valueOf throws IllegalArgumentException for a status name that is not a PlaylistStatus
        // constant; only ERROR_EXPANDING has an effect.
        PlaylistStatus status = PlaylistStatus.valueOf(statusText);
        switch(status) {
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
