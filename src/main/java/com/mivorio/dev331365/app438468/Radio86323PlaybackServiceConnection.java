/*
 * On binding, stores the AudioService, sets serviceBound, refreshes the now-playing display and
 * then reconciles the two playlists. If the service has no playlist, the radio's list is handed
 * over and prepared. If the lists match, the radio and its adapter adopt the service's instance.
 * Both branches set repeat to OFF. Disconnect only clears serviceBound and leaves audioService
 * set.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio86323PlaybackServiceConnection implements ServiceConnection {
        final Radio86323 radio;

        Radio86323PlaybackServiceConnection(Radio86323 radio) {
            this.radio = radio;
        }

        public final void onServiceConnected(ComponentName className, IBinder service) {
            WeakBinder binder = (WeakBinder) service;

            this.radio.audioService = (AudioService) binder.getReference();
            this.radio.serviceBound = true;
            this.radio.updateNowPlaying();

            if (this.radio.audioService != null) {
                if (this.radio.isPlaybackActive() && this.radio.audioService.getState() == PlaybackState.Paused) {
                    Radio86323.stopTicker(this.radio);
                }

                if (this.radio.playlist != null && this.radio.audioService != null) {
                    Playlist serviceList = this.radio.audioService.getPlaylist();

                    if (serviceList == null || serviceList.size() == 0) {
                        this.radio.audioService.setPlaylist(this.radio.playlist);
                        this.radio.audioService.preparePlaylist();
                        this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                    } else if (this.radio.playlist.matches(serviceList)) {
                        this.radio.playlist = serviceList;
                        this.radio.audioService.preparePlaylist();
                        this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                        PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();

                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }

                    // A pending sync restores the list and playback through updateListView, only after
                    // the playlist has been settled above.
                    if (this.radio.needsSync) {
                        this.radio.updateListView(this.radio.getListView());
                        this.radio.needsSync = false;
                    }
                }
            }
        }

        public final void onServiceDisconnected(ComponentName arg0) {
            this.radio.serviceBound = false;
        }
    }
