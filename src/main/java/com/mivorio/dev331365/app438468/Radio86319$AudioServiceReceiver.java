/*
 * Updates the radio activity's player views from audio service broadcasts. Every broadcast is
 * dropped unless isPlaybackActive reports that the service is on the activity's playlist, so a
 * service busy with another playlist never overwrites this screen. State changes set the play and
 * pause buttons, time blinking, seek bar and title, then redraw the list. Position changes move
 * the seek bar and time text, and now-playing text and error messages replace the track title.
 * Each change goes through the activity's static helpers, which look their views up when first
 * needed.
 */
package com.mivorio.dev331365.app438468;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio86319$AudioServiceReceiver extends BroadcastReceiver {

    final Radio86319 radio;

    /**
     * The activity creates and registers this receiver in onStart and unregisters it in onStop, so
     * broadcasts reach it only between those two calls.
     */
    public Radio86319$AudioServiceReceiver(Radio86319 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String broadcastAction = intent.getAction();
        if (radio.isPlaybackActive()) {
            if ("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(broadcastAction)) {
                String state = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
                intent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name outside PlaybackState, and
                // NullPointerException when the state extra is missing.
                switch (PlaybackState.valueOf(state)) {
                    // Preparing shows the pause button and sets the seek bar and time text to zero
                    // before any position broadcast arrives; the title is taken from the service
                    // when it is bound.
                    case Preparing:
                        if (radio.audioService != null) {
                            Radio86319.setTrackTitleOf(radio, radio.audioService.getNowPlayingText());
                        }
                        Radio86319.updatePlayPauseButtonsOf(radio, true);
                        Radio86319.stopTimeBlink(radio);
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        Radio86319.setTimeTextOf(radio, "0:00");
                        break;
                    // resetProgress also looks the seek bar up again after onStop cleared it. The
                    // title is cleared unless it already shows no_track, so that message stays
                    // visible after a stop.
                    case Stopped:
                        Radio86319.resetProgress(radio);
                        Radio86319.updatePlayPauseButtonsOf(radio, false);
                        Radio86319.stopTimeBlink(radio);
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            Radio86319.setTrackTitleOf(radio, "");
                        }
                        break;
                    // refreshPlaybackUi rereads the position from the service and restarts the
                    // one-second progress updates.
                    case Playing:
                        Radio86319.showsAlbumArt();
                        Radio86319.isRadio();
                        radio.refreshPlaybackUi();
                        Radio86319.updatePlayPauseButtonsOf(radio, true);
                        Radio86319.stopTimeBlink(radio);
                        break;
                    // Paused shows the play button and blinks the time text until a later
                    // Preparing, Stopped or Playing state stops the blink.
                    case Paused:
                        Radio86319.updatePlayPauseButtonsOf(radio, false);
                        Radio86319.startTimeBlink(radio);
                        break;
                    default:
                        break;
                }

                // The list redraws after every state broadcast so rows can show the new state; the
                // cast relies on the list adapter being a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(broadcastAction)) {
                // The seek bar is null after the activity's onStop, and then only the time text
                // changes; a missing position extra counts as 0 and shows as formatTime(0).
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    Radio86319.setTimeTextOf(radio, Radio86319.formatTime(position));
                } else {
                    Radio86319.isRadio();
                    int position = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
                    Radio86319.setTimeTextOf(radio, Radio86319.formatTime(position));
                }
            } else if ("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(broadcastAction)) {
                Radio86319.showsNowPlayingText();
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no_track string, which the Stopped branch
                // then leaves in place.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = radio.getString(R.string.no_track);
                } else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null
                        && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    // after a stop, the cleared status text stays cleared
                    nowPlayingText = "";
                }
                // setTrackTitleOf also stores the text in statusText, which the activity saves
                // across recreation.
                Radio86319.setTrackTitleOf(radio, nowPlayingText);
            } else if ("com.mivorio.dev331365.app438468.broadcast.ERROR".equals(broadcastAction)) {
                String message = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title unchanged.
                if (message != null) {
                    Radio86319.setTrackTitleOf(radio, message);
                }
            }
        }
    }
}
