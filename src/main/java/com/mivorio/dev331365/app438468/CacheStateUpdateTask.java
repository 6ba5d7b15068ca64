/*
 * Runs in the background to bring the cache service's record of each playlist entry in line with
 * storage and playback. An entry marked cached is unmarked when storage is unreadable or its file
 * check fails. With an audio service present, stale PLAYING or STREAMING marks are reset and
 * queued entries may start downloading. The current track of this playlist also gets its live
 * state. The result flags whether anything changed, and onPostExecute then refreshes the list
 * adapter on the UI thread.
 */
package com.mivorio.dev331365.app438468;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask {
	/**
	 * Not set by any constructor, so the caller must assign it before execute(); doInBackground
	 * reads radio.playlist first.
	 */
	Radio86316 radio;

	@Override
	protected Object doInBackground(final Object... args) {
  	boolean fireChanged = false;

    if(radio.playlist != null && radio.cacheService != null) {
  	  final boolean cacheDirReadable = FileUtils.isExternalStorageReady();
  	  final boolean cacheDirWriteable = FileUtils.isExternalStorageWritable();
  	  if(radio.audioService != null) {
  		  final Playlist serviceList = radio.audioService.getPlaylist();
        final boolean isOurList = radio.playlist.isSamePlaylist(serviceList);
        // isOurList guards both later uses of sameTrack, so the choice of item only matters for
        // this service's own playlist.
        final AudioItem currentItem = (isOurList)? radio.audioService.getCurrentItem() : AudioItem.empty();
        final int n = radio.playlist.size();
        // Checking isCancelled() per entry lets a cancel stop the pass partway; onPostExecute is
        // then skipped.
        for(int i = 0; i < n && !isCancelled(); ++i) {
          final AudioItem item = radio.playlist.getItem(i);
          if(item != null) {
            final String sourceUri = item.getSourceUri();
            final boolean sameTrack = item.isSameTrack(currentItem);
            if(radio.cacheService.contains(sourceUri)) {
              final CacheItem cacheItem = radio.cacheService.getItem(sourceUri);
              if(cacheItem.isCached()) {
                // Scan for corrupt file on disk
                if(!cacheDirReadable || !radio.isTrackCached(sourceUri)) {
                  // The entry stays known to the cache service but stops counting as cached, so
                  // the list no longer shows it as available offline.
                  radio.cacheService.setCached(sourceUri, false);
                	fireChanged = true;
                }
              }
              final CacheState itemCacheState = cacheItem.getState();
              // The else branch runs only when storage is writable and the state is QUEUED. For
              // example, QUEUED with unwritable storage falls in here and changes nothing.
              if(!cacheDirWriteable || itemCacheState != CacheState.QUEUED) {
                if(itemCacheState == CacheState.PLAYING || itemCacheState == CacheState.STREAMING) {
                  // Another track's playing mark is stale once the service moves on, so it becomes
                  // STOPPED.
                  if(!isOurList || !sameTrack) {
                    radio.cacheService.setState(sourceUri, CacheState.STOPPED);
                  	fireChanged = true;
                  }
                }
              }
              else {
                // Local sources and non-cacheable entries stay QUEUED without a download.
                if(item.isCacheable() && !item.getSource().isLocal()) {
                  radio.cacheService.download(item.getSourceUri(), false, false);
                }
              }
            }
            // Runs even when contains() was false. Preparing or stopped playback leaves the state
            // as it was.
            if(isOurList && sameTrack) {
              if(radio.audioService.isPlaying()) {
                if(radio.audioService.isStreaming()) {
                  radio.cacheService.setState(sourceUri, CacheState.STREAMING);
                  fireChanged = true;
                }
                else {
                  radio.cacheService.setState(sourceUri, CacheState.PLAYING);
                  fireChanged = true;
                }
              } else if(radio.audioService.isPaused()) {
                radio.cacheService.setState(sourceUri, CacheState.PAUSED);
                fireChanged = true;
              }
            }
          }
        }
  		}
  		else {
        // Without an audio service only the disk check runs, so playback states are left
        // unchanged.
        final int n = radio.playlist.size();
        for(int i = 0; i < n && !isCancelled(); ++i) {
          final AudioItem item = radio.playlist.getItem(i);
          if(item != null) {
            final String sourceUri = item.getSourceUri();
            if(radio.cacheService.contains(sourceUri)) {
              final CacheItem cacheItem = radio.cacheService.getItem(sourceUri);
              if(cacheItem.isCached()) {
                // Scan for corrupt file on disk
                if(!cacheDirReadable || !radio.isTrackCached(sourceUri)) {
                  radio.cacheService.setCached(sourceUri, false);
                	fireChanged = true;
                }
              }
            }
          }
        }
  		}
    }
    // Boxed because the untyped AsyncTask passes results as Object; onPostExecute casts it back.
    return new Boolean(fireChanged);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(final Object result) {
    final Boolean fireChanged = (Boolean)result;
  	// A cancel after doInBackground finished also suppresses the refresh.
  	if(!isCancelled() && fireChanged) {
        final BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
        if(listAdapter != null) {
          // Refresh the display
          listAdapter.notifyDataSetChanged();
        }
  	}
	}
}
