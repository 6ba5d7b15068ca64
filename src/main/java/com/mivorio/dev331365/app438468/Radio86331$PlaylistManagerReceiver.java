/*
 * Applies the playlist manager's results to the radio list activity. A loaded or expanded playlist
 * is taken from the manager's static current slot, set to repeat off with the activity's playlist
 * mode, synced into the audio service and shown in the list. A failed load triggers an expand
 * instead, and an expand error hides the refresh spinner. Both paths also hand the playlist
 * straight to the service when the service held none or one matching the old list.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86331$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio86331 activity;
	
	public Radio86331$PlaylistManagerReceiver(Radio86331 activity) {			
	    this.activity = activity;
	}	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, because afterwards the comparison
			// would be against the new list. True when the service is bound and either has no
			// playlist yet or holds one matching the list this screen shows.
			boolean serviceHasThisList =
					(activity.audioService != null) &&
							((activity.audioService.getPlaylist() == null) ||
							activity.audioService.getPlaylist().matches(
							activity.playlist));
			Playlist updatedPlaylist;
			RepeatMode mode = RepeatMode.OFF;
			// Read while the old list is still in place, so the mode from the old list, or else
			// from the service, carries over to the loaded one.
			PlaylistMode playlistMode = activity.getPlaylistMode();
		    updatedPlaylist = Radio86331_PlaylistManager.getCurrentPlaylist();
		    if (updatedPlaylist != null) {
		    	activity.playlist = updatedPlaylist;
		    	activity.playlist.setRepeat(mode);
		    	activity.playlist.setMode(playlistMode);
		    	
		    	// syncPlayerPlaylist copies the service's current track and playback state into
		    	// the new list before the adapter shows it.
		    	Radio86331.syncPlayerPlaylist(activity, activity.playlist);
				activity.refreshListAdapter(activity.getListView());
                // Only the load path saves here; the expand request already asks the manager to
                // save after expanding.
                activity.savePlaylist();
				if (serviceHasThisList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshState();                        
				}
		    	activity.updateNowPlaying();
		    	// A reload while paused would otherwise leave a steady time display, so blinking
		    	// is restarted.
		    	if (activity.audioService != null && activity.isServicePlayingPlaylist()
		    			&& activity.audioService.getPlaybackState() == PlaybackState.Paused) {
		    		if (activity.progressTicker != null) {
		    			activity.progressTicker.startBlinking();
		    		}
		    	}
		    }		            	
		} else if ("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved copy the list is rebuilt from resources; the answer comes back
			// as PLAYLIST_EXPANDED or as an ERROR broadcast.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {	                
			// Same rule as in the load branch, also evaluated before the playlist is swapped.
			boolean serviceHasThisList =
					(activity.audioService != null) &&
							((activity.audioService.getPlaylist() == null) ||
							activity.audioService.getPlaylist().matches(
							activity.playlist));
            Playlist updatedPlaylist;
            RepeatMode mode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            updatedPlaylist = Radio86331_PlaylistManager.getCurrentPlaylist();
            if (updatedPlaylist != null) {
            	activity.playlist = updatedPlaylist;
            	activity.playlist.setRepeat(mode);
            	activity.playlist.setMode(playlistMode);
            	
            	Radio86331.syncPlayerPlaylist(activity, activity.playlist);
        		activity.refreshListAdapter(activity.getListView());
        		if (serviceHasThisList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshState(); 
        		}
            }
			// Reached whether or not the manager had a playlist, so the spinner started by
			// expandPlaylist ends on this path.
			activity.hideRefreshProgress();                
		} else if ("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {                		
		} else if ("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.broadcast.ERROR".equals(action)) {                			
			// Only ERROR_EXPANDING changes the UI; a missing or unknown status name is ignored.
			String statusName = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");			
			if (statusName != null) {
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(statusName);
				} catch (IllegalArgumentException e) {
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
