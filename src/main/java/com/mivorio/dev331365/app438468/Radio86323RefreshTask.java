/*
 * Background pass that reconciles the cache service's records with the radio's playlist and the
 * playback service, then refreshes the list if anything was rewritten. It reads the radio's
 * playlist, audioCacheService and audioService fields. For each item it demotes records with no
 * download, starts queued downloads and sets the current item's state. The radio field must be set
 * before execute.
 */
package com.mivorio.dev331365.app438468;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio86323RefreshTask extends AsyncTask<Void, Void, Boolean> {
        Radio86323 radio;

        protected Boolean doInBackground(final Void... params) {
            boolean changed = false;

            // Missing playlist or cache service means no work: false is returned and onPostExecute
            // skips the adapter.
            if (this.radio.playlist != null && this.radio.audioCacheService != null) {
                // Storage readiness is sampled once before the loop; readable storage gates the
                // isDownloaded check and writable storage gates new downloads.
                boolean playable = FileUtils.isExternalStorageReady();
                boolean writable = FileUtils.isExternalStorageWritable();

                if (this.radio.audioService != null) {
                    final Playlist serviceList = this.radio.audioService.getPlaylist();
                    // active is true only when the service holds this same playlist; otherwise
                    // current is AudioItem.empty(), and every later state write also needs active.
                    final boolean active = this.radio.playlist.isSamePlaylist(serviceList);
                    AudioItem current;

                    if (active) {
                        current = this.radio.audioService.getCurrentItem();
                    } else {
                        current = AudioItem.empty();
                    }

                    final int localCount = this.radio.playlist.size();

                    // The loop stops at the next item after cancel(true); AsyncTask then calls
                    // onCancelled instead of onPostExecute.
                    for (int index = 0; index < localCount && !isCancelled(); ++index) {
                        final AudioItem cacheItem = this.radio.playlist.get(index);

                        if (cacheItem != null) {
                            final String mediaId = cacheItem.getMediaId();
                            final boolean playing = cacheItem.isSameItem(current);

                            if (this.radio.audioCacheService.contains(mediaId)) {
                                final CacheItem item = this.radio.audioCacheService.getItem(mediaId);
                                boolean inUse;

                                // An available record is demoted when storage is not ready or
                                // isDownloaded(mediaId) is false. For example, ready storage with
                                // the file missing gives inUse false, so setAvailable(mediaId,
                                // false) runs and changed becomes true.
                                if (item.isAvailable()) {
                                    inUse = false;

                                    if (playable) {
                                        inUse = this.radio.isDownloaded(mediaId);
                                    }

                                    if (!inUse) {
                                        this.radio.audioCacheService.setAvailable(mediaId,
                                                false);
                                        changed = true;
                                    }
                                }

                                final CacheState itemStatus = item.getState();

                                // Downloads start only for QUEUED records on writable storage, and
                                // only for downloadable items that are not live streams; this does
                                // not set changed.
                                if (writable && itemStatus == CacheState.QUEUED) {
                                    if (cacheItem.isDownloadable()) {
                                        if (!cacheItem.getTrackType().isLiveStream()) {
                                            this.radio.audioCacheService.download(
                                                    cacheItem.getMediaId(), false, false);
                                        }
                                    }
                                } else {
                                    if (itemStatus == CacheState.PLAYING || itemStatus == CacheState.STREAMING) {
                                        // A PLAYING or STREAMING state on an item other than the
                                        // service's current one, or while the service holds
                                        // another list, becomes STOPPED.
                                        if (!active || !playing) {
                                            this.radio.audioCacheService.setStatus(mediaId,
                                                    CacheState.STOPPED);
                                            changed = true;
                                        }
                                    }
                                }
                            }

                            // The current item's state mirrors the service: STREAMING, PLAYING or
                            // PAUSED, or left as is in other service states. This is written even
                            // if contains(mediaId) was false.
                            if (active && playing) {
                                if (this.radio.audioService.isPlaying()) {
                                    if (this.radio.audioService.isStreaming()) {
                                        this.radio.audioCacheService.setStatus(mediaId,
                                                CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        this.radio.audioCacheService.setStatus(mediaId,
                                                CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (this.radio.audioService.isPaused()) {
                                    this.radio.audioCacheService.setStatus(mediaId,
                                            CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound audio service, only the availability pass runs.
                    final int localCount = this.radio.playlist.size();

                    for (int index = 0; index < localCount && !isCancelled(); ++index) {
                        final AudioItem cacheItem = this.radio.playlist.get(index);

                        if (cacheItem != null) {
                            final String mediaId = cacheItem.getMediaId();

                            if (this.radio.audioCacheService.contains(mediaId)) {
                                final CacheItem item = this.radio.audioCacheService.getItem(mediaId);
                                boolean inUse;

                                if (item.isAvailable()) {
                                    inUse = false;

                                    if (playable) {
                                        inUse = this.radio.isDownloaded(mediaId);
                                    }

                                    if (!inUse) {
                                        this.radio.audioCacheService.setAvailable(mediaId,
                                                false);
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

        protected void onCancelled() {
        }

        protected void onPostExecute(final Boolean dataChanged) {
            // The adapter is notified only when the task was not cancelled and some record
            // changed; a missing adapter is skipped.
            if (!isCancelled() && dataChanged) {
                final BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
