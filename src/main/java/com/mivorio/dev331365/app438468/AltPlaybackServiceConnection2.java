/*
 * Binds Radio86331 to the playback service and reconciles the two playlists. An empty or missing
 * service playlist is seeded from the activity. A matching one replaces the activity's copy and
 * the adapter's. Repeat is forced off in both cases. On disconnect only the bound flag is cleared,
 * and audioService keeps its last value.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlaybackServiceConnection2 implements ServiceConnection {
	
	final Radio86331 activity;
	
	AltPlaybackServiceConnection2 (Radio86331 that) {
		
		this.activity = that;
	}
	
	@Override
	public void onServiceConnected (ComponentName name, IBinder service) {
		
		activity.audioService = (AudioService) ((WeakBinder) service).getReference ();
		activity.serviceBound = true;
		
		activity.updateNowPlaying();
		// Blinking starts only when the service is paused while it plays this activity's playlist.
		if (activity.audioService != null && activity.isServicePlayingPlaylist () &&
			activity.audioService.getPlaybackState () == PlaybackState.Paused) {
			
			activity.progressTicker.startBlinking();
		}
		
		if (activity.playlist != null && activity.audioService != null) {
			
			Playlist servicePlaylist = activity.audioService.getPlaylist ();
			if (servicePlaylist == null || servicePlaylist.size () == 0) {
				activity.audioService.setPlaylist (activity.playlist);
				activity.audioService.refreshPlaylist();
				
				activity.audioService.setRepeatMode (RepeatMode.OFF);
			} else {
				// On a match the activity adopts the service's object, so both sides share one
				// playlist instance. A playlist that does not match is left alone.
				if (activity.playlist.matches(servicePlaylist)) {
					activity.playlist = servicePlaylist;
					
					activity.audioService.refreshPlaylist();
					
					activity.audioService.setRepeatMode (RepeatMode.OFF);
					
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter ();
					if (adapter != null) {
						adapter.setPlaylist (servicePlaylist);
					}
				}
			}
			
			
			// The list adapter is rebuilt only when playlistReloadPending is set, and only after
			// the playlists have been reconciled above.
			if (activity.playlistReloadPending) {
				activity.refreshListAdapter(activity.getListView());
			}
		}
	}
	
	@Override
	public void onServiceDisconnected (ComponentName name) {
		
		activity.serviceBound = false;	
	}
}
