/*
 * Background reconciliation of Radio86332's playlist against its cache service. Available marks
 * are dropped when storage is unmounted or isCached fails. With a playback service bound, queued
 * non-live cacheable items are downloaded on writable storage. Stale PLAYING or STREAMING marks
 * become STOPPED, and the service's current item takes STREAMING, PLAYING or PAUSED. Any change
 * makes onPostExecute redraw the list adapter. The radio field must be assigned before execute,
 * since nothing here checks it.
 */
package com.mivorio.dev331365.app438468;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with storage and playback state.
final class CacheSyncTaskAlt2 extends AsyncTask {

	/**
	 * Set by the caller after construction.
	 */
	Radio86332 radio;

	@Override
	protected final Object doInBackground(Object[] paramArrayOfParams) {
		// Tracks whether any record changed, so the list is redrawn only then.
		boolean dirty = false;

		// A missing playlist or cache service ends the run with no change.
		if (radio.playlist == null || radio.cacheService == null) {
			return                       new Boolean(false);
		}

		// Checked once up front; mounted decides availability, writable decides downloads.
		boolean mounted = FileUtils.isExternalStorageReady();
		boolean writable = FileUtils.isExternalStorageWritable();

		// No playback service means only the availability check runs.
		if (radio.audioService == null) {
			int N = radio.playlist.size();
			// Each pass checks isCancelled, so cancel stops the loop between items.
			for (int i = 0; i < N && !isCancelled(); i++) {
				AudioItem item = radio.playlist.get(i);
				if (item == null) {
					continue;
				}

				String name = item.getId();
				if (radio.cacheService.contains(name)) {
					CacheItem cache = radio.cacheService.getItem(name);
					if (cache.isAvailable()) {
						// Example: with storage mounted but isCached false for an id, the record
						// is marked unavailable and dirty becomes true.
						boolean available = mounted &&
						                    radio.isCached(name);

						if (!available) {
							radio.cacheService.setAvailable(name, false);
							dirty = true;
						}
					}
				}
			}
		} else {
			Playlist serviceplaylist = radio.audioService.getPlaylist();
			boolean sameplaylist =
					radio.playlist.isSamePlaylist(serviceplaylist);

			// The service's current item is used only when both playlists are the same; otherwise
			// the empty item is compared.
			AudioItem servCurrAudioItem =
					(sameplaylist
							? radio.audioService.getCurrentItem()
							: AudioItem.empty());

			int N = radio.playlist.size();
			for (int i = 0; i < N && !isCancelled(); i++) {
				AudioItem item = radio.playlist.get(i);
				if (item == null) {
					continue;
				}

				String title = item.getId();
				boolean sameitem =
						item.isSameItem(servCurrAudioItem);

				if (radio.cacheService.contains(title)) {
					CacheItem cache =
							radio.cacheService.getItem(title);

					if (cache.isAvailable()) {
						boolean available =
								mounted &&
								radio.isCached(title);

						if (!available) {
							radio.cacheService
									.setAvailable(title, false);
							dirty = true;
						}
					}

					// The state comes from the record fetched before any availability change
					// above.
					CacheState status = cache.getState();
					// A queued record downloads only on writable storage for a cacheable, non-live
					// item. PLAYING or STREAMING on any item other than the service's current one
					// in this playlist is reset to STOPPED.
					if (writable && status == CacheState.QUEUED) {
						if (item.isCacheable()) {
							TrackType image = item.getTrackType();

							if (!image.isLiveStream()) {
								radio.cacheService.download(
										item.getId(), false,
										false);
							}
						}
					} else if ((status == CacheState.PLAYING ||
							status == CacheState.STREAMING) &&
							(!sameplaylist || !sameitem)) {
						radio.cacheService
								.setStatus(title,
								CacheState.STOPPED);
						dirty = true;
					}
				}

				// The current item takes STREAMING or PLAYING while playing, or PAUSED when
				// paused, and dirty is set even if the state did not change.
				if (sameplaylist && sameitem) {
					if (radio.audioService.isPlaying()) {
						if (radio.audioService.isStreaming()) {
							radio.cacheService
									.setStatus(title,
									CacheState.STREAMING);
							dirty = true;
						} else {
							radio.cacheService
									.setStatus(title,
									CacheState.PLAYING);
							dirty = true;
						}
					} else if (radio.audioService.isPaused()) {
						radio.cacheService
								.setStatus(title,
										CacheState.PAUSED);
						dirty = true;
					}
				}
			}
		}

		return     new Boolean(dirty);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean dirty = (Boolean)result;

		// A cancelled task does not redraw; a null adapter is skipped.
		if (!isCancelled() && dirty) {
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
