/*
 * Turns the audio service's broadcasts into updates of the Radio86334 screen passed to the
 * constructor. onReceive ignores every broadcast unless the activity's playlist is the one the
 * service is playing, then branches on the action. State changes switch the play/pause buttons,
 * reset the seek bar and time text, and start or stop the progress ticker's blinking. Position
 * changes move the seek bar and time text, now-playing text sets the title, and errors show their
 * message in the title. The receiver reads and writes the activity's package-visible fields
 * directly (audioService, seekBar, timeCurrentView, progressTimer, statusText).
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio86334$AudioServiceReceiver extends BroadcastReceiver {

	final Radio86334 activity;

	public Radio86334$AudioServiceReceiver (Radio86334 aActivity) {
		super();
		activity = aActivity;
	}

	@Override
	public void onReceive(Context aContext, Intent anIntent) {
		String action = anIntent.getAction();
		
		// isPlayingThisPlaylist is true only when the service exists, the activity has a playlist
		// and the two lists are sameAs, so broadcasts about another list, or arriving before
		// binding, leave the screen untouched.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(action)) {
		  		String stateName = anIntent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
				anIntent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);
		  		// Enum valueOf throws NullPointerException if the STATE extra is missing and
		  		// IllegalArgumentException if it names no PlaybackState constant.
		  		PlaybackState state = PlaybackState.valueOf(stateName);
		  		switch (state) {
					// A track is being prepared: show its name, show the pause button, stop any
					// blinking and put progress back to zero.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getTrackName());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.progressTimer != null && activity.timeCurrentView != null) {
							activity.progressTimer.stopBlinking();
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
						if (activity.progressTimer != null && activity.timeCurrentView != null) {
							activity.progressTimer.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					// Paused leaves the time text as it is and starts the ticker blinking; the
					// other cases call stopBlinking and then force the time view VISIBLE.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null) {
							activity.progressTimer.startBlinking();
						}
						break;
					case Stopped:
						// onStop clears the cached seek bar, so it is looked up again here before
						// being reset.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null && activity.timeCurrentView != null) {
							activity.progressTimer.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// The title is cleared unless it already shows the no_track text, so a
						// stopped player shows either that text or an empty title.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
				  		break;
					default:
						break;
		  		}
				// Runs after every state change so the list rows are redrawn against the new
				// playback state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(action)) {
				// The same position drives the seek bar, when one is cached, and the formatted
				// time text; a missing extra counts as 0.
				if (activity.seekBar != null) {
					int pos = anIntent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setTimeText(TimeFormatter.format(pos));
				} else {
					int pos = anIntent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(pos));
				}
			} else if ("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = anIntent.getStringExtra("com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to no_track; a real text is replaced by an
				// empty title while the service is stopped and the title isn't already no_track,
				// matching the Stopped case above.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					if (activity.audioService.getState() == PlaybackState.Stopped && 
							activity.statusText != null && 
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						title = "";
					}
				}
				activity.setTrackTitle(title);
			} else if (!"com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev331365.app438468.broadcast.ERROR".equals(action)) {
		  		// Only ERROR broadcasts reach this branch, and a missing message leaves the title
		  		// unchanged; TRACK_CHANGED matches no branch here.
		  		String message = anIntent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");
		  		if (message != null) {
		  			activity.setTrackTitle(message);
		  		}
			}
		}
	}
	
}
