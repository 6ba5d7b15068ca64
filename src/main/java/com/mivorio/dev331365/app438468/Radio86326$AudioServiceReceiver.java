/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's play and
 * pause buttons, seek bar, elapsed-time text, track title and list. Every broadcast is dropped
 * unless the activity's playlist matches the one the service holds, so playback of another
 * playlist never changes this screen. A state change arrives as a PlaybackState name in a string
 * extra; after the per-state work the list adapter is always told to redraw. Position, now-playing
 * text and error broadcasts write straight into the activity through its package-visible fields
 * and setters, which look up their views lazily when the references are null.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * *
 * <p>
 * Special broadcast receiver for responses from audio service
 * </p>
 * <p>
 * Instances of this receiver process these broadcast messages:
 * <ul>
 * <li>State changed</li>
 * <li>Position changed</li>
 * <li>Now playing text changed</li>
 * <li>Track changed</li>
 * <li>Error</li>
 * </ul>
 * <p>
 * The activity registers it in onStart and unregisters it in onStop.
 */
public class Radio86326$AudioServiceReceiver extends BroadcastReceiver {

    // Main controller class
    final Radio86326         activity;
    
    /**
     * 
     * <p>
     * Create new instance of event handler
     * </p>
     * 
     * @param theActivity
     *            Reference to controlling activity
     */
    public Radio86326$AudioServiceReceiver(Radio86326 theActivity) {
        activity = theActivity;
    }

    @Override
    public void onReceive(Context theContext, Intent theIntent) {
        final Radio86326 theActivity = activity;
        final String theAction = theIntent.getAction();
        
        // Ignore stuff if we're not playing songs
        if (!theActivity.isServicePlayingPlaylist()) {
            return;
        }
        
        // Process the broadcast types here
        if ("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(theAction)) {
              String theStateE = theIntent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
              theIntent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);
             // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
             // constant, and NullPointerException when the STATE extra is missing. Nothing here
             // catches either, so the sender must always include a valid state name.
             final PlaybackState theState =  PlaybackState.valueOf(theStateE);
             switch (theState) {
             case Playing:
                 theActivity.refreshPlaybackUi();
                 theActivity.updatePlayButtons(true);
                 // Blinking is stopped and the time view is then forced VISIBLE, so the elapsed
                 // time stays on screen wherever the blink cycle left it.
                 if (theActivity.progressTicker != null && theActivity.timeCurrentView != null) {
                     theActivity.progressTicker.stopBlinking();
                     theActivity.timeCurrentView.setVisibility(View.VISIBLE);
                 }
                 break;
             case Paused:
                 // In the paused state the play button replaces pause, and the elapsed time blinks
                 // as the paused cue.
                 theActivity.updatePlayButtons(false);
                 if (theActivity.progressTicker != null) {
                     theActivity.progressTicker.startBlinking();
                 }
                 break;
             case Preparing:
                 if (theActivity.audioService != null) {
                     // A track is starting, so the title is taken from the service, and the seek
                     // bar and time are reset to zero before any position broadcast arrives.
                     theActivity.setTrackTitle(theActivity.audioService.getNowPlaying());
                 }
                 theActivity.updatePlayButtons(true);
                 if (theActivity.progressTicker != null && theActivity.timeCurrentView != null) {
                     theActivity.progressTicker.stopBlinking();
                     theActivity.timeCurrentView.setVisibility(View.VISIBLE);
                 }
                 if (theActivity.seekBar != null) {
                     theActivity.seekBar.setProgress(0);
                 }
                 theActivity.setCurrentTimeText("0:00");
                 break;
             case Stopped:
                 if (theActivity.seekBar == null) {
                     // onStop clears seekBar, so it is looked up again here; otherwise the reset
                     // would be skipped after a stop and restart.
                     theActivity.seekBar = (SeekBar) theActivity.findViewById(R.id.seekbar);
                 }
                 if (theActivity.seekBar != null) {
                     theActivity.seekBar.setProgress(0);
                 }
                 theActivity.setCurrentTimeText("0:00");
                 theActivity.updatePlayButtons(false);
                 if (theActivity.progressTicker != null && theActivity.timeCurrentView != null) {
                     theActivity.progressTicker.stopBlinking();
                     theActivity.timeCurrentView.setVisibility(View.VISIBLE);
                 }
                 // The no_track placeholder is left in place, while any real title is blanked once
                 // playback stops.
                 if (theActivity.statusText != null && !theActivity.statusText.equals(theActivity.getString(R.string.no_track))) {
                     theActivity.setTrackTitle("");
                 }
                 break;
             default:
                 break;
             }
             // This runs after every state, including unknown ones, so the list rows can show the
             // new state.
             BaseAdapter theAdapter = (BaseAdapter) theActivity.getListAdapter();
             if (theAdapter != null) {
                 theAdapter.notifyDataSetChanged();
             }
          } else if ("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(theAction)) {
              if (theActivity.seekBar != null) {
                  // A missing extra yields 0. The time text is updated even when there is no seek
                  // bar.
                  int thePosition = theIntent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                  theActivity.seekBar.setProgress(thePosition);
                  theActivity.setCurrentTimeText(TimeFormatter.format(thePosition));
              } else {
                  int thePosition = theIntent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                  theActivity.setCurrentTimeText(TimeFormatter.format(thePosition));
              }
          } else if ("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(theAction)) {
              String theStatus = theIntent.getStringExtra("com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");
              // Missing or empty text is shown as the no_track placeholder. Non-empty text is
              // blanked while the service is stopped and a real title is showing, the same rule
              // the Stopped branch applies.
              if (theStatus == null || theStatus.length() == 0) {
                  theStatus = theActivity.getString(R.string.no_track);
              } else if (theActivity.audioService != null && theActivity.audioService.getPlaybackState() == PlaybackState.Stopped
                      && theActivity.statusText != null && !theActivity.statusText.equals(theActivity.getString(R.string.no_track))) {
                  theStatus = "";
              }
              theActivity.setTrackTitle(theStatus);
          } else if ("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED".equals(theAction)) {
          } else if ("com.mivorio.dev331365.app438468.broadcast.ERROR".equals(theAction)) {
              String theStatus = theIntent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");
              // A null error message leaves the current title as it is.
              if (theStatus != null) {
                  theActivity.setTrackTitle(theStatus);
              }
          }
    }
}
