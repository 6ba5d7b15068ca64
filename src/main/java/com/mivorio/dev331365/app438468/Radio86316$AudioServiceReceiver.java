/*
 * Turns playback broadcasts from the audio service into updates of the activity's play and pause
 * buttons, title, elapsed time and seek bar. Every broadcast is ignored unless the service is
 * playing the same list as the activity. A state change arrives as a string extra that is parsed
 * into a PlaybackState. Position changes drive the seek bar and elapsed text, now-playing text
 * sets the title, and an error shows its message as the title. The receiver reads and writes the
 * activity's package-visible fields directly, so those fields must stay visible to it.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio86316$AudioServiceReceiver extends BroadcastReceiver
{
  final Radio86316 activity;

  /**
   * Keeps the activity it updates; onStart creates one with the activity and registers it.
   */
  public Radio86316$AudioServiceReceiver(Radio86316 activity)
  {
    this.activity = activity;
  }

  public void onReceive(final Context context, Intent intent)
  {
    String action = intent.getAction();

    // Drops broadcasts while the service is unbound or playing a different list, so that playback
    // does not change this screen's controls.
    if (activity.isPlaybackActive()) {
      if ("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(action)) {
        String sourceState = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
        intent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);
        // A missing state, or a name that is not a PlaybackState constant, ends handling here, so
        // the list adapter is not refreshed either.
        if (sourceState == null) {
          return;
        }
        PlaybackState newState;
        try {
          newState = PlaybackState.valueOf(sourceState);
        } catch (IllegalArgumentException ex) {
          return;
        }

        switch (newState) {
        case Playing:
          activity.updateNowPlaying();
          activity.updatePlayPauseButtons(true);
          // Blinking ends and the time view is shown again; both fields are checked because either
          // can be null.
          if ((activity.progressTicker != null) && (activity.timeView != null)) {
            activity.progressTicker.stopBlinking();
            activity.timeView.setVisibility(View.VISIBLE);
          }
          break;

        // Paused keeps the current position and title and only switches the buttons and starts the
        // elapsed-time blink.
        case Paused:
          activity.updatePlayPauseButtons(false);
          if (activity.progressTicker != null) {
            activity.progressTicker.startBlinking();
          }
          break;

        // Preparing takes the title from the service and resets the position display to the start
        // before the track plays.
        case Preparing:
          if (activity.audioService != null) {
            activity.setTrackTitle(activity.audioService.getCurrentTitle());
          }
          activity.updatePlayPauseButtons(true);
          if ((activity.progressTicker != null) && (activity.timeView != null)) {
            activity.progressTicker.stopBlinking();
            activity.timeView.setVisibility(View.VISIBLE);
          }
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setElapsedText("0:00");
          break;

        case Stopped:
          // The seek bar is looked up again because onStop nulls it; this is the only case in the
          // receiver that looks it up again.
          if (activity.seekBar == null) {
            activity.seekBar = ((SeekBar)activity.findViewById(R.id.seekbar));
          }
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setElapsedText("0:00");
          activity.updatePlayPauseButtons(false);
          if ((activity.progressTicker != null) && (activity.timeView != null)) {
            activity.progressTicker.stopBlinking();
            activity.timeView.setVisibility(View.VISIBLE);
          }
          // The title is cleared only when it holds something other than the no-track text, so
          // that placeholder survives a stop.
          if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
            activity.setTrackTitle("");
          }
          break;
        }

        // After any parsed state the list rows are redrawn so they reflect the new playback state.
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      } else if ("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(action)) {
        // Both branches update the elapsed text; only the seek bar update needs the view. The
        // position extra defaults to 0 when absent.
        if (activity.seekBar != null) {
          int newPosition = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);

          activity.seekBar.setProgress(newPosition);
          activity.setElapsedText(TimeFormatter.format(newPosition));
        } else {
          int newPosition = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
          activity.setElapsedText(TimeFormatter.format(newPosition));
        }
      }
      else if ("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlayingText = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");

        // Empty or missing text falls back to the no-track string. Otherwise, while the service is
        // stopped and the title shows something other than that string, the title is blanked
        // instead of taking the new text.
        if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
          nowPlayingText = activity.getString(R.string.no_track);
        } else if ((activity.audioService != null) && (activity.audioService.getPlaybackState() == PlaybackState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
          nowPlayingText = "";
        }
        activity.setTrackTitle(nowPlayingText);
      } else if (!"com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED".equals(action)) {
        if ("com.mivorio.dev331365.app438468.broadcast.ERROR".equals(action)) {
          String errorMessage = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");

          if (errorMessage != null)
            activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
