/*
 * Turns the audio service's broadcasts into updates on the Radio86324 screen, but only while the
 * service is playing that screen's playlist; otherwise every broadcast is dropped. A state change
 * adjusts the title, play and pause buttons, elapsed timer and seek bar, then redraws the list. A
 * position change moves the seek bar and elapsed text, a now-playing change sets the title, and an
 * error puts its message in the title slot. All work goes through the activity's package-visible
 * fields and methods.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handler for AudioService broadcast messages
 */
public class Radio86324$AudioServiceReceiver extends BroadcastReceiver {
  /**
   * The screen this receiver updates; set once by the constructor that onStart calls before
   * registering it.
   */
  final Radio86324 activity;

  public Radio86324$AudioServiceReceiver(Radio86324 activity) {
    this.activity = activity;
  }

  /*
   * (non-Javadoc)
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    PlaybackState state;
    String action = intent.getAction();
    String text;
    // Gate on the activity's playlist matching the service's, so broadcasts about another screen's
    // playlist leave this one untouched.
    if (activity.isPlayingThisPlaylist()) {
      if ("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(action)) {
        text = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
        intent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);
        // valueOf throws IllegalArgumentException for a name that is not a PlaybackState constant
        // and NullPointerException when the extra is missing.
        state = PlaybackState.valueOf(text);
        switch (state) {
          // A track about to start: take the title from the service, show the pause button, make
          // the elapsed time steady and reset progress to 0:00.
          case Preparing:
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getTrackTitle());
            }
            activity.updatePlayPauseButtons(true);
            activity.startElapsedTimer();
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setElapsedText("0:00");
            break;
          // Stopped clears the title to "" unless it already shows the no-track text, so that
          // message is left in place.
          case Stopped:
            activity.resetProgress();
            activity.updatePlayPauseButtons(false);
            activity.startElapsedTimer();
            if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
              activity.setTrackTitle("");
            }
            break;
          case Playing:
            activity.updateProgress();
            activity.updatePlayPauseButtons(true);
            activity.startElapsedTimer();
            break;
          // Paused leaves the elapsed time where it is; stopElapsedTimer switches the ticker to
          // blinking.
          case Paused:
            activity.updatePlayPauseButtons(false);
            activity.stopElapsedTimer();
            break;
          default:
            break;
        }
        // Redraw the rows after any state change so each row can reflect the new playback state.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(action)) {
        // The seek bar may be null after onStop; the elapsed text is still updated through
        // setElapsedText, which looks its view up again.
        if (activity.seekBar != null) {
          int position = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          activity.setElapsedText(TimeFormatter.format(position));
        } else {
          int position = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
          activity.setElapsedText(TimeFormatter.format(position));
        }
      } else if ("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        text = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");
        // An empty or missing text falls back to the no-track string, so the title slot never goes
        // blank from this path.
        if (text == null || text.length() == 0) {
          text = activity.getString(R.string.no_track);
        } else {
          // While the service is stopped a non-empty text is blanked, unless the title currently
          // shows the no-track string.
          if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)
              && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
            text = "";
          }
        }
        activity.setTrackTitle(text);
      } else if ("com.mivorio.dev331365.app438468.broadcast.ERROR".equals(action)) {
        text = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");
        // A broadcast without a message keeps the current title.
        if (text != null) {
          activity.setTrackTitle(text);
        }
      }
    }
  }
}
