/*
 * Background task that brings the audio cache service into line with Radio86326's playlist, keying
 * cache entries by each item's URI. Available entries whose media is gone are marked unavailable,
 * and queued remote items get download requests. The playback service's state is copied into the
 * entry of the item it is playing. doInBackground returns whether anything changed, and
 * onPostExecute then refreshes the list adapter unless the task was cancelled.
 */
package com.mivorio.dev331365.app438468;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask<Object, Object, Object> {
	/**
	 * Must be set before execute, since doInBackground dereferences it directly.
	 */
	Radio86326 radio;					// Activity

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;

		// A missing playlist or cache service skips all work and returns false.
		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean readable = FileUtils.isExternalStorageReady();
			boolean writable = FileUtils.isExternalStorageWritable();
			if (radio.audioService != null) {
				boolean servicePlayingPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
				// A service on another playlist yields AudioItem.empty(), so playingItem is
				// computed against that item and not the service's current one.
				AudioItem servicePlayingItem = servicePlayingPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				int itemCount = radio.playlist.getItemCount();
				for (int n = 0; n < itemCount; n++) {
					// Checked per item so a cancel stops the loop early. onPostExecute then drops
					// the result through its own isCancelled check.
					if (isCancelled())
						break;

					AudioItem item = radio.playlist.getItem(n);
					if (item == null)
						continue;

					// The URI serves as the cache key here, and the same value is passed to
					// download below.
					String id = item.getUri();
					boolean playingItem = item.isSame(servicePlayingItem);

					if (radio.audioCacheService.contains(id)) {
						CacheItem cacheItem = radio.audioCacheService.getItem(id);

						// If cached item is marked as available and the media is unavailable, sync the
						// cache data
						if (cacheItem.isAvailable()) {
							// isCached is called as a static helper taking the activity. An
							// unreadable storage state counts as absent, so every available entry
							// is marked unavailable.
							boolean itemPresent = readable && Radio86326.isCached(radio, id);
							if (!itemPresent) {
								radio.audioCacheService.setAvailable(id, false);
								changed = true;
							}
						}

						// Fix inconsistencies between the service and cache data
						CacheState state = cacheItem.getState();
						// Downloads are requested only for writable storage, cacheable items and
						// non-local sources. The request does not mark changed.
						if (writable && state == CacheState.QUEUED) {
							if (item.isCacheable()) {									
								if (!item.getSource().isLocal())
									radio.audioCacheService.download(item.getUri(), false, false);
							}						
						}
						else {
							// A PLAYING or STREAMING entry is set to STOPPED when the service is
							// not playing this item from this playlist.
							if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								if (!servicePlayingPlaylist || !playingItem) {
									radio.audioCacheService.setStatus(id, CacheState.STOPPED);
									changed = true;
								}
							}
						}
					}

					// Update service/cache status
					if (servicePlayingPlaylist && playingItem) {
						// Applied for the current item whether or not its id is cached. Streaming
						// takes precedence over playing, and a stopped service leaves the status
						// unchanged.
						if (radio.audioService.isPlaying()) {
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.setStatus(id, CacheState.STREAMING);
								changed = true;
							}
							else {
								radio.audioCacheService.setStatus(id, CacheState.PLAYING);
								changed = true;
							}
						}
						else if (radio.audioService.isPaused()) {
							radio.audioCacheService.setStatus(id, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			}
			// No playback service: only sync availability
			else {
				// Without a playback service, only availability is synced.
				int itemCount = radio.playlist.getItemCount();
				for (int n = 0; n < itemCount; n++) {
					if (isCancelled())
						break;

					AudioItem item = radio.playlist.getItem(n);
					if (item == null)
						continue;

					String id = item.getUri();
					if (radio.audioCacheService.contains(id)) {
						CacheItem cacheItem = radio.audioCacheService.getItem(id);

						// If cached item is marked as available and the media is unavailable, sync the
						// cache data
						if (cacheItem.isAvailable()) {
							boolean itemPresent = readable && Radio86326.isCached(radio, id);
							if (!itemPresent) {
								radio.audioCacheService.setAvailable(id, false);
								changed = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(changed);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean)result;
		// The adapter is notified only for a true result from an uncancelled run.
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
