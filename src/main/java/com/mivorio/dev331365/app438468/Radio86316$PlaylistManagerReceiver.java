/*
 * Reacts to playlist manager broadcasts by swapping in the manager's current playlist, syncing it
 * to the audio service and redrawing the list. A loaded playlist is also saved back and the
 * now-playing display refreshed. When nothing could be loaded the activity requests an expansion
 * instead, and an expanded or failed-expansion result hides the refresh progress. The new list is
 * read from the manager's static current playlist, not from the broadcast, so that slot must hold
 * the list before the broadcast is handled.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86316$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Radio86316 activity;

  public Radio86316$PlaylistManagerReceiver(Radio86316 activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    if ("com.mivorio.dev331365.app438468.Radio86316.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Captured before the playlist field is replaced: true when the service has no playlist or
      // is playing the old list, so the service is moved onto the new list only if it was
      // following this screen.
      boolean isPlaying = (activity.audioService != null) && (((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSameList(activity.playlist))));
      // A loaded list always gets repeat mode OFF, while its shuffle mode comes from
      // getPlaylistMode, which checks the saved preference first.
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = activity.getPlaylistMode();
      Playlist newList = Radio86316_PlaylistManager.getCurrentPlaylist();

      if (newList != null) {
        activity.playlist = newList;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setMode(playlistMode);

        // The sync runs before the redraw, so the adapter shows the service's current index
        // carried over into the new list.
        activity.syncServicePlaylist(activity.playlist);
        activity.refreshList(activity.getListView());

        // Only the loaded path writes the list back; the expanded path relies on the
        // SAVE_AFTER_EXPANDING extra that expandPlaylist sets.
        activity.savePlaylist();

        if (isPlaying) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reloadTrack();
        }

        activity.updateNowPlaying();

        // A paused service gets its elapsed-time blink started again after the now-playing
        // refresh.
        if ((activity.audioService != null) && (activity.isPlaybackActive())) {
          if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
            if (activity.progressTicker != null) {
              activity.progressTicker.startBlinking();
            }
          }
        }
      }
    }
    else if ("com.mivorio.dev331365.app438468.Radio86316.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // With no saved list to load, the list is rebuilt through an expansion, whose result comes
      // back as PLAYLIST_EXPANDED or an ERROR broadcast.
      activity.expandPlaylist();
    } else if ("com.mivorio.dev331365.app438468.Radio86316.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      boolean isPlaying = (activity.audioService != null) && (((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSameList(activity.playlist))));
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = activity.getPlaylistMode();
      Playlist newList = Radio86316_PlaylistManager.getCurrentPlaylist();

      if (newList != null) {
        activity.playlist = newList;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setMode(playlistMode);

        activity.syncServicePlaylist(activity.playlist);
        activity.refreshList(activity.getListView());

        if (isPlaying) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reloadTrack();
        }
      }

      // Runs even when no list came back, so the spinner does not stay up after an expansion
      // finishes.
      activity.hideRefreshProgress();
    } else if (!"com.mivorio.dev331365.app438468.Radio86316.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      if ("com.mivorio.dev331365.app438468.Radio86316.PlaylistManager.broadcast.ERROR".equals(action)) {
        String param = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");
        if (param != null) {
          PlaylistStatus status;
          try {
            status = PlaylistStatus.valueOf(param);
          } catch (IllegalArgumentException ex) {
            return;
          }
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
}
