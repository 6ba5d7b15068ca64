/*
 * On connect, stores the audio service taken from the WeakBinder, refreshes the now-playing UI,
 * and starts the blinking ticker if playback is active but paused. It then links playlists. A
 * service with no tracks takes the activity's playlist. A service playlist that matches the
 * activity's replaces it in the activity and the adapter, so they share one instance. Repeat is
 * turned off in both cases.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamServiceConnection implements ServiceConnection {
	final Radio86316 activity;

	StreamServiceConnection(Radio86316 mp) {
		activity = mp;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioService = (AudioService) ((WeakBinder) binder).getReference();
		activity.serviceBound = true;
		activity.updateNowPlaying();
		if (activity.audioService != null) {
			if (activity.isPlaybackActive()) {
				if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
					activity.progressTicker.startBlinking();
				}
			}
		}
		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist1 = activity.audioService.getPlaylist();
			if (playlist1 == null || playlist1.getCount() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				activity.audioService.setRepeatMode(RepeatMode.OFF);
			} else {
				if (activity.playlist.matches(playlist1)) {
					activity.playlist = playlist1;
					activity.audioService.refreshPlaylist();
					activity.audioService.setRepeatMode(RepeatMode.OFF);
					PlaylistAdapter playlistadapter = (PlaylistAdapter) activity
							.getListAdapter();
					if (playlistadapter != null) {
						playlistadapter.setPlaylist(playlist1);
					}
				}
			}
			// A pending sync plays track 0 and is then cleared, so a later reconnect does not play
			// it again.
			if (activity.pendingSync) {
				activity.playTrackAt(0);
				activity.pendingSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
