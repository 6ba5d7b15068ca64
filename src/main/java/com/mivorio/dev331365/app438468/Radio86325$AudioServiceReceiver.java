/*
 * Turns the playback service's broadcasts into UI updates on the Radio86325 activity it is built
 * with; the activity registers it in onStart and unregisters it in onStop. Every broadcast is
 * ignored unless the activity's playlist has the same source as the service's playlist.
 * STATE_CHANGED sets the buttons, progress display and title for each PlaybackState and then
 * redraws the list. POSITION_CHANGED moves the seek bar and elapsed text. NOW_PLAYING_TEXT_CHANGED
 * and ERROR set the title.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio86325$AudioServiceReceiver extends BroadcastReceiver {
	final Radio86325 activity;

	public Radio86325$AudioServiceReceiver(Radio86325 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// isPlaybackActive is true only when the service is bound and plays a playlist from the
		// same source as the activity's, so broadcasts about other playlists change nothing here.
		if (activity.isPlaybackActive()) {
			if ("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
				intent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);

				// valueOf needs the STATE extra to be the exact name of a PlaybackState constant.
				// Any other text throws IllegalArgumentException, and a missing extra throws
				// NullPointerException.
				PlaybackState state = PlaybackState.valueOf(stateText);

				switch (state) {
					// Preparing shows the pause button and resets the seek bar to 0 and the time
					// to 0:00. It takes the title from the service only when one is bound.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						activity.updatePlayPauseVisibility(true);
						activity.startProgress();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						// Always clear the text when we start preparing
						activity.setElapsedText("0:00");
						break;

					case Playing:
						activity.refreshPlaybackUi();
						activity.updatePlayPauseVisibility(true);
						activity.startProgress();
						break;

					case Paused:
						activity.updatePlayPauseVisibility(false);
						activity.stopProgress();
						break;

					// Stopped resets the seek bar and time and shows play. It blanks the title
					// unless the title is already the no_track string.
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseVisibility(false);
						activity.startProgress();
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;

					default:
						break;
				}

				// Notify adapter so play icon is changed
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

				// The list adapter is absent until the first playlist is bound, hence the null
				// check.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(action)) {
				// onStop nulls the seek bar and only resetSeekBar looks it up again, so it can be
				// missing here. The elapsed text is updated either way from SEEK_POSITION, which
				// defaults to 0.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setElapsedText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
					activity.setElapsedText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Display the current text
				String statusText = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");

				// A null or empty text falls back to the no_track string. A real text is blanked
				// while the service is Stopped, unless the title already shows no_track.
				if (statusText == null || statusText.length() == 0) {
					statusText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						PlaybackState state = activity.audioService.getState();

						if (state == PlaybackState.Stopped) {
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								statusText = "";
							}
						}
					}
				}

				activity.setTrackTitle(statusText);
			} else if (!"com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev331365.app438468.broadcast.ERROR".equals(action)) {
				// TRACK_CHANGED is registered but matches no branch. ERROR replaces the title only
				// when an ERROR_MESSAGE extra is present.
				String statusText = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");

				if (statusText != null) {
					activity.setTrackTitle(statusText);
				}
			}
		}
	}
}
