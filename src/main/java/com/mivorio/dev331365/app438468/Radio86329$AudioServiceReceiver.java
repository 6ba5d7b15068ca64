/*
 * Keeps Radio86329's controls in step with the audio service, and drops every broadcast unless the
 * activity's playlist is the one the service holds. State changes drive the play/pause buttons,
 * the blinking of the elapsed time and the seek bar. Position, now-playing text and error
 * broadcasts update the time and title text through the activity's setters.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives state, position, now playing text and error broadcasts from the AudioService.
 *
 * @see AudioService
 */
public class Radio86329$AudioServiceReceiver extends BroadcastReceiver
{
    final Radio86329 activity;

    public Radio86329$AudioServiceReceiver(Radio86329 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        String action = intent.getAction();

        // isPlayingPlaylist is checked first, so broadcasts about another playlist, or broadcasts
        // arriving while audioService is null, change nothing here.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(action)) {
                // Audio service state changed, get state and update UI accordingly
                String stateString = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
                int typeOrdinal = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);
                // A missing or unknown state name returns early, which also skips the adapter
                // refresh at the end of this branch.
                if (stateString == null) {
                    return;
                }
                PlaybackState state;
                try {
                    state = PlaybackState.valueOf(stateString);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (state) {
                    // Preparing takes the title from the service, shows the pause button, stops
                    // the time from blinking and shows it, and puts the position back to 0:00.
                    case Preparing: {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        Radio86329.startProgressTicker(activity);

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    }

                    // Playing re-reads the title, time and buttons through refreshPlaybackUi,
                    // which also restarts the one-second progress updates while the service plays.
                    case Playing: {
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        Radio86329.startProgressTicker(activity);
                        break;
                    }

                    // Paused makes the elapsed time blink, through stopProgressTicker.
                    case Paused: {
                        activity.updatePlayPauseButtons(false);
                        Radio86329.stopProgressTicker(activity);
                        break;
                    }

                    // Stopped resets the position to 0:00 and ends the blinking. The title is
                    // cleared unless it already reads the no_track string.
                    case Stopped: {
                        Radio86329.resetSeekBar(activity);
                        activity.updatePlayPauseButtons(false);
                        Radio86329.startProgressTicker(activity);

                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }

                    default: {
                        break;
                    }
                }
                // Notify adapters so track title etc. is updated
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                // Reached for every state that parsed, including those that fall to default, so
                // the list rows are redrawn after each state broadcast.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches show the position as text, and only the seek bar branch also moves
                // the bar. A missing extra counts as position 0, which shows as 0:00.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra(
                        "com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no_track string. Other text becomes an empty
                // title while the service reports Stopped and the title is not no_track. For
                // example, "Song" arriving while stopped, with the title reading "Song", leaves
                // the title blank.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    // Clear the text once playback has stopped
                    if (activity.audioService != null &&
                            activity.audioService.getState() == PlaybackState.Stopped &&
                            activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev331365.app438468.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED above is matched but changes nothing. An error message, when
                // present, replaces the track title, and a missing extra leaves the title as it
                // was.
                String messageType = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");
                if (messageType != null) {
                    activity.setTrackTitle(messageType);
                }
            }
        }
    }
}
