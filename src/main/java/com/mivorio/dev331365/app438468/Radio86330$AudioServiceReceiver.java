/*
 * Mirrors playback broadcasts from the audio service onto the Radio86330 activity passed to the
 * constructor. Each broadcast is dropped unless the activity's playlist matches the one the
 * service holds, so a different playlist playing elsewhere never changes this screen.
 * STATE_CHANGED maps the service's state name to the title, the play/pause buttons, time blinking
 * and time text, then tells the list adapter to redraw. POSITION_CHANGED writes the elapsed time,
 * NOW_PLAYING_TEXT_CHANGED replaces the title and ERROR shows its message as the title. The
 * activity registers the receiver in onStart and unregisters it in onStop, so events arrive only
 * while it is started.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for broadcasts from the audio service.
 */
public class Radio86330$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The receiver's instance of the activity.
     */
    final Radio86330 radio;

    /**
     * Creates a new instance of AudioServiceReceiver.
     * 
     * @param r The activity this receiver updates.
     */
    public Radio86330$AudioServiceReceiver(Radio86330 r) {
        super();
        // Set once here. Every handler reads and writes the activity's package-private fields and
        // helpers through this reference.
        radio = r;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while the activity has no service reference or no
        // playlist, so broadcasts received in that window are ignored entirely.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(action)) {
                String ps = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
                intent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException when the extra names no
                // PlaybackState constant, and NullPointerException when the extra is missing, so a
                // valid state name must always be sent.
                PlaybackState state = PlaybackState.valueOf(ps);
                switch (state) {
                    // A new track is starting. The title comes from the service, the pause button
                    // shows, blinking stops and the time resets to 0:00 so the previous track's
                    // time does not linger.
                    case Preparing:
                        if (radio.audioService != null)
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        radio.updatePlayPauseButtons(true);
                        radio.stopTimeBlink();
                        if (radio.seekBar != null)
                            radio.seekBar.setProgress(0);
                        radio.setTimeText("0:00");
                        break;
                    // resetPosition zeroes the seek bar, looking it up first, and the time text.
                    // The title is cleared unless it already shows the no-track placeholder, which
                    // is left as is; a null status text also leaves it untouched.
                    case Stopped:
                        radio.resetPosition();
                        radio.updatePlayPauseButtons(false);
                        radio.stopTimeBlink();
                        if ((radio.statusText != null)
                                && (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    // refreshPlaybackUi rewrites the time from the service position and, while
                    // playing, schedules the position updater. The buttons switch to pause and the
                    // time stops blinking, undoing any Paused blink.
                    case Playing:
                        Radio86330.hasSeekBar();
                        Radio86330.showsElapsedTime();
                        radio.refreshPlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        radio.stopTimeBlink();
                        break;
                    // Paused keeps the last time on screen and makes it blink until another state
                    // calls stopTimeBlink.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        radio.startTimeBlink();
                        break;
                    default:
                        break;
                }

                // update the item in the list
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                // The cast expects the list adapter to be a BaseAdapter. Notifying it redraws the
                // rows, so the current-track row reflects the new state.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(action)) {
                // With a seek bar, both the bar and the time text follow the position; without
                // one, only the text changes. The same SEEK_POSITION extra feeds both and defaults
                // to 0 when absent.
                if (radio.seekBar != null) {
                    int res = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(res);
                    radio.setTimeText(TimeFormatter.formatTime(res));
                } else {
                    Radio86330.showsElapsedTime();
                    int res = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.formatTime(res));
                }
            } else if ("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio86330.showsNowPlayingText();
                String title =
                        intent.getStringExtra("com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");
                // A null or empty text means nothing is playing and is replaced by the no-track
                // string.
                if (title != null && title.length() != 0) {
                    AudioService s = radio.audioService;
                    // With no service reference, the received text is shown unchanged.
                    if (s != null) {
                        // clear the text once playback has stopped and a track title was shown
                        if (s.getState() == PlaybackState.Stopped) {
                            // When the service has stopped and the title shows something other
                            // than the placeholder, the new text is discarded and the title
                            // cleared, matching the Stopped handling above.
                            String ownerText = radio.statusText;
                            if (ownerText != null && !ownerText.equals(radio.getString(R.string.no_track))) {
                                title = "";
                            }
                        }
                    }
                } else
                    title = radio.getString(R.string.no_track);
                // setTrackTitle also updates statusText, which later comparisons against the
                // placeholder read.
                radio.setTrackTitle(title);
            } else if (!"com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev331365.app438468.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch; TRACK_CHANGED broadcasts fall through without
                // effect. A missing message leaves the title as it was.
                String msg = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");
                if (msg != null)
                    radio.setTrackTitle(msg);
            }
        }
    }
}
