/*
 * Turns playback service broadcasts into updates of the Radio86333 screen's play and pause
 * buttons, seek bar, elapsed time and track title. A broadcast is dropped unless the activity
 * holds the same playlist that the service is playing. A state change adjusts the buttons, the
 * blinking of the time view and the seek bar, then redraws the list so the rows follow the new
 * state. Position, now-playing text and error broadcasts touch only the time or the title. The
 * receiver reads and writes the activity's package-visible fields directly, so those views may be
 * null and are either looked up again or skipped.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio86333$AudioServiceReceiver extends BroadcastReceiver {
    final Radio86333 activity;

    public Radio86333$AudioServiceReceiver(Radio86333 radioActivity) {
        activity = radioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This check comes first, so every action below, errors included, is ignored while a
        // different playlist owns the service.
        if(!activity.isPlayingThisPlaylist()) {
            // broadcasts for other playlists are ignored
        }
        else if("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
            intent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);
            // Enum valueOf throws IllegalArgumentException for a name that is no PlaybackState
            // constant and NullPointerException when the extra is absent, so the sender must
            // supply a valid state name.
            PlaybackState state = PlaybackState.valueOf(stateName);
            switch(state) {
                case Stopped:
                    // The activity's onStop sets seekBar to null, so the bar is fetched from the
                    // layout again before it is reset to zero.
                    if(activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if(activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    activity.updatePlayPauseButtons(false);
                    // Both views must exist; stopping the blink and forcing the time view visible
                    // keeps it from being left hidden halfway through a blink.
                    if(activity.progressTimer != null && activity.timeCurrentView != null) {
                        activity.progressTimer.stopBlinking();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    // The title is blanked only when it shows something other than the no-track
                    // string, so that placeholder stays visible after a stop.
                    if(activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    // updatePlaybackUi refreshes the time and schedules the position updater, then
                    // the buttons switch to the playing layout with pause shown.
                    activity.updatePlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    if(activity.progressTimer != null && activity.timeCurrentView != null) {
                        activity.progressTimer.stopBlinking();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Pausing starts the blink on the time view and leaves the seek bar and elapsed
                // time where they were.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if(activity.progressTimer != null) {
                        activity.progressTimer.startBlinking();
                    }
                    break;
                case Preparing:
                    // While a track is preparing, the title comes straight from the service's
                    // now-playing text, and the seek bar and time restart from zero as they do for
                    // a stop.
                    if(activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    if(activity.progressTimer != null && activity.timeCurrentView != null) {
                        activity.progressTimer.stopBlinking();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if(activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    break;
                default:
                    break;
            }
            // Every state change ends with a list redraw so the rows can show the new playback
            // state; the cast requires the list adapter to be a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(action)) {
            // The position extra defaults to 0. It moves the seek bar only when one is attached,
            // and in both branches it is formatted by TimeFormatter into the time text.
            if(activity.seekBar != null) {
                int val = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(val);
                String timeStr = TimeFormatter.format(val);
                activity.setTimeText(timeStr);
            }
            else {
                int max = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                String maxStr = TimeFormatter.format(max);
                activity.setTimeText(maxStr);
            }
        }
        else if("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlaying = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");
            // A missing or empty now-playing text falls back to the no-track string.
            if(nowPlaying == null || nowPlaying.length() == 0) {
                nowPlaying = activity.getString(R.string.no_track);
            }
            else {
                // When the service is stopped and the title already shows something other than the
                // placeholder, a non-empty text is replaced by an empty title, which matches what
                // the Stopped state does to the title.
                if(activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
            }
            activity.setTrackTitle(nowPlaying);
        }
        else if("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED".equals(action)) {
            // nothing to update for a track change
        }
        else if("com.mivorio.dev331365.app438468.broadcast.ERROR".equals(action)) {
            // The error message replaces the track title; an error broadcast without a message
            // changes nothing.
            String status = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");
            if(status != null) {
                activity.setTrackTitle(status);
            }
        }
    }
}
