package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Invoked when the service that plays the music is connected to. */
final class PlayerServiceConnection implements ServiceConnection {
	/** Reference to the parent activity. */
	final Radio86318 radio;
	
	/** Constructor. */
	PlayerServiceConnection(Radio86318 ma) {
		radio = ma;
	}
	
	/** Invoked when connected to a streaming audio service. */
	public void onServiceConnected(ComponentName className,
								   IBinder rawBinder) {
		// The binder must be a WeakBinder or the cast throws. getReference may give null, which
		// the checks below allow for.
		radio.audioService = (AudioService) ((WeakBinder) rawBinder).getReference();
		radio.serviceBound = true;
		
		// Runs before the null check, so it also runs when the reference is null.
		radio.updatePlaybackUi();
		
		if (radio.audioService != null) {
			if (radio.isPlayingPlaylist()) {
				if (radio.audioService.getState() == PlaybackState.Paused) {
					radio.controlsHider.startBlinking();
				}					
			}
		}
		
		if (radio.playlist != null && radio.audioService != null) {
		
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// An absent or empty service playlist is replaced by this activity's playlist.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
		
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
	
			} else {
				// A service playlist from another source is left alone, and the activity keeps its
				// own.
				if (radio.playlist.hasSameSource(servicePlaylist)) {
					
			    	// Force playlist synchronization:
					radio.playlist = servicePlaylist;
			    	
					radio.audioService.refreshPlaylist();
					radio.audioService.setRepeatMode(RepeatMode.OFF);
	
					// The adapter gets the same object, so the list and the service share one
					// playlist.
					PlaylistAdapter la = (PlaylistAdapter) radio.getListAdapter();
					if (la != null) {
						la.setPlaylist(servicePlaylist);
					}
				}
			}
			
        	// Runs after either branch, as long as the playlist and service are present.
        	if (radio.syncPending) {
        		radio.playTrack(0);
        		radio.syncPending = false;
        	}
		}
	}

	/** Invoked when unexpectedly disconnected from a streaming audio service. */
	public void onServiceDisconnected(ComponentName className) {
		radio.serviceBound = false;
	}
}
