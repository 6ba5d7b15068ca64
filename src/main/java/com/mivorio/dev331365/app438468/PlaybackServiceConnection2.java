package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, this stores the service and resumes a paused session on this playlist. It then makes
 * the activity and the service share one playlist object.
 */
final class PlaybackServiceConnection2 implements ServiceConnection {
	final Radio86326 radio;
	
	PlaybackServiceConnection2(Radio86326 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioService = ((WeakBinder<AudioService>)binder).getReference();
		radio.serviceBound = true;

		radio.refreshPlaybackUi();
		
		// Resume playback if the service is paused on this playlist
		if (radio.audioService != null) {
			// Resume only when the service is paused on this same playlist.
			if (radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
				radio.progressTicker.startBlinking();
			}
		}
		// Consolidation and the pending reload need both sides and are skipped otherwise.
		if (radio.playlist == null || radio.audioService == null)
			return;

		// Consolidate playlist
		Playlist serviceList = radio.audioService.getPlaylist();
		// An empty service list counts as none, so it is replaced by ours.
		if (serviceList == null || serviceList.getItemCount() == 0) {
			// Service doesn't have its own playlist yet: give it ours
			radio.audioService.setPlaylist(radio.playlist);
			radio.audioService.refreshPlaylist();
			radio.audioService.setRepeatMode(RepeatMode.OFF);
		}
		else if (radio.playlist.matches(serviceList)) {
			// Use the service playlist object locally
			radio.playlist = serviceList;
			// From here both sides share one object, and the adapter is switched below to match.
			radio.audioService.refreshPlaylist();
			radio.audioService.setRepeatMode(RepeatMode.OFF);

			// Update the list adapter so it uses the service playlist object for the items
			PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
			if (adapter != null)
				adapter.setPlaylist(serviceList);
		}

		// Reload playlist or cache data if requested
		if (radio.reloadPending) {
			// Runs last so the reload acts on the consolidated playlist.
			radio.refreshListView(radio.getListView());
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
