/*
 * Reconciles, off the UI thread, the cache service's entries with each playlist item and with the
 * player's state, then refreshes the list if anything changed. For each cached item it clears
 * availability when storage is not ready or the file is not cached. When storage is writable, it
 * starts downloads of queued items that are downloadable and not local. It sets PLAYING or
 * STREAMING entries that are not the current track to STOPPED. The current track then gets
 * STREAMING, PLAYING or PAUSED from the audio service; without an audio service, only availability
 * is checked.
 */
package com.mivorio.dev331365.app438468;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
	/**
	 * No constructor sets this field, so it must be assigned before execute, because
	 * doInBackground dereferences it at once.
	 */
	Radio86315 activity;

	protected final Object doInBackground(Object params[]) {
		boolean unchanged = false;
		// Without a playlist or a cache service there is nothing to check, and the result is
		// false.
		if (activity.playlist != null && activity.cacheService != null) {
			boolean externalStorageReady = FileUtils.isExternalStorageReady();
			boolean externalStorageWritable = FileUtils.isExternalStorageWritable();
			boolean dataChanged;
			if (activity.audioService != null) {
				boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem aplayingitem;
				if (isCurrentPlaylist) {
					aplayingitem = activity.audioService.getCurrentItem();
				} else {
					// Another playlist is playing, so items are compared with an empty item
					// instead of the service's current one.
					aplayingitem = AudioItem.empty();
				}
				int listSize = activity.playlist.getCount();
				dataChanged = false;
				// Checks isCancelled on each pass so that a cancelled sync stops early.
				for (int i = 0; i < listSize && !isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String name = item.getKey();
						boolean isPlayingItem = item.isSameTrack(aplayingitem);
						if (activity.cacheService.contains(name)) {
							CacheItem cacheitem = activity.cacheService.getItem(name);
							if (cacheitem.isAvailable()
									&& (!externalStorageReady || !activity.isCached(name))) {
								activity.cacheService.setAvailable(name,
										false);
								dataChanged = true;
							}
							CacheState cacheState = cacheitem.getState();
							if (externalStorageWritable
									&& cacheState == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getSource().isLocal()) {
									activity.cacheService.download(
											item.getKey(), false,
											false);
								}
							} else if (cacheState == CacheState.PLAYING
									|| cacheState == CacheState.STREAMING) {
								if (!isCurrentPlaylist || !isPlayingItem) {
									activity.cacheService.setStatus(name,
											CacheState.STOPPED);
									dataChanged = true;
								}
							}
						}
						// Runs after the reset above, so the playing item ends with its live
						// state; when the service is neither playing nor paused, the status is
						// left as it was.
						if (isCurrentPlaylist && isPlayingItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(
											name, CacheState.STREAMING);
									dataChanged = true;
								} else {
									activity.cacheService.setStatus(
											name, CacheState.PLAYING);
									dataChanged = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(name,
										CacheState.PAUSED);
								dataChanged = true;
							}
						}
					}
				}
			} else {
				int listSize = activity.playlist.getCount();
				dataChanged = false;
				for (int i = 0; i < listSize && !isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String name = item.getKey();
						if (activity.cacheService.contains(name)
								&& activity.cacheService.getItem(name).isAvailable()
								&& (!externalStorageReady || !activity.isCached(name))) {
							activity.cacheService.setAvailable(name, false);
							dataChanged = true;
						}
					}
				}
			}
			return new Boolean(dataChanged);
		} else {
			return new Boolean(unchanged);
		}
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		if (!isCancelled() && changed.booleanValue()) {
			// onPostExecute runs on the UI thread, so the adapter can be refreshed here.
			BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
