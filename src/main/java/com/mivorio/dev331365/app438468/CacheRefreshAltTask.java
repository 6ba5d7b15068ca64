/*
 * Reconciles, on a background thread, the cache state of each item in the activity's playlist with
 * the audio cache service and, when bound, the player service. Then, on the UI thread, it asks the
 * list adapter to redraw if anything changed. The playlist and both services are read from the
 * Radio86329 held in radio. Cancellation is checked before each item, and a cancelled run never
 * refreshes the adapter.
 */
package com.mivorio.dev331365.app438468;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshAltTask extends AsyncTask<Object, Object, Object> {
    /**
     * No constructor sets this, so it must be assigned before execute.
     */
    Radio86329 radio;

    @Override
    protected Object doInBackground(Object[] args) {
        boolean changed = false;
        // Without both the playlist and the cache service nothing can be reconciled, so false is
        // returned and the adapter is left alone.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService service = radio.audioCacheService;
            }
            return changed;
        }

        // Storage state is read once per run: readiness gates the availability check, and
        // writability gates queued downloads.
        boolean hasExternalStorage = FileUtils.isExternalStorageReady();
        boolean canExternalStorage = FileUtils.isExternalStorageWritable();
        // Update status for all items in current selected playlist
        if (radio.audioService != null) {
            boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
            // When the service holds another playlist, the empty item is used so that no entry
            // matches as current.
            AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.getEmpty();
            int size = radio.playlist.size();
            for (int i = 0; i < size; ++i) {
                if (isCancelled()) {
                    break;
                }

                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                String key = item.getKey();
                boolean matches = item.matches(currentItem);
                if (radio.audioCacheService.contains(key)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(key);
                    if (cacheItem.isDone()) {
                        // A finished entry is marked unavailable when storage is not ready or
                        // Radio86329.isItemBusy is false for its key.
                        if ((!hasExternalStorage) || (!Radio86329.isItemBusy(radio, key))) {
                            radio.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }

                    CacheState cacheState = cacheItem.getState();
                    // Queued entries download only if storage is writable and the item is
                    // cacheable and not local. Otherwise a PLAYING or STREAMING entry is reset to
                    // STOPPED unless it is the service's current item in this playlist.
                    if (canExternalStorage && cacheState == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getSource().isLocal()) {
                            radio.audioCacheService.download(item.getKey(), false, false);
                        }
                    } else {
                        if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                            if ((!isCurrentPlaylist) || (!matches)) {
                                radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                }

                // The current item then takes the live service state: STREAMING or PLAYING while
                // playing, PAUSED when paused, otherwise unchanged. This runs even when the cache
                // service does not contain its key.
                if (isCurrentPlaylist && matches) {
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                            changed = true;
                        } else {
                            radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                            changed = true;
                        }
                    } else {
                        if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Without the player service only the availability of finished cache items is refreshed
            int size = radio.playlist.size();
            for (int i = 0; i < size; ++i) {
                if (isCancelled()) {
                    break;
                }

                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                String key = item.getKey();
                if (radio.audioCacheService.contains(key)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(key);
                    if (cacheItem.isDone()) {
                        if ((!hasExternalStorage) || (!Radio86329.isItemBusy(radio, key))) {
                            radio.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The result is unboxed here, which works because every path returns a Boolean; a null
        // adapter is skipped.
        if ((!isCancelled()) && (changed)) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
