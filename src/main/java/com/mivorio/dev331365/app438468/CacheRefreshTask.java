package com.mivorio.dev331365.app438468;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Background task that checks for & refreshes cache data.
 */
final class CacheRefreshTask extends AsyncTask<Object, Integer, Boolean> {
	/** Reference to the parent activity. */
    Radio86317 radio;

	/** Background execution method.
	 * @param params These params are ignored.
	 * @return Boolean.TRUE if one or more items in the cache index have been refreshed, Boolean.FALSE otherwise.
	 *  
	 * Detailed description:
	 * The cache "refresh" operation runs through the entire playlist,
	 * and for each item:
	 * 1. If the cached item was downloaded and its downloaded file is no longer
	 * 		available, removes it from the cache index.
	 * 2. If external storage is writable, takes QUEUED items that are downloadable
	 * 		but have downloading disabled off the download queue.
	 * 3. Makes sure the state of the currently playing item is updated
	 * 		(PLAYING, STREAMING or PAUSED). Other items that are PLAYING or STREAMING
	 * 		are reverted to the STOPPED state.
	 */
	protected Boolean doInBackground(Object ... params) {
		// Set by any change to the cache index. onPostExecute uses the result to decide whether
		// the list is redrawn.
		boolean hasRefreshedItems = false;
		
		// Checked up front because every later step reads the playlist and writes through the
		// cache service.
		if (radio.playlist == null || radio.audioCacheService == null) {
			// Nothing to refresh without a playlist and a cache service.
			return new Boolean(hasRefreshedItems);
		}

		// Storage state is read once for the whole pass, so a change during the pass is seen only
		// on the next run.
		boolean isExternalStorageReady = FileUtils.isExternalStorageReady();
		boolean isExternalStorageWritable = FileUtils.isExternalStorageWritable();
		
		// With no audio service there is no current item, so only the downloaded-file check runs
		// and playback states are left as they are.
		if (radio.audioService == null) {
			// Just go through the playlist and clean up any cached records
			// whose downloaded file is no longer available.
			int playlistSize = radio.playlist.size();
			for (int i = 0; i < playlistSize; i++) {
				// Cancellation is checked once per item. Changes already made stay, and the
				// partial result is still returned.
				if (isCancelled())
					break;
				
				AudioItem audioItem = radio.playlist.getItem(i);
				// Empty slots in the playlist are skipped.
				if (audioItem == null)
					continue;
				
				String audioPath = audioItem.getPath();
				boolean isCached = radio.audioCacheService.contains(audioPath);
				if (isCached) {
					CacheItem ci = radio.audioCacheService.getItem(audioPath);
					// A downloaded record is kept only while storage is ready and the file exists.
					// If either check fails, the record is cleared.
					if (ci.isDownloaded() && ! (isExternalStorageReady && radio.containsDownloadFile(audioPath))) {
						radio.audioCacheService.setCached(audioPath, false);
						hasRefreshedItems = true;
					}
				}
			}
		} else {
			// When the service plays a different playlist, no item here matches, because each is
			// compared with AudioItem.none().
			boolean isCurrentItemInPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
			AudioItem currentItem = isCurrentItemInPlaylist ? radio.audioService.getCurrentItem() : AudioItem.none();

			int playlistSize = radio.playlist.size();
			for (int i = 0; i < playlistSize; i++) {
				if (isCancelled())
					break;
				
				AudioItem audioItem = radio.playlist.getItem(i);
				if (audioItem == null)
					continue;
				
				String audioPath = audioItem.getPath();
				boolean isCurrentItem = audioItem.isSame(currentItem);
					
				boolean isCached = radio.audioCacheService.contains(audioPath);
				if (isCached) {
					CacheItem ci = radio.audioCacheService.getItem(audioPath);
					if (ci.isDownloaded() && ! (isExternalStorageReady && radio.containsDownloadFile(audioPath))) {
						radio.audioCacheService.setCached(audioPath, false);
						hasRefreshedItems = true;
					}
					CacheState currentState = ci.getState();
					// QUEUED items are handled only in this branch, so they never reach the stop
					// check below.
					if (isExternalStorageWritable && currentState == CacheState.QUEUED) {
						// Dequeueing does not set hasRefreshedItems, so on its own it does not
						// redraw the list.
						if (audioItem.isDownloadable() && ! audioItem.getTrackType().isLiveStream()) {
							// Take the item off the download queue.
							radio.audioCacheService.download(audioItem.getPath(), false, false);
						}
					} else {
						if (currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) {
							if (! isCurrentItemInPlaylist || ! isCurrentItem) {
								// This item is not the one being played, switch it back to STOPPED state. 
								radio.audioCacheService.setState(audioPath, CacheState.STOPPED);
								hasRefreshedItems = true;
							}
						}
					}
				}
				
				// If this is the current playing track, make sure to synchronize it
				if (isCurrentItemInPlaylist && isCurrentItem) {
					// Runs whether or not the item is cached. A playing or paused service always
					// reports a change, and a stopped one leaves the state untouched.
					if (radio.audioService.isPlaying()) {
						if (radio.audioService.isStreaming()) {
							radio.audioCacheService.setState(audioPath, CacheState.STREAMING);
						}
						else {
							radio.audioCacheService.setState(audioPath, CacheState.PLAYING);
						}
						hasRefreshedItems = true;
					} else if (radio.audioService.isPaused()) {
						radio.audioCacheService.setState(audioPath, CacheState.PAUSED);
						hasRefreshedItems = true;
					}
				}
			}
			
		}

		return new Boolean(hasRefreshedItems);
	}
	
    /** Called when the task has been cancelled. Nothing to do. */
    protected void onCancelled() {
    }
    
    /** Called when the task has finished refreshing the cache.
     * 
     *  @param hasRefreshedData True if at least one item in the cache index has been changed,
     *  False otherwise
     */
    protected void onPostExecute(Boolean hasRefreshedData) {
    	// A cancelled task leaves the list alone, even if entries were already changed.
    	if (isCancelled())
    		return;
    	
    	// Check if any of the cache index data has changed
    	// If not, the list does not need refreshing.
    	Boolean hasRefreshedBoolean = (Boolean) hasRefreshedData;
		boolean hasRefreshed = hasRefreshedBoolean.booleanValue();
		
		if (! hasRefreshed) 
    		return;

    	updateSelectedAndCurrentItemsInList();
    } 
    
    /** Notifies the list adapter that its data has changed.
     * This is invoked after any refresh of the cached data is performed.*/
    void updateSelectedAndCurrentItemsInList() {
		ListAdapter la = radio.getListAdapter();
		if (la != null) {
			// Any adapter that is not a BaseAdapter throws ClassCastException here.
			BaseAdapter ba = (BaseAdapter) la;
			ba.notifyDataSetChanged();
		}
    }
}
