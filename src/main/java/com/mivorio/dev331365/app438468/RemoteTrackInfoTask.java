/*
 * In the background, derives the statistics URL from the stream URL, fetches the page, strips its
 * tags and splits the seven comma fields into a StreamMetadata, then hands the result to the
 * callback on completion. An I/O or number error, or fewer than seven fields, yields the shared
 * empty metadata, which the callbacks compare by reference.
 */
package com.mivorio.dev331365.app438468;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's server statistics from the server's plain statistics page, /7.html:
 * "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song title".
 */
public final class RemoteTrackInfoTask extends TrackInfoTask<String, StreamMetadata>
{
	private final MetadataCallback2 callback;

	public RemoteTrackInfoTask(final MetadataCallback2 callback)
	{
		this.callback = callback;
	}

	@Override
	protected StreamMetadata doInBackground(final String... urls)
	{
		try
		{
			final URL stream = new URL(urls[0]);
			final HttpURLConnection connection = (HttpURLConnection) new URL(stream, "/7.html").openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// The statistics page answers browsers only.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			final String page;
			try(final InputStream in = connection.getInputStream())
			{
				page = new String(FileUtils.readStreamBytes(in, 0), "UTF-8");
			}
			finally
			{
				connection.disconnect();
			}
			final String body = page.replaceAll("<[^>]*>", "").trim();
			// The limit of 7 keeps commas inside the song title, so "a,b,c,d,e,f,Song, Live" gives
			// the title "Song, Live".
			final String[] fields = body.split(",", 7);
			if(fields.length < 7)
				return StreamMetadata.empty();
			// Fields go in as status, current, unique, peak and max listeners, bitrate, then
			// title, not in page order.
			return new StreamMetadata(Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[0].trim()),
				Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
				Integer.parseInt(fields[5].trim()), fields[6]);
		}
		catch(final IOException e)
		{
			return StreamMetadata.empty();
		}
		catch(final NumberFormatException e)
		{
			return StreamMetadata.empty();
		}
	}

	@Override
	protected void onPostExecute(final StreamMetadata metadata)
	{
		callback.onMetadata(metadata);
	}
}
