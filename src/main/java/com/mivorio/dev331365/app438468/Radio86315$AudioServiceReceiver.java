/*
 * Turns the player service's broadcasts into updates on the Radio86315 activity's control bar: the
 * seek bar, the elapsed time, the play/pause buttons, the blinking timer and the track title. A
 * broadcast is ignored unless the service is playing the activity's own playlist. The receiver
 * reads and writes fields of the activity passed to its constructor. It must therefore be
 * registered by that activity, as onStart does, and unregistered before the activity's views and
 * service reference go away, as onStop does.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio86315$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views, status text and service reference this receiver updates; set once in
     * the constructor.
     */
    final Radio86315 radio;

    public Radio86315$AudioServiceReceiver(Radio86315 activity) {
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only react to broadcasts while the service is playing this activity's playlist
        String action = intent.getAction();
        if (radio.isPlayingThisPlaylist()) {


            if ("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(action)) {

                String stateExtra = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
                intent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState and NullPointerException when the STATE extra is missing, so the
                // sender must always supply a valid state name.
                PlaybackState state = PlaybackState.valueOf(stateExtra);
                switch (state) {
                    case Stopped:
                        // The Stopped case is the only branch that looks the seek bar up again
                        // after onStop cleared it; the other branches skip the seek bar while it
                        // is null.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setElapsedText("0:00");
                        radio.updatePlayPauseButtons(false);
                        // Stop the pause blink, then make the elapsed time visible. Both steps are
                        // skipped when the elapsed view has not been looked up yet.
                        if (radio.progressTicker != null) {
                            if (radio.elapsedTextView != null) {
                                radio.progressTicker.stopBlinking();
                                radio.elapsedTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Clear the title unless it currently shows the no_track placeholder, so a
                        // stop leaves either an empty title or that placeholder.
                        if (radio.statusText != null) {
                            if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
                                radio.setTrackTitle("");
                            }
                        }
                        break;

                    case Preparing:
                        // Show the service's now-playing text at once and reset progress to 0:00,
                        // because the track being prepared has not started.
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressTicker != null) {
                            if (radio.elapsedTextView != null) {
                                radio.progressTicker.stopBlinking();
                                radio.elapsedTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setElapsedText("0:00");
                        break;

                    case Playing:
                        // updatePlaybackUi reads the position from the service and schedules the
                        // next one-second progress update while playing.
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressTicker != null) {
                            if (radio.elapsedTextView != null) {
                                radio.progressTicker.stopBlinking();
                                radio.elapsedTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTicker != null) {
                            // Pause is shown by blinking the elapsed time, with the Play button
                            // visible instead of Pause.
                            radio.progressTicker.startBlinking();
                        }
                        break;
                    default:
                        break;
                }

                // Redraw the list rows after every state change so any row that shows playback
                // state matches the new state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(action)) {

                // The position comes from SEEK_POSITION, defaulting to 0. The elapsed text is
                // updated even when onStop has cleared the seek bar.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setElapsedText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                    radio.setElapsedText(TimeFormatter.format(position));
                }

            } else if ("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra(
                        "com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");
                // A missing or empty title becomes the no_track placeholder. A non-empty title is
                // blanked while the service is Stopped and the current status is not the
                // placeholder, matching what the Stopped state does: for example, "Song" arriving
                // during Stopped with status "" sets the title to "".
                if (title == null || title.length() == 0) {
                    title = radio.getString(R.string.no_track);
                } else if (radio.audioService != null) {
                    PlaybackState playerState = radio.audioService.getState();
                    if (playerState == PlaybackState.Stopped) {
                        if (radio.statusText != null) {
                            if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
                                title = "";
                            }
                        }
                    }
                }

                radio.setTrackTitle(title);
            } else if ("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes
            } else if ("com.mivorio.dev331365.app438468.broadcast.ERROR".equals(action)) {
                // Only a non-null message replaces the title; a broadcast without the extra leaves
                // the title as it was.
                String msg = intent.getStringExtra(
                        "com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");
                if (msg != null) {
                    radio.setTrackTitle(msg);
                }
            }
        }
    }
}
