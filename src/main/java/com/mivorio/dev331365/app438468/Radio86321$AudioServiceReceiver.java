/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's seek bar,
 * elapsed-time label, play and pause buttons and title line. Every broadcast is ignored unless
 * isPlayingPlaylist reports that the service holds the activity's playlist. State changes reset or
 * resume the controls and then redraw the list rows, position changes move the seek bar and time
 * label, and now-playing text or error messages replace the title. The receiver writes straight
 * into fields that the activity's own methods also use, such as seekBar, uiTicker and statusText.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio86321$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields are updated; set once by the constructor.
     */
    final Radio86321 activity;

    public Radio86321$AudioServiceReceiver(Radio86321 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts for another playlist, or ones that arrive while no service is assigned, leave
        // the screen untouched, because isPlayingPlaylist needs both a service and a matching
        // playlist.
        if(activity.isPlayingPlaylist()) {
            if("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant;
                // Enum.valueOf throws for any other string, including a missing extra.
                switch(PlaybackState.valueOf(state)) {
                    case Stopped: {
                        // The seek bar is looked up again here because onStop clears the field; if
                        // the layout has no seek bar, the progress reset is skipped.
                        if(activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(com.mivorio.dev331365.app438468.R.id.seekbar);
                        }
                        if(activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        activity.updatePlayPauseButtons(false);
                        // Blinking from an earlier pause is stopped, and the label is then set
                        // visible explicitly, so the stopped screen always shows 0:00.
                        if(activity.uiTicker != null && activity.timeCurrentView != null) {
                            activity.uiTicker.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it shows something other than the
                        // no-track placeholder, so that placeholder survives a stop; a null
                        // statusText also leaves the title alone.
                        String statusTxt = activity.statusText;
                        if(statusTxt != null && !statusTxt.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Preparing: {
                        // While preparing, the title comes from the service's now-playing text and
                        // the buttons already show the playing layout.
                        if(activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if(activity.uiTicker != null && activity.timeCurrentView != null) {
                            activity.uiTicker.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if(activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    }
                    case Playing: {
                        // updateNowPlaying refreshes the title and time and posts the one-second
                        // tick while the service is playing.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if(activity.uiTicker != null && activity.timeCurrentView != null) {
                            activity.uiTicker.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case Paused: {
                        // A pause changes only the buttons and starts the blink; the seek position
                        // and time label keep their last values.
                        activity.updatePlayPauseButtons(false);
                        ProgressTicker ticker = activity.uiTicker;
                        if(ticker != null) {
                            activity.uiTicker.startBlinking();
                        }
                        break;
                    }
                }
                // After any state change the list rows are rebuilt from the adapter so they
                // reflect the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(action)) {
                // The same SEEK_POSITION value drives both the bar and TimeFormatter; a missing
                // extra reads as 0 and shows the start of the track.
                if(activity.seekBar != null) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);
                    activity.setTimeCurrent(TimeFormatter.format(seekPos));
                }
                else {
                    // Without a seek bar only the time label moves.
                    int seekPos = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                    activity.setTimeCurrent(TimeFormatter.format(seekPos));
                }
            }
            else if("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no-track string.
                if(trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = activity.getString(R.string.no_track);
                }
                else {
                    // A non-empty text is blanked while the service is stopped, unless the title
                    // currently holds the no-track placeholder or nothing, which matches the
                    // Stopped branch above.
                    if(activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped) {
                        String statusTxt = activity.statusText;
                        if(statusTxt != null && !statusTxt.equals(activity.getString(R.string.no_track))) {
                            trackTitle = "";
                        }
                    }
                }
                activity.setTrackTitle(trackTitle);
            }
            else if("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED".equals(action)) {
                // TRACK_CHANGED is registered for, but it is consumed here without changing any
                // view.
                return;
            }
            else if("com.mivorio.dev331365.app438468.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");
                // A null message leaves the current title in place.
                if(message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
