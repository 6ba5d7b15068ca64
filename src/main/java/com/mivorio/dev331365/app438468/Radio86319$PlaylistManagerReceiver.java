/*
 * Reacts to playlist manager broadcasts for the radio activity. Loaded and expanded results
 * replace the activity's playlist with the manager's current one, reset repeat to OFF, keep the
 * shuffle mode and hand the playlist to the audio service. After that the list is refreshed; a
 * loaded playlist is also saved and the playback views updated. A failed load starts an expansion,
 * whose result comes back later as the expanded broadcast. An ERROR_EXPANDING status hides the
 * refresh spinner.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86319$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio86319 radio;

  public Radio86319$PlaylistManagerReceiver(Radio86319 radio)
  {
    super();
      this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Stays true only when the service may be switched to the new playlist; the checks below clear
    // it.
    boolean syncAudio = true;
    String action = intent.getAction();
    if ("com.mivorio.dev331365.app438468.Radio86319.PlaylistManager.broadcast.PLAYLIST_LOADED"
        .equals(action))
    {
        // Sync is skipped when no service is bound, or when the service holds a non-null playlist
        // that is not the same as the activity's current one; a null service playlist still syncs.
        // So a true syncAudio also guarantees audioService is non-null at setPlaylist.
        if (this.radio.audioService == null
                || this.radio.audioService.getPlaylist() != null
                && !this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist)) {
            syncAudio = false;
        }
        // Repeat always becomes OFF. currentPlaylistMode still reads the old playlist's mode,
        // because the field is replaced only below, so shuffle carries over.
        RepeatMode repeatMode = Radio86319.defaultRepeatMode();
        PlaylistMode playlistMode = this.radio.currentPlaylistMode();
        // A null playlist from the manager leaves all activity state unchanged.
        Playlist newPlaylist = Radio86319_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null)
        {
            this.radio.playlist = newPlaylist;
            this.radio.playlist.setRepeatMode(repeatMode);
            this.radio.playlist.setPlaylistMode(playlistMode);
            // Copies the service's current track and player state into the new playlist before the
            // list is redrawn.
            Radio86319.syncServicePlaylist(this.radio, this.radio.playlist);
            Radio86319.refreshListOf(this.radio, this.radio.getListView());
            // A loaded playlist is written back through the manager at once, under the same file
            // name used to load it.
            this.radio.savePlaylist();
            if (syncAudio)
            {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshState();
            }
            Radio86319.showsAlbumArt();
            Radio86319.isRadio();
            this.radio.refreshPlaybackUi();
            // Resumes the time blink when the service is paused on this playlist, since the state
            // broadcast for that pause may have come before the new playlist was installed.
            if (this.radio.audioService != null && this.radio.isPlaybackActive()
                    && this.radio.audioService.getState() == PlaybackState.Paused) {
                Radio86319.startTimeBlink(this.radio);
            }
            Radio86319.isCachingEnabled();
        }
    }
    else if ("com.mivorio.dev331365.app438468.Radio86319.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action))
    {
      // expandPlaylist builds a fresh playlist from the resource arrays and shows the spinner; the
      // result returns as PLAYLIST_EXPANDED.
      this.radio.expandPlaylist();
    }
    else if ("com.mivorio.dev331365.app438468.Radio86319.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action))
    {
        // Same sync rule and replacement as for a loaded playlist, without a save here because the
        // expansion request already asked the manager to save after expanding.
        if (this.radio.audioService == null
                || this.radio.audioService.getPlaylist() != null
                && !this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist)) {
            syncAudio = false;
        }
        RepeatMode repeatMode = Radio86319.defaultRepeatMode();
        PlaylistMode playlistMode = this.radio.currentPlaylistMode();
        Playlist newPlaylist = Radio86319_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null)
        {
            this.radio.playlist = newPlaylist;
            this.radio.playlist.setRepeatMode(repeatMode);
            this.radio.playlist.setPlaylistMode(playlistMode);
            Radio86319.syncServicePlaylist(this.radio, this.radio.playlist);
            Radio86319.refreshListOf(this.radio, this.radio.getListView());
            if (syncAudio)
            {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshState();
            }
            Radio86319.isCachingEnabled();
        }
        // The spinner started by expandPlaylist is hidden even when the manager returns no
        // playlist.
        this.radio.hideRefreshSpinner();
    }
    else if ("com.mivorio.dev331365.app438468.Radio86319.PlaylistManager.broadcast.ERROR"
                .equals(action))
    {
        String statusText = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");
      if (statusText != null)
      {
          // valueOf throws IllegalArgumentException for a name outside PlaylistStatus. Only
          // ERROR_EXPANDING hides the spinner; other statuses leave it as it is.
          PlaylistStatus status = PlaylistStatus.valueOf(statusText);
        switch (status)
        {
          case ERROR_EXPANDING:
            this.radio.hideRefreshSpinner();
            break;
          default:
            break;
        }
      }
    }
  }
}
