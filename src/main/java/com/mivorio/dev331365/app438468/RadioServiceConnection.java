/*
 * On connect, stores the audio service taken from the WeakBinder, refreshes the playback UI, and
 * starts the blinking ticker if this playlist is paused. It then links playlists. A service with
 * no tracks takes the activity's playlist. A service playlist that matches the activity's replaces
 * it in the activity and the adapter, so they share one instance. Repeat is turned off in both
 * cases.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection {
	final Radio86315 activity;

	RadioServiceConnection(Radio86315 mp) {
		activity = mp;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioService = (AudioService) ((WeakBinder) binder).getReference();
		activity.serviceBound = true;
		activity.updatePlaybackUi();
		if (activity.audioService != null) {
			if (activity.isPlayingThisPlaylist()) {
				if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
					activity.progressTicker.startBlinking();
				}
			}
		}
		if (activity.playlist != null && activity.audioService != null) {
			Playlist service_pl = activity.audioService.getPlaylist();
			if (service_pl == null || service_pl.getCount() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				activity.audioService.setRepeatMode(RepeatMode.OFF);
			} else {
				if (activity.playlist.matches(service_pl)) {
					activity.playlist = service_pl;
					activity.audioService.refreshPlaylist();
					activity.audioService.setRepeatMode(RepeatMode.OFF);
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(service_pl);
					}
				}
			}
			// A pending restore plays track 0 and is then cleared, so a later reconnect does not
			// play it again.
			if (activity.needsListRestore) {
				activity.playTrack(0);
				activity.needsListRestore = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
