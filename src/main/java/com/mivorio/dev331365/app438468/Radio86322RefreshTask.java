/*
 * Runs off the UI thread to bring the cache service's records in line with the radio's playlist
 * and playback, then redraws the list if any record was written. doInBackground walks the playlist
 * once, reading the radio's playlist, cacheService and audioService fields. For each item it
 * checks cached files, starts queued downloads and sets the current item's play state, and it
 * returns whether anything changed. The radio field has to be assigned before execute.
 */
package com.mivorio.dev331365.app438468;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio86322RefreshTask extends AsyncTask<Void, Void, Boolean> {
        Radio86322 radio;

        protected final Boolean doInBackground(Void... params) {
            boolean changed = false;

            // With no playlist or no cache service nothing is reconciled; false is returned and
            // the adapter is left alone.
            if (this.radio.playlist != null && this.radio.cacheService != null) {
                // Both storage checks run once before the loop, so a mount change during the pass
                // is only seen on the next run.
                boolean playable = FileUtils.isExternalStorageReady();
                boolean writeable = FileUtils.isExternalStorageWritable();
                int count;
                int i;
                if (this.radio.audioService != null) {
                    Playlist serviceList = this.radio.audioService.getPlaylist();
                    // active holds only when the service plays this same playlist; otherwise
                    // current is AudioItem.empty(), and every state write below also requires
                    // active.
                    boolean active = this.radio.playlist.isSamePlaylist(serviceList);

                    AudioItem current;

                    if (active) {
                        current = this.radio.audioService.getCurrentItem();
                    } else {
                        current = AudioItem.empty();
                    }

                    count = this.radio.playlist.size();

                    // isCancelled is tested before each item, so cancel(true) stops the loop
                    // between items.
                    for (i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem cacheItem = this.radio.playlist.get(i);

                        if (cacheItem != null) {
                            String mediaId = cacheItem.getMediaId();
                            boolean playing = cacheItem.isSameItem(current);

                            if (this.radio.cacheService.contains(mediaId)) {
                                CacheItem item = this.radio.cacheService.getItem(mediaId);

                                // An available record is made unavailable when storage is not
                                // ready or isCached(mediaId) is false. For example, with storage
                                // unmounted, each available record in the playlist is flipped and
                                // changed becomes true.
                                if (item.isAvailable()) {
                                    boolean inUse = false;

                                    if (playable) {
                                        inUse = this.radio.isCached(mediaId);
                                    }

                                    if (!inUse) {
                                        this.radio.cacheService.setAvailable(mediaId, false);
                                        changed = true;
                                    }
                                }

                                CacheState itemStatus = item.getState();

                                // A download starts only for QUEUED records on writable storage,
                                // and only for items that are downloadable and not live streams;
                                // starting one leaves changed as it is.
                                if (writeable && itemStatus == CacheState.QUEUED) {
                                    if (cacheItem.isDownloadable()) {
                                        if (!cacheItem.getTrackType().isLiveStream()) {
                                            this.radio.cacheService.download(cacheItem.getMediaId(), false,
                                                                             false);
                                        }
                                    }
                                } else if (itemStatus == CacheState.PLAYING ||
                                           itemStatus == CacheState.STREAMING) {
                                    // A PLAYING or STREAMING mark is reset to STOPPED for any item
                                    // that is not the service's current item on this playlist.
                                    if (!active || !playing) {
                                        this.radio.cacheService.setStatus(mediaId,
                                                                          CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // The current item's state then follows the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused, otherwise untouched.
                            // This runs even when the cache service has no record for the id.
                            if (active && playing) {
                                if (this.radio.audioService.isPlaying()) {
                                    if (this.radio.audioService.isStreaming()) {
                                        this.radio.cacheService.setStatus(mediaId,
                                                                          CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        this.radio.cacheService.setStatus(mediaId,
                                                                          CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (this.radio.audioService.isPaused()) {
                                    this.radio.cacheService.setStatus(mediaId, CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no audio service, only the availability pass runs; states and queued
                    // downloads are left for a later pass.
                    count = this.radio.playlist.size();

                    for (i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem cacheItem2 = this.radio.playlist.get(i);

                        if (cacheItem2 != null) {
                            String mediaId2 = cacheItem2.getMediaId();

                            if (this.radio.cacheService.contains(mediaId2)) {
                                CacheItem item2 = this.radio.cacheService.getItem(mediaId2);

                                if (item2.isAvailable()) {
                                    boolean inUse = false;

                                    if (playable) {
                                        inUse = this.radio.isCached(mediaId2);
                                    }

                                    if (!inUse) {
                                        this.radio.cacheService.setAvailable(mediaId2, false);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return new Boolean(changed);
        }

        protected final void onCancelled() {
        }

        protected final void onPostExecute(Boolean dataChanged) {
            // A cancelled task's result is dropped, and the adapter is notified only when a record
            // changed.
            if (!isCancelled() && dataChanged.booleanValue()) {
                BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
