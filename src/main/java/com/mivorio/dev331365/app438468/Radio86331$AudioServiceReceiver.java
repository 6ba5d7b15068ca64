/*
 * Turns the audio service's broadcasts into UI updates on the radio list activity, working on its
 * package-visible fields and helpers directly. A broadcast is dropped unless the service holds a
 * playlist matching the activity's. Otherwise the action picks the branch: state changes drive the
 * play buttons, seek bar, time text and blinking ticker; position changes move the seek bar and
 * time; text changes set the title; errors show their message in the title. The activity creates
 * it with itself as argument in onStart and unregisters it in onStop.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class Radio86331$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views, service reference and helpers every branch updates; fixed at
	 * construction.
	 */
	final Radio86331 activity;
	
	public Radio86331$AudioServiceReceiver(Radio86331 activity) {
	    this.activity = activity;  
	}	
	
	@Override
	public void onReceive(Context context, Intent intent) {					
		String action = intent.getAction();

		// Broadcasts about another playlist, or ones arriving before the service is bound, would
		// overwrite this screen's controls, so they are ignored.
		if (!activity.isServicePlayingPlaylist()) {		        
			return;
	    }

		if ("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(action)) {			
			String stateName = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
			intent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);
			// A missing or unknown state name ends handling early, and the list is not redrawn.
			if (stateName == null) {
				return;
			}
			PlaybackState playbackState;
			try {
				playbackState = PlaybackState.valueOf(stateName);
			} catch (IllegalArgumentException e) {
				return;
			}

            switch (playbackState) {
                // Preparing shows the new track's text, the pause button and zeroed progress; the
                // ticker stops and the time view is made visible again after any blinking.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayButtons(true);
                    if (activity.progressTicker != null && activity.timeCurrentView != null) {
                        activity.progressTicker.stopBlinking();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    break;

                case Stopped:
                    activity.resetProgress();
                    activity.updatePlayButtons(false);
                    if (activity.progressTicker != null && activity.timeCurrentView != null) {
                        activity.progressTicker.stopBlinking();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    // The title is blanked only when it is not already the no-track text, so that
                    // placeholder survives a stop.
                    if (activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                // Paused keeps the last position on screen and lets the ticker blink it.
                case Paused:			
                    activity.updatePlayButtons(false);			    
                    if (activity.progressTicker != null) {
                        activity.progressTicker.startBlinking();
                    }
                    break;

                case Playing:
                    activity.updateNowPlaying();
                    activity.updatePlayButtons(true);
                    if (activity.progressTicker != null && activity.timeCurrentView != null) {
                        activity.progressTicker.stopBlinking();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    break;
		    }		    	
            // After any known state the list is redrawn so rows can reflect the new playback
            // state.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
            	adapter.notifyDataSetChanged();
            }							
		} else if ("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(action)) {			
			// The position extra defaults to 0; it moves the seek bar only when one is cached, and
			// updates the time text in both cases.
			if (activity.seekBar != null) {
			    int newPosition =
			            intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(newPosition);
				activity.setTimeText(TimeFormatter.format(newPosition));
			} else {
				int newPosition =
						intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
				activity.setTimeText(TimeFormatter.format(newPosition));				
			}
		} else if ("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlayingText =
					intent.getStringExtra("com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");
			// Empty text falls back to the no-track string. A real text is blanked when the
			// service is stopped and the title is not already the no-track string, the same rule
			// as the Stopped branch.
			if (nowPlayingText == null || nowPlayingText.length() == 0) {
				nowPlayingText = activity.getString(R.string.no_track);
			} else if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped &&
					activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
				nowPlayingText = "";
			}
			activity.setTrackTitle(nowPlayingText);
		} else if ("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED".equals(action)) {			
		} else if ("com.mivorio.dev331365.app438468.broadcast.ERROR".equals(action)) {
			String errorMessage =
					intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");
			// An error broadcast without a message leaves the title unchanged.
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}	
}
