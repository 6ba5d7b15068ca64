/*
 * On a background thread, points a MediaMetadataRetriever at the first descriptor's offset and
 * length within the packed asset and reads its tags, then gives them to the listener on the UI
 * thread; a runtime failure gives the listener null instead.
 */
package com.mivorio.dev331365.app438468;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads a bundled track's tags, and closes its descriptor.
 */
public final class AssetLoadTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo>
{
	private final TrackInfoListener listener;

	public AssetLoadTask(final TrackInfoListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(final AssetFileDescriptor... files)
	{
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
			return StreamLoadTask.tags(retriever);
		}
		catch(final RuntimeException e)
		{
			return null;
		}
		finally
		{
			// The retriever is released and the descriptor closed on success and failure alike,
			// and a failed close is ignored.
			StreamLoadTask.release(retriever);
			try
			{
				files[0].close();
			}
			catch(final IOException e)
			{
			}
		}
	}

	@Override
	protected void onPostExecute(final TrackInfo info)
	{
		listener.onTrackInfo(info);
	}
}
