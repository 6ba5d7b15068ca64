/*
 * Links a Radio86334 screen to the playback service. On connect it stores the service, refreshes
 * now-playing, restarts blinking if this playlist is paused, and reconciles the screen's playlist
 * with the service's. On disconnect only the connected flag is cleared.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PlaybackServiceConnection5 implements ServiceConnection
{
	final Radio86334 radio;

	PlaybackServiceConnection5(Radio86334 r)
	{
		radio = r;
	}

	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		radio.audioService = (AudioService) ((WeakBinder) service).getReference();

		radio.serviceConnected = true;


		radio.updateNowPlaying();

		if ((radio.audioService != null) && radio.isPlayingThisPlaylist() && (radio.audioService.getState() == PlaybackState.Paused))
		{
			radio.progressTimer.startBlinking();
		}

		if ((radio.playlist != null) && (radio.audioService != null))
		{
			boolean replace = false;
			Playlist newList = radio.audioService.getPlaylist();

			// A service without a playlist, or with an empty one, takes over this screen's
			// playlist and its mode.
			if ((newList == null) || (newList.size() == 0))
			{
				radio.audioService.setPlaylist(radio.playlist);

				radio.audioService.syncPlaylist();

				radio.audioService.setMode(radio.getPlaylistMode());
			}
			else
			{
				// When the lists match, the service's instance replaces the local one and is
				// handed to the adapter, so the screen and the service share one playlist object.
				replace = radio.playlist.matches(newList);

				if (replace)
				{
					radio.playlist = newList;

					radio.audioService.syncPlaylist();

					radio.audioService.setMode(radio.getPlaylistMode());


					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();

					if (adapter != null)
						adapter.setPlaylist(newList);
				}
			}


			// A pending list restore runs here only after the playlist has been settled.
			if (radio.listRestorePending)
			{
				radio.refreshList(radio.getListView());

			}
		}
	}

	public final void onServiceDisconnected(ComponentName className)
	{
		radio.serviceConnected = false;
	}
}
