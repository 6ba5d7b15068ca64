/*
 * Reconciles the cache records of every item in the owner's playlist on a background thread, then
 * refreshes the list adapter on the UI thread if any record changed. Without an audio service it
 * only marks files unavailable; with one, compareToMusicService also queues downloads, stops stale
 * playing states and records the current item's playback state. Cancellation is checked once per
 * item and also suppresses the refresh.
 */
package com.mivorio.dev331365.app438468;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask<Object, Object, Object> {

    @Override
    protected final Object doInBackground(Object[] params)
	{
		boolean needsUiRefresh = false;

		if (radio.playlist != null && radio.audioCacheService != null) {

			boolean isSdMounted = FileUtils.isExternalStorageReady();
			boolean isSdWritable = FileUtils.isExternalStorageWritable();

			if (radio.audioService != null) {
				needsUiRefresh = compareToMusicService(radio.playlist, isSdMounted, isSdWritable);
			} else {
				int count = radio.playlist.getCount();
				for (int i = 0; i < count; ++i) {
					if (isCancelled()) {
						break;
					}

					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String key = item.getCacheKey();
						if (radio.audioCacheService.contains(key))
						{
							CacheItem cacheItem = radio.audioCacheService.getItem(key);

							boolean hasFile = cacheItem.isAvailable();

							// A record that claims a file is downgraded when storage is unmounted
							// or the track is not cached; e.g. available, mounted, not cached
							// gives setAvailable(false) and a refresh.
							if (hasFile && !(isSdMounted && radio.isTrackCached(key))) {
								//get rid of the file
								radio.audioCacheService.setAvailable(key, false);
								needsUiRefresh = true;
							}
						}
					}
				}
			}
		}
	
		// The result is boxed because the task's result type is Object; onPostExecute casts it
		// back to Boolean.
		return new Boolean(needsUiRefresh);
	}

	private boolean compareToMusicService(Playlist playlist, boolean isSdMounted, boolean isSdWritable) {

		boolean needsUiRefresh = false;

		// isPlaying is true only when the service's playlist is this one; otherwise the
		// current-item test compares each item with AudioItem.empty().
		boolean isPlaying = playlist.isSameAs(radio.audioService.getPlaylist());

		AudioItem nowPlaying = isPlaying ?
				radio.audioService.getCurrentItem() : AudioItem.empty();
	
		int count = playlist.getCount();
		for (int i = 0; i < count; ++i) {
			if (isCancelled()) {
				break;
			}

			AudioItem item = playlist.getItem(i);
			if (item != null) {

				String key = item.getCacheKey();
				boolean isCurrentSong = item.isSameItem(nowPlaying);

				if (radio.audioCacheService.contains(key)) {
					CacheItem cacheItem = radio.audioCacheService.getItem(key);

					boolean hasFile = cacheItem.isAvailable();

					if (hasFile && !(isSdMounted && radio.isTrackCached(key))) {
						radio.audioCacheService.setAvailable(key, false);
						needsUiRefresh = true;
					}

					CacheState state = cacheItem.getState();
					// A queued record is handed to download only when storage is writable, the
					// item is cacheable and it is not a live stream.
					if (isSdWritable && state == CacheState.QUEUED) {
						//if it knows that the file was fully cached then don't add it
						if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
							radio.audioCacheService.download(item.getCacheKey(), false, false);
						}
					} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
						// A record left in PLAYING or STREAMING is reset to STOPPED unless it is
						// the current song of the playlist being played.
						if (!isPlaying || !isCurrentSong) {
							radio.audioCacheService.setState(key, CacheState.STOPPED);
							needsUiRefresh = true;
						}
					}
				}

				// The current song's state is set from the service even when it has no cache
				// record: streaming gives STREAMING, other playback PLAYING, paused PAUSED,
				// anything else is left alone. Any of these sets needsUiRefresh, so each run
				// reports a change while playing or paused.
				if (isPlaying && isCurrentSong) {
					if (radio.audioService.isPlaying()) {
						if (radio.audioService.isStreaming()) {
							radio.audioCacheService.setState(key, CacheState.STREAMING);
							needsUiRefresh = true;
						} else {
							radio.audioCacheService.setState(key, CacheState.PLAYING);
							needsUiRefresh = true;
						}
					} else if (radio.audioService.isPaused()) {
						radio.audioCacheService.setState(key, CacheState.PAUSED);
						needsUiRefresh = true;
					}
				}
			}
		}

		return needsUiRefresh;
	}

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result)
	{
    	Boolean needsUiRefresh = (Boolean) result;
    	// A cancelled task skips the adapter refresh even if records changed.
    	if (!isCancelled() && needsUiRefresh) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
    	}
    }

    /**
     * Must be assigned before execute, because doInBackground dereferences it at once.
     */
    Radio86321 radio;

}
