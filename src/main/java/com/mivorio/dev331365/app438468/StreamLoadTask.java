/*
 * Reads a track's artist, album and year off the UI thread with MediaMetadataRetriever. The result
 * goes to the listener on the UI thread, or null if any runtime exception occurs. tags turns
 * missing tags into empty strings, and release frees the retriever on every path.
 */
package com.mivorio.dev331365.app438468;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track at a URL or a file path.
 */
public final class StreamLoadTask extends TrackInfoTask<String, TrackInfo>
{
	private final TrackInfoListener listener;

	public StreamLoadTask(final TrackInfoListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(final String... uris)
	{
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			// A "://" marks a URL, which goes to the overload taking a header map (empty here);
			// anything else is opened as a local file path.
			if(uris[0].contains("://"))
				retriever.setDataSource(uris[0], new HashMap<String, String>());
			else
				retriever.setDataSource(uris[0]);
			return tags(retriever);
		}
		catch(final RuntimeException e)
		{
			return null;
		}
		finally
		{
			// Runs after both the normal return and the null from the catch, so the retriever is
			// released whether or not the tags were read.
			release(retriever);
		}
	}

	@Override
	protected void onPostExecute(final TrackInfo info)
	{
		listener.onTrackInfo(info);
	}

	static TrackInfo tags(final MediaMetadataRetriever retriever)
	{
		return new TrackInfo(tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST),
			tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM), tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR));
	}

	private static String tag(final MediaMetadataRetriever retriever, final int key)
	{
		final String value = retriever.extractMetadata(key);
		return value != null ? value : "";
	}

	static void release(final MediaMetadataRetriever retriever)
	{
		try
		{
			retriever.release();
		}
		catch(final IOException e)
		{
		}
	}
}
