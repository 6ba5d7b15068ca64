/*
 * Runs in the background to reconcile the cache entries of a Radio86320 playlist with external
 * storage and the audio service, then notifies the list adapter on the UI thread if any entry
 * changed. With an audio service it drops stale cached flags, downloads queued items, stops
 * entries no longer playing and sets the playing, streaming or paused state of the current item;
 * without one it only drops stale cached flags. The Boolean from doInBackground decides whether
 * onPostExecute refreshes the list.
 */
package com.mivorio.dev331365.app438468;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache states of the playlist items in line with storage and playback.
 */
final class CacheSyncTaskCopy extends AsyncTask {
    /**
     * Has no constructor, so the creator must set it before execute; doInBackground reads it
     * without a null check.
     */
    Radio86320 radio;

    @Override
    protected final Object doInBackground(Object[] objectArray) {
        // Becomes true on any cache service write below, and drives the adapter refresh.
        boolean hasChange = false;
        // A missing playlist or cache service leaves everything untouched and returns false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Both storage checks are read once, so every item in this run sees the same result.
            boolean storageReady = FileUtils.isExternalStorageReady();
            boolean canWrite = FileUtils.isExternalStorageWritable();

            if (radio.audioService != null) {
                // Check if the playing playlist and item is referenced.
                boolean isPlayingList = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // isPlayingItem is only checked together with isPlayingList, so items of a list
                // the service is not playing never get a playback state.
                AudioItem currentItem = ((isPlayingList) ?
                        radio.audioService.getCurrentItem() :
                        AudioItem.empty());

                int listCount = radio.playlist.size();
                for (int i = 0; i < listCount; i++) {
                    // The task stops between items when cancelled; earlier writes are kept.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String sourceId = item.getSourceId();

                    // Whether this item is the one the service is on.
                    boolean isPlayingItem = item.isSameItem(currentItem);

                    // Only items known to the cache service.
                    if (radio.audioCacheService.contains(sourceId)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(sourceId);
                        // Clear the cached flag unless storage is ready and the item is in use.
                        if (cacheItem.isCached() &&
                                (!storageReady || !radio.isTrackCached(sourceId))) {
                            radio.audioCacheService.setCached(sourceId, false);
                            hasChange = true;
                        }

                        // Ensure queued states are processed.
                        CacheState currentState = cacheItem.getState();
                        // Queued entries start downloading only with writable storage and a
                        // cacheable, non-local item; otherwise they stay QUEUED.
                        if (canWrite && currentState == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getSource().isLocal()) {
                                radio.audioCacheService.download(item.getSourceId(), false, false);
                            }
                        } else if ((currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) &&
                                (!isPlayingList || !isPlayingItem)) {
                            // A PLAYING or STREAMING entry that is not the service's current item
                            // in this list is reset to STOPPED.
                            radio.audioCacheService.setState(sourceId, CacheState.STOPPED);
                            hasChange = true;
                        }
                    }

                    // Setup correct playback state if the active list and item are playing.
                    if (isPlayingList && isPlayingItem) {
                        // This also runs for items unknown to the cache service. For example, a
                        // playing, streaming service sets STREAMING, playing from a file sets
                        // PLAYING, paused sets PAUSED, and any other service state writes nothing.
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setState(sourceId, CacheState.STREAMING);
                                hasChange = true;
                            } else {
                                radio.audioCacheService.setState(sourceId, CacheState.PLAYING);
                                hasChange = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setState(sourceId, CacheState.PAUSED);
                            hasChange = true;
                        }
                    }
                }
            } else {
                // Clear the cached flag unless storage is ready and the item is in use.
                int listCount = radio.playlist.size();
                // Without an audio service there is no current item, so only stale cached flags
                // are cleared.
                for (int i = 0; i < listCount; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    String sourceId = item.getSourceId();
                    // contains comes first, so getItem is only called for known source ids.
                    if (radio.audioCacheService.contains(sourceId) &&
                            radio.audioCacheService.getItem(sourceId).isCached() &&
                            (!storageReady || !radio.isTrackCached(sourceId))) {
                        radio.audioCacheService.setCached(sourceId, false);
                        hasChange = true;
                    }
                }
            }
        }

        return new Boolean(hasChange);
    }

    @Override
    protected final void onPostExecute(Object hasChange) {
        Boolean change = (Boolean) hasChange;
        // A cancelled task leaves the adapter alone; cancellation goes to onCancelled, which does
        // nothing.
        if (!this.isCancelled()) {
            if (change) {
                // The refresh is skipped while no adapter is set.
                BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // Do nothing.
    }
}
