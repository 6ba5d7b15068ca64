/*
 * Turns broadcasts from the audio service into UI updates on the owning Radio86327 activity. Every
 * event is ignored unless the activity's playlist has the same source as the service's playlist,
 * so playback of another playlist never touches this screen. State changes switch the play and
 * pause buttons and the time ticker, then redraw the list. Position, now-playing text and error
 * events write the seek bar, the time text or the title. The activity registers this receiver in
 * onStart and unregisters it in onStop, so it runs only while the activity is started.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * This class listens for track and player state change events
 * so it can update the UI as needed.
 */
public class Radio86327$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor and used for every UI call. The receiver writes some of the
     * activity's package-visible fields directly, such as seekBar and statusText.
     */
    final Radio86327 radio;

    public Radio86327$AudioServiceReceiver(Radio86327 radio) {
        this.radio = radio;
    }

    /**
     * Listens for updates from the AudioService so we can update the UI.
     *
     * @param context The context that was called.
     * @param intent  The event.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingThisPlaylist is false when the service is unbound or has no playlist. In that
        // case the whole broadcast is dropped, including error messages.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
                int type = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant. valueOf
                // throws for anything else, including a missing extra.
                switch (PlaybackState.valueOf(state)) {
                    // A new track is being readied. Its title comes from the service, it is shown
                    // as playing, and the seek bar and time go back to 0:00 so the last track's
                    // position does not remain on screen.
                    case Preparing:
                        if (radio.audioService != null)
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        radio.updatePlayPauseButtons(true);
                        radio.startProgressTicker();
                        if (radio.seekBar != null)
                            radio.seekBar.setProgress(0);
                        radio.setTimeText("0:00");
                        break;

                    // stopProgressTicker makes the time text blink, which marks the paused state.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        radio.stopProgressTicker();
                        break;

                    case Playing:
                        radio.updateNowPlayingUi();
                        radio.updatePlayPauseButtons(true);
                        radio.startProgressTicker();
                        break;

                    // resetPosition zeroes the seek bar and time, and startProgressTicker stops
                    // the blinking. The title is cleared unless it is null or already shows the
                    // no-track string, so a no-track message stays visible.
                    case Stopped:
                        radio.resetPosition();
                        radio.updatePlayPauseButtons(false);
                        radio.startProgressTicker();
                        if (radio.statusText != null &&
                                !radio.statusText.equals(radio.getString(R.string.no_track)))
                            radio.setTrackTitle("");
                        break;

                    default:
                        break;
                }
                // Let the adapter know to update selection state display
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                // Runs after every state change, whatever the state, so each row can redraw its
                // playing or paused marker.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches update the time text. The seek bar moves only when the activity
                // has it; onStop sets it to null. A missing SEEK_POSITION extra reads as 0.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");
                // A null or empty title becomes the no-track string. A real title is blanked while
                // the service is stopped, unless statusText is null or already equals the no-track
                // string. For example, stopped with statusText "Song A" and a new title "Song B"
                // gives "".
                if (title == null || title.length() == 0)
                    title = radio.getString(R.string.no_track);
                else if (radio.audioService != null) {
                    if (radio.audioService.getState() == PlaybackState.Stopped)
                        if (radio.statusText != null &&
                                !radio.statusText.equals(radio.getString(R.string.no_track)))
                            title = "";
                }
                radio.setTrackTitle(title);
            } else if ("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev331365.app438468.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title unchanged.
                if (message != null)
                    radio.setTrackTitle(message);
            }
        }
    }

}
