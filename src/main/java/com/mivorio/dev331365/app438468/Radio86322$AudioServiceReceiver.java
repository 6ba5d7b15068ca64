/*
 * Turns broadcasts from the audio playback service into updates of the radio list screen, but only
 * while the activity's playlist is the one the service holds. The action string picks the branch.
 * State changes set the track title, play and pause buttons, time blinking and seek bar, then
 * redraw the list rows. Position changes move the seek bar and time text, now-playing text changes
 * set the title, and errors show their message as the title. The receiver writes straight into
 * fields and methods of the activity given to its constructor; the activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio86322$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose controls this receiver updates; it is set once by the constructor.
     */
    final Radio86322 activity;

    public Radio86322$AudioServiceReceiver(Radio86322 radio86322) {
        this.activity = radio86322;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts about another playlist are ignored, so this screen only mirrors playback of
        // its own list; isPlayingThisPlaylist is also false while the service is unbound.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(action)) {
                // State changed
                String state = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);
                // valueOf throws for an unknown name and for a missing STATE extra, so the sender
                // has to supply a valid PlaybackState name.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                switch (playbackState) {
                    case Preparing:
                        if (activity.audioService != null) {
                            // The service may already know the text of the track it is preparing,
                            // so the title is shown before playback starts.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // Preparing counts as playing for the buttons, so pause is shown while the
                        // track is being prepared and the time restarts at 0:00.
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;

                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        // The title is cleared on stop unless it currently shows the no-track
                        // text, which stays; a null statusText leaves the title untouched.
                        if (activity.statusText != null && !activity.statusText.
                                equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // updatePlaybackUi refreshes title and time and posts the progress
                        // runnable while the service reports it is playing.
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // The blinking time marks a paused position until Playing, Preparing or
                        // Stopped stops it.
                        activity.startTimeBlink();
                        break;

                    default:
                        // For now, do nothing
                        break;
                }

                // List rows are redrawn after every state change; the cast requires the list
                // adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(action)) {
                // Track position changed
                if (activity.seekBar != null) {
                    // A missing position extra defaults to 0; the seek bar and the time text both
                    // take the same value.
                    int pos = intent.getIntExtra(
                            "com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setTimeText(TimeFormatter.format(pos));
                } else {
                    // Without a seek bar, for example after onStop cleared it, only the time text
                    // follows the position.
                    int pos = intent.getIntExtra(
                            "com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no-track string.
                if (message == null || message.length() == 0) {
                    message = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped) {
                    // While the service is stopped a new text is blanked, unless the title already
                    // shows the no-track string, in which case the incoming text is shown.
                    if (activity.statusText != null && !activity.statusText.
                            equals(activity.getString(R.string.no_track))) {
                        message = "";
                    }
                }
                activity.setTrackTitle(message);
            } else if ("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changed
            } else if ("com.mivorio.dev331365.app438468.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title as it is.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
