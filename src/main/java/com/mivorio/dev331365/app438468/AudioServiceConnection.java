/*
 * Connects the Radio86317 screen to the playback service. On connect it stores the service, marks
 * it bound, refreshes the playback UI and resumes if this playlist is paused. It then reconciles
 * the screen's playlist with the service's. A non-empty, matching service playlist is adopted, and
 * an empty or null one is replaced by the screen's. Disconnect only clears the bound flag.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
	final Radio86317 radio;

	AudioServiceConnection(final Radio86317 radio){
		this.radio = radio;
	}
	
  public void onServiceConnected(final ComponentName name, final IBinder service) {
  	// getReference() can yield null, so every later use of audioService is guarded.
  	radio.audioService = (AudioService) ((WeakBinder)service).getReference();
  	radio.isServiceBound = true;
    radio.updatePlaybackUi();
    if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
      radio.playerResumed();
    }
    if(radio.playlist != null) {
      if(radio.audioService != null) {
        final Playlist servicePlaylist = radio.audioService.getPlaylist();
        if(servicePlaylist != null && servicePlaylist.size() != 0) {
          // Adopting the service's own instance keeps the screen, adapter and service sharing one
          // object; a non-matching list is left alone and repeat mode is not touched.
          if(radio.playlist.matches(servicePlaylist)) {
            radio.playlist = servicePlaylist;
            radio.audioService.refresh();
            radio.audioService.setRepeatMode(RepeatMode.OFF);
            final PlaylistAdapter listAdapter = (PlaylistAdapter)radio.getListAdapter();
            if(listAdapter != null) {
              listAdapter.setPlaylist(servicePlaylist);
            }
          }
        } else {
          radio.audioService.setPlaylist(radio.playlist);
          radio.audioService.refresh();
          radio.audioService.setRepeatMode(RepeatMode.OFF);
        }
        // if there was a pending play-this-playlist request, continue it now
        if(radio.pendingPlaybackSync) {
          // Runs after the playlist is synced, so a deferred play request acts on the reconciled
          // list.
          radio.playThisPlaylist();
          radio.issueSyncRequest();
        }
      }
    }
  }
	
  public void onServiceDisconnected(final ComponentName name) {
    // Called when the connection with the service/server has been lost
  	radio.isServiceBound = false;
  }
}
