/*
 * Runs in the background over Radio86331's playlist and corrects each item's cache record. A
 * record marked available loses that mark when external storage is not mounted or its file is
 * missing. With a playback service bound, it also starts downloads for queued items and resets
 * stale PLAYING or STREAMING marks to STOPPED. It then gives the service's current item its live
 * state. Any change sets a flag, and onPostExecute uses it to redraw the list. The activity field
 * is read without a null check, so it must be set before execute.
 */
package com.mivorio.dev331365.app438468;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with storage and playback state.
final class CacheSyncTask5 extends AsyncTask {

	/**
	 * Assigned by the caller, not by a constructor.
	 */
	Radio86331 activity;

	@Override
	protected final Object doInBackground(Object[] paramArrayOfParams) {
		// Set on any record change, so the list is redrawn only when something moved.
		boolean dirty = false;

		// With no playlist or no cache service there is nothing to reconcile, so no change is
		// reported.
		if (activity.playlist == null || activity.audioCacheService == null) {
			return                       new Boolean(false);
		}

		// Both are read once per run; mounted gates availability and writable gates downloads.
		boolean mounted = FileUtils.isExternalStorageReady();
		boolean writable = FileUtils.isExternalStorageWritable();

		// Without a playback service only availability is checked, and play states are left alone.
		if (activity.audioService == null) {
			int N = activity.playlist.size();
			// The isCancelled test lets cancel stop the scan between items; null slots are
			// skipped.
			for (int i = 0; i < N && !isCancelled(); i++) {
				AudioItem item = activity.playlist.get(i);
				if (item == null) {
					continue;
				}

				String name = item.getId();
				if (activity.audioCacheService.contains(name)) {
					CacheItem cache = activity.audioCacheService.getItem(name);
					if (cache.isAvailable()) {
						// Example: a record marked available while storage is unmounted fails here
						// and is set to unavailable, even if the file exists.
						boolean available = mounted &&
						        activity.hasCachedFile(name);

						if (!available) {
							activity.audioCacheService.setAvailable(name, false);
							dirty = true;
						}
					}
				}
			}
		} else {
			Playlist serviceplaylist = activity.audioService.getPlaylist();
			boolean sameplaylist =
					activity.playlist.isSamePlaylist(serviceplaylist);

			// The current item is fetched only for the same playlist; otherwise the empty item is
			// compared, and the state block below is skipped by its sameplaylist test anyway.
			AudioItem servCurrAudioItem =
					(sameplaylist
							? activity.audioService.getCurrentItem()
							: AudioItem.empty());

			int N = activity.playlist.size();
			for (int i = 0; i < N && !isCancelled(); i++) {
				AudioItem item = activity.playlist.get(i);
				if (item == null) {
					continue;
				}

				String name = item.getId();
				boolean sameitem =
						item.isSameItem(servCurrAudioItem);

				if (activity.audioCacheService.contains(name)) {
					CacheItem cache = activity.audioCacheService.getItem(name);
					if (cache.isAvailable()) {
						boolean available =
								mounted &&
								activity.hasCachedFile(name);

						if (!available) {
							activity.audioCacheService
								.setAvailable(name, false);

							dirty = true;
						}
					}

					// The state is read from the record fetched before any setAvailable call
					// above.
					CacheState status = cache.getState();
					// A queued item downloads only with writable storage, when it is cacheable and
					// not a live stream. A PLAYING or STREAMING mark on anything but the service's
					// current item in this playlist becomes STOPPED.
					if (writable && status == CacheState.QUEUED) {
						if (item.isCacheable()) {
							TrackType image = item.getTrackType();

							if (!image.isLiveStream()) {
								activity.audioCacheService.download(
										item.getId(), false,
												false);
							}
						}
					} else if ((status == CacheState.PLAYING ||
							    status == CacheState.STREAMING) &&
							   (!sameplaylist || !sameitem)) {
						activity.audioCacheService
						    .setStatus(name,
						    CacheState.STOPPED);

						dirty = true;
					}
				}

				// The current item gets STREAMING or PLAYING while playing, or PAUSED when paused;
				// otherwise its record is untouched. dirty is set even when the state was already
				// the same, so a playing item triggers a redraw on every run.
				if (sameplaylist && sameitem) {
					if (activity.audioService.isPlaying()) {
						if (activity.audioService.isStreaming()) {
							activity.audioCacheService
									.setStatus(name,
									CacheState.STREAMING);

							dirty = true;
						} else {
							activity.audioCacheService
									.setStatus(name,
									CacheState.PLAYING);

							dirty = true;
						}
					} else if (activity.audioService.isPaused()) {
						activity.audioCacheService
								.setStatus(name,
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

		// A cancelled task skips the redraw, and the adapter is null-checked before notifying.
		if (!isCancelled() && dirty) {
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
