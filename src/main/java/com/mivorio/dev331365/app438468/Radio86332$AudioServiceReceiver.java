/*
 * Turns playback broadcasts from the audio service into updates of the Radio86332 screen: play and
 * pause buttons, track title, elapsed time text, seek bar and the blinking position indicator.
 * Every action is ignored unless the activity's playlist matches the one the service is playing,
 * so events for another playlist leave this list alone. The activity registers an instance in
 * onStart and unregisters it in onStop. The receiver reads and writes the activity's
 * package-visible fields directly.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio86332$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views and service reference are updated; fixed at construction.
     */
    final Radio86332 activity;

    public Radio86332$AudioServiceReceiver(Radio86332 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while audioService is null, so broadcasts that arrive
        // before the service connection completes are dropped.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name outside PlaybackState and
                // NullPointerException when the STATE extra is missing, so a STATE_CHANGED
                // broadcast must carry a valid state name.
                PlaybackState newState = PlaybackState.valueOf(stateString);
                switch (newState) {
                    // A new track is loading: show the service's now-playing text, switch to the
                    // pause button, stop any paused-state blinking and reset progress and time to
                    // zero.
                    case Preparing: {
                        String label = "";
                        if (activity.audioService != null) {
                            label = activity.audioService.getNowPlayingText();
                            activity.setTrackTitle(label);
                        }
                        activity.updatePlayPauseButtons(true);
                        if ((activity.positionTicker != null) && (activity.timeCurrentView != null)) {
                            activity.positionTicker.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        // onStop clears the seek bar reference, so it is looked up again here
                        // before being reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if ((activity.positionTicker != null) && (activity.timeCurrentView != null)) {
                            activity.positionTicker.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only if it shows something other than the no_track
                        // text, so that placeholder stays on screen.
                        if (activity.statusText != null &&
                              !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    // Paused keeps the last position on screen and makes the time indicator blink;
                    // the other states stop the blinking and set the time view visible again.
                    case Paused: {
                        activity.updatePlayPauseButtons(false);
                        if (activity.positionTicker != null) {
                            activity.positionTicker.startBlinking();
                        }
                        break;
                    }
                    case Playing: {
                        // updatePlaybackUi refreshes the time text and, while the service plays,
                        // schedules the per-second position updater.
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if ((activity.positionTicker != null) && (activity.timeCurrentView != null)) {
                            activity.positionTicker.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
                // Rows are redrawn after every state change so the list reflects the new state of
                // the current track.
                BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The same integer drives the seek bar progress and, through TimeFormatter,
                    // the elapsed-time text; the text is updated even when there is no seek bar.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no_track placeholder; otherwise, when the
                // service is stopped and the title is not already the placeholder, a blank title
                // is shown instead of the new text.
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else if ((activity.audioService != null) &&
                           (activity.audioService.getPlaybackState() == PlaybackState.Stopped)
                           && (activity.statusText != null
                               && !activity.statusText.equals(activity.getString(R.string.no_track)))) {
                    nowPlaying = "";
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev331365.app438468.broadcast.ERROR".equals(action)) {
                // The error message replaces the title; a broadcast without a message leaves the
                // title unchanged.
                String message = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
