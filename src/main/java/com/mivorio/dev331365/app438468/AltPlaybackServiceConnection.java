/*
 * Ties Radio86322 to the playback service. On connect it stores the service, refreshes the
 * playback UI and starts the time blink when this playlist is paused. It then reconciles
 * playlists: an absent or empty service playlist is replaced by the activity's, while a matching
 * one is adopted by the activity and its adapter. A pending sync is consumed last by playing track
 * 0.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlaybackServiceConnection implements ServiceConnection {

    AltPlaybackServiceConnection(Radio86322 owner) {
    	radio = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
		radio.audioService = (AudioService) ((WeakBinder) binder).getReference();
		radio.connected = true;
	
	
		radio.updatePlaybackUi();
	
		// The blink starts only when the paused playback belongs to this activity's playlist; a
		// paused different playlist leaves the time view steady.
		if (radio.audioService != null &&
				radio.isPlayingThisPlaylist() &&
				radio.audioService.getState() == PlaybackState.Paused) {
			radio.startTimeBlink();
		}
	
		if (radio.playlist != null && radio.audioService != null) {
		
			//check for the playlist that is playing
			Playlist nowPlaying = radio.audioService.getPlaylist();
			// A null or zero-length service playlist means nothing is loaded, so the activity's
			// own playlist is pushed with repeat off.
			if (nowPlaying == null || nowPlaying.getCount() == 0) {
				//not currently playing - send the current playlist to the service
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			} else if (radio.playlist.matches(nowPlaying)) {
			
				// Taking the service's instance makes the activity and the adapter share the
				// object the service plays from.
				radio.playlist = nowPlaying;
				radio.audioService.refreshPlaylist();
			
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(nowPlaying);
				}
			}

		
			//attempt to apply a pending playlist sync
			if (radio.pendingSync) {
				// The deferred sync runs only once a service and playlist exist; clearing the flag
				// afterwards stops a later reconnect from restarting track 0.
				radio.playTrack(0);
				radio.pendingSync = false;
			}
		}
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
		// Only the flag is cleared here; audioService keeps its last reference, unlike the cache
		// connection, which nulls its field.
		radio.connected = false;
    }

    private final Radio86322 radio;

}
