/*
 * Runs in the background to bring the cache service's records for the playlist in line with
 * storage and with the playback service. It returns whether any record changed. onPostExecute
 * reads that flag on the UI thread and refreshes the list adapter. The radio field has to be
 * assigned before execute, because doInBackground dereferences it without a check.
 */
package com.mivorio.dev331365.app438468;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

class CacheSyncTask6 extends AsyncTask
{
	Radio86333 radio;

	protected final void onCancelled()
	{
	}

	protected final Object doInBackground(Object[] some)
	{
		// Set whenever a cache record is altered, so the list is redrawn only when something
		// changed.
		boolean dirtyFlag = false;

		// clears the availability flag of cached files that can't be found,
		// handles queued items and syncs each item's play state with the service
		if ((radio.playlist != null) && (radio.audioCacheService != null))
		{
			boolean externalAvailable = FileUtils.isExternalStorageReady();
			boolean externalWriteable = FileUtils.isExternalStorageWritable();

			if (radio.audioService != null)
			{
				// The current item comes from the service only when it plays this same playlist,
				// and togglePlayed also guards every play-state update below.
				boolean togglePlayed = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				AudioItem current = (togglePlayed) ? radio.audioService.getCurrentItem() : AudioItem.empty();
				int count = radio.playlist.size();

				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem thisItem = radio.playlist.getItem(i);

					if (thisItem != null)
					{
						final String fileName = thisItem.getFileName();
						final boolean isCurrent = thisItem.isSame(current);

						if (radio.audioCacheService.contains(fileName))
						{
							final CacheItem theItem = radio.audioCacheService.getItem(fileName);

							// A record marked available is cleared when external storage is not
							// ready or the file is no longer cached. For example, unmounted
							// storage makes externalAvailable false and clears every available
							// item.
							if (theItem.isAvailable() && !(externalAvailable && radio.isCached(fileName)))
							{
								radio.audioCacheService.setAvailable(fileName, false);
								dirtyFlag |= true;
							}

							CacheState status = theItem.getState();

							// Queued items start downloading only when storage is writable, and
							// only if they are cacheable and not live streams.
							if (externalWriteable && (status == CacheState.QUEUED))
							{
								if (thisItem.isCacheable() && !thisItem.getTrackType().isLiveStream())
								{
									radio.audioCacheService.download(thisItem.getFileName(), false, false);
								}
							}
							else if (((status == CacheState.PLAYING) || (status == CacheState.STREAMING)) && !(togglePlayed && isCurrent))
							{
								// An item still marked playing or streaming that is not the
								// service's current item is reset to stopped.
								radio.audioCacheService.setStatus(fileName, CacheState.STOPPED);
								dirtyFlag |= true;
							}
						}

						// For the current item the service decides: streaming or playing while
						// active, paused when paused, otherwise the record is left as it was.
						if (togglePlayed && isCurrent)
						{
							// distinguish between streaming and playing file

							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.audioCacheService.setStatus(fileName, CacheState.STREAMING);
									dirtyFlag |= true;
								}
								else
								{
									radio.audioCacheService.setStatus(fileName, CacheState.PLAYING);
									dirtyFlag |= true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.audioCacheService.setStatus(fileName, CacheState.PAUSED);
								dirtyFlag |= true;
							}
						}
					}
				}
			}
			else
			{
				// Without a playback service only the availability check runs, and play states are
				// left untouched.
				int count = radio.playlist.size();

				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem thisItem = radio.playlist.getItem(i);

					if (thisItem != null)
					{
						final String fileName = thisItem.getFileName();

						if (radio.audioCacheService.contains(fileName)
								&& radio.audioCacheService.getItem(fileName).isAvailable()
								&& !(externalAvailable && radio.isCached(fileName)))
						{
							radio.audioCacheService.setAvailable(fileName, false);
							dirtyFlag |= true;
						}
					}
				}
			}
		}

		return new Boolean(dirtyFlag);
	}

	protected final void onPostExecute(Object result)
	{
		boolean dirtyFlag = (Boolean) result;

		// A cancelled task skips the refresh, and a missing adapter is simply not notified.
		if (!isCancelled())
		{
			if (dirtyFlag)
			{
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}
}
