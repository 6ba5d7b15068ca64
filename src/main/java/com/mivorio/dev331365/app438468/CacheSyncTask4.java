/*
 * Brings the cache service's per-item records in line with external storage and with what the
 * playback service is playing, then refreshes the list if anything changed. doInBackground walks
 * the playlist off the UI thread and returns a Boolean change flag, which onPostExecute reads. The
 * activity field is dereferenced immediately, so it must be assigned before execute().
 */
package com.mivorio.dev331365.app438468;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask {
	
	Radio86330 activity;
	
	@Override
	protected Object doInBackground(Object[] params) {
		
		// Set on any record change; this flag alone decides whether onPostExecute refreshes the
		// list.
		boolean cacheUpdated = false;
		
		if (activity.playlist != null && activity.audioCacheService != null) {
			
			boolean extStorageReady    = FileUtils.isExternalStorageReady();
			boolean extStorageWritable = FileUtils.isExternalStorageWritable();
		
			if (activity.audioService != null) {
				
				// When the service plays another playlist, currentItem is AudioItem.empty(). The
				// checks below also require playingThisPlaylist, so a match against it never marks
				// an item current on its own.
				boolean playingThisPlaylist = activity.playlist.isSameAs (activity.audioService.getPlaylist ());
				AudioItem currentItem       = playingThisPlaylist ? activity.audioService.getCurrentItem () : AudioItem.empty ();
				
				int len = activity.playlist.size ();
				// The loop checks isCancelled before each item. A cancelled run stops early, and
				// changes already made are kept.
				for (int i = 0; i < len && !isCancelled (); i ++) {
					
					AudioItem item = activity.playlist.getItem (i);
					if (item != null) {
						
						String key = item.getKey ();
						
						boolean currentItemIsThisItem = item.matches (currentItem);
						
						
						// Check for removed items
						if (activity.audioCacheService.contains (key)) {
							CacheItem cacheItem = activity.audioCacheService.getItem (key);
							
							// An available item stays available only if storage is ready and the
							// activity still reports it as cached.
							if (cacheItem.isAvailable ()) {
								
								if (extStorageReady && activity.isCached(key)) {
									// Leave the item marked as available
								}
								else {
									activity.audioCacheService.setAvailable (key, false);
									
									cacheUpdated = true;
								}
							}
							
							CacheState status = cacheItem.getState ();
							// Queued downloads are retried only when storage is writable and the
							// item is cacheable and not a live stream.
							if (extStorageWritable && status == CacheState.QUEUED) {
								// Retry queued downloads once external storage is writable
								if (item.isCacheable () && !item.getTrackType().isLiveStream()) {
									activity.audioCacheService.download (item.getKey (), false, false);
								}
							} else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) &&
									   (!playingThisPlaylist || !currentItemIsThisItem)) {
								activity.audioCacheService.setStatus (key, CacheState.STOPPED);
								
								cacheUpdated = true;
							}
						}
						
						
						// Update status when this item is the same as what is now playing.
						if (playingThisPlaylist && currentItemIsThisItem) {
							
							if (activity.audioService.isPlaying ()) {
								if (activity.audioService.isStreaming ()) {
									activity.audioCacheService.setStatus (key, CacheState.STREAMING);
									cacheUpdated = true;
								} else {
									activity.audioCacheService.setStatus (key, CacheState.PLAYING);
									cacheUpdated = true;
								}
							} else if (activity.audioService.isPaused ()) {
								activity.audioCacheService.setStatus (key, CacheState.PAUSED);
								cacheUpdated = true;
							}
				    	}
					}
				}
				
			} else {
				// Without a playback service, only availability is checked and statuses are left
				// as they are.
				int len = activity.playlist.size ();
				for (int i = 0; i < len && !isCancelled (); i ++) {
					
					AudioItem item = activity.playlist.getItem (i);
					if (item != null) {
						
						String key = item.getKey ();
						
						// Check for removed items
						if (activity.audioCacheService.contains (key)) {
							CacheItem cacheItem = activity.audioCacheService.getItem (key);
							
							if (cacheItem.isAvailable ()) {
								
								if (extStorageReady && activity.isCached(key)) {
									// Leave the item marked as available
								}
								else {
									activity.audioCacheService.setAvailable (key, false);
									
									cacheUpdated = true;	
								}
							}
						}
					}
				}
			}
		}
		else if (activity.playlist != null && activity.audioCacheService == null) {
			
			// If either the playlist or the cache service is missing, nothing is checked and no
			// change is reported.
			return new Boolean (cacheUpdated);
		} else if (activity.playlist == null && activity.audioCacheService != null) {
			
			return new Boolean (cacheUpdated);
		} else {
			// Neither is available, nothing to do.
			
			return new Boolean (cacheUpdated);
		}
		
		return new Boolean (cacheUpdated);
	}
	
	@Override
	protected void onPostExecute (Object result) {
		
		boolean cacheUpdated = ((Boolean) result).booleanValue ();
		// A cancelled task's result is ignored even if records were changed.
		if (!isCancelled () && cacheUpdated) {
	
			BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter ();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged ();
			}
		}
	}
	
	@Override
	protected void onCancelled () {
		
	}
}
