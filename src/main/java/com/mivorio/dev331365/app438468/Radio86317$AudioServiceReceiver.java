/*
 * Turns AudioService broadcasts into Radio86317's playback buttons, seek bar, elapsed time and
 * title line, reading and writing the activity's package-visible fields directly. Every action is
 * ignored unless the activity's playlist is the one the service is playing. STATE_CHANGED sets
 * buttons, progress, time and blinking by playback state and then redraws the list rows.
 * POSITION_CHANGED moves the seek bar and counter. NOW_PLAYING_TEXT_CHANGED and ERROR set the
 * title line.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio86317$AudioServiceReceiver extends BroadcastReceiver {
    final Radio86317 activity;    
    
    public Radio86317$AudioServiceReceiver(Radio86317 audioActivity)
    {
        super();
        activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while the service is unbound or plays another list, so
        // playback broadcasts from other screens leave this one untouched.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(action)) {
                String playerState = 
                        intent.getStringExtra(
                                "com.mivorio.dev331365.app438468.extra.STATE"
                                ); 
                intent.getIntExtra(
                        "com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 
                        0
                        );
                // valueOf needs the STATE extra to name a PlaybackState constant exactly; a
                // missing extra (null) or an unknown name throws here.
                switch (PlaybackState.valueOf(playerState)) {
                case Preparing:
                {
                    // Show new track title
                    if (activity.audioService != null) {
                        activity.setTrackTitle(
                                activity.audioService.getNowPlayingText());
                    }
                    // Force update of control icons
                    boolean playing = true;
                    // A preparing track is shown as playing: pause visible and play hidden, as
                    // long as the service still plays this list.
                    activity.updatePlayButtons(playing);
                    if (activity.controlsHider != null 
                            && activity.currentTimeView != null) {
                        // Stopping the blink and forcing the counter visible undoes a paused
                        // state, whose blinking may have left the time hidden.
                        activity.controlsHider.stopBlinking();
                        activity.currentTimeView.setVisibility(
                                View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.updateTimeText("0:00");
                    break;
                }
                case Stopped:
                {
                    // Reset progress bar
                    if (activity.seekBar == null) {
                        // The seek bar may not have been looked up yet, so it is fetched before
                        // the reset; a layout without R.id.seekbar leaves it null.
                        activity.seekBar = (SeekBar)activity.findViewById(
                                R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.updateTimeText("0:00");
                    // Update button icons
                    activity.updatePlayButtons(false);
                    if (activity.controlsHider != null 
                            && activity.currentTimeView != null) {
                        activity.controlsHider.stopBlinking();
                        activity.currentTimeView.setVisibility(
                                View.VISIBLE);
                    }
                    // On stop the title is blanked, unless it already shows the no_track
                    // placeholder, which is kept.
                    if (activity.statusText != null 
                            && ! activity.statusText.equals(
                                    activity.getString(
                                    R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                }
                case Playing :
                {
                    // updatePlaybackUi rewrites the elapsed time and, while the service plays,
                    // schedules the once-a-second position update.
                    activity.updatePlaybackUi();
                    // Update button icons
                    activity.updatePlayButtons(true);
                    if (activity.controlsHider != null 
                            && activity.currentTimeView != null) {
                        activity.controlsHider.stopBlinking();
                        activity.currentTimeView.setVisibility(
                                View.VISIBLE);
                    }
                    break;
                }
                case Paused:
                {
                    // Update button icons
                    activity.updatePlayButtons(false);
                    // Blink the elapsed time
                    if (activity.controlsHider != null) {
                        // startBlinking first removes any pending run, so repeated Paused
                        // broadcasts still keep a single blink cycle.
                        activity.controlsHider.startBlinking();
                    }
                    break;
                }
                default:
                    break;
                }
                // After every state change the rows are redrawn, so each is rebuilt against the
                // new playback state.
                BaseAdapter adapter = 
                    (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // SEEK_POSITION is in milliseconds and serves both as seek bar progress and,
                    // formatted, as the counter; a missing extra counts as 0.
                    int ms = 
                            intent.getIntExtra(
                                    "com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 
                                    0);
                    activity.seekBar.setProgress(ms);
                    activity.updateTimeText(
                            TimeFormatter.format(ms));
                } else {
                    // Just update counter
                    int ms = 
                            intent.getIntExtra(
                                    "com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 
                                    0);
                    activity.updateTimeText(
                            TimeFormatter.format(ms));
                }
            } else if ("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = 
                        intent.getStringExtra("com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");
                // An empty or missing text falls back to the no_track string.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    // A new text while the service is stopped blanks the title instead, unless the
                    // title already holds the placeholder, so a stopped player shows no stale
                    // track name.
                    if (activity.audioService != null 
                            && activity.audioService.getPlaybackState() 
                                == PlaybackState.Stopped
                            && activity.statusText != null
                            && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev331365.app438468.broadcast.ERROR".equals(action)) {
                String errorMessage = 
                        intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");
                // Without an ERROR_MESSAGE extra the title is left as it was.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
            
        }

    }
}
