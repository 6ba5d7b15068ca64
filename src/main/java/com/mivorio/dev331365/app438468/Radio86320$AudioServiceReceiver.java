/*
 * Turns playback broadcasts from the audio service into updates of the Radio86320 screen: state
 * changes, position ticks, now-playing text and error messages. Each broadcast is ignored unless
 * the activity reports that the service holds the activity's own playlist. The receiver writes
 * straight into the activity's package-level fields (seekBar, seekTimer, timeCurrentView) and
 * calls its helpers such as setTrackTitle and updatePlayPauseButtons. The activity creates and
 * registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio86320$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio86320 activity;

	public Radio86320$AudioServiceReceiver(Radio86320 activityArg) {
		activity = activityArg;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// isPlayingThisPlaylist is false while either the service or the playlist is null, so
		// nothing below runs before both exist.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
				intent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);

				// Enum.valueOf throws if the STATE extra is missing (NullPointerException) or
				// names no PlaybackState constant (IllegalArgumentException).
				switch (PlaybackState.valueOf(stateName)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);
					if (activity.seekTimer != null && activity.timeCurrentView != null) {
						activity.seekTimer.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setTimeText("0:00");

					break;
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					if (activity.seekTimer != null && activity.timeCurrentView != null) {
						activity.seekTimer.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;

				// Paused is the one state that starts the blinking of the time display; Preparing,
				// Playing and Stopped stop it and set the time view visible again.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.seekTimer != null) {
						activity.seekTimer.startBlinking();
					}
					break;

				case Stopped:
					// The activity's onStop nulls seekBar, so it is looked up again here before
					// the reset to 0.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.seekTimer != null && activity.timeCurrentView != null) {
						activity.seekTimer.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}

					// The title is blanked unless it already reads the no_track text, so that
					// placeholder stays on screen after a stop.
					if (activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}

				// After each state change the rows are redrawn.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(action)) {
				// The position extra defaults to 0 and is formatted by TimeFormatter for the time
				// text, whether or not a seek bar exists.
				if (activity.seekBar != null) {
					int pos = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setTimeText(TimeFormatter.format(pos));
				}
				else {
					int pos = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(pos));
				}
			}
			else if ("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");

				// A missing or empty title becomes the no_track text. A non-empty title is blanked
				// when the service is stopped and the screen does not already show no_track, the
				// same rule as the Stopped case.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				}
				else {
					if (activity.audioService != null &&
							activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null &&
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							trackTitle = "";
						}
					}
				}

				activity.setTrackTitle(trackTitle);
			}
			else if ("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev331365.app438468.broadcast.ERROR".equals(action)) {
				String errorMsg = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");

				if (errorMsg != null) {
					activity.setTrackTitle(errorMsg);
				}
			}
		}
	}
}
