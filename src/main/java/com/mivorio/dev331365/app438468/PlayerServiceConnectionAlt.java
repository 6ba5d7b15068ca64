package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Invoked when the service that plays the music is connected to. */
final class PlayerServiceConnectionAlt implements ServiceConnection {
	/** Reference to the parent activity. */
	final Radio86319 radio;
	
	/** Constructor. */
	PlayerServiceConnectionAlt(Radio86319 ma) {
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
		radio.refreshPlaybackUi();
		
		if (radio.audioService != null) {
			if (radio.isPlaybackActive()) {
				if (radio.audioService.getState() == PlaybackState.Paused) {
					Radio86319.startTimeBlink(radio);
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
        	if (radio.needsSync) {
        		Radio86319.playFirstTrack(radio);
        		Radio86319.clearNeedsSync(radio);
        	}
		}
	}

	/** Invoked when unexpectedly disconnected from a streaming audio service. */
	public void onServiceDisconnected(ComponentName className) {
		radio.serviceBound = false;
	}
}
