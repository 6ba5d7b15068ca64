package com.mivorio.dev331365.app438468;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Map;

/**
 * HTTP for downloads: opens a connection, checks its content type and copies its body to a file.
 */
final class HttpDownloader
{
	/** Opens a GET of the URL with the Accept header and the extra request headers (may be null). */
	static HttpURLConnection open(final String url, final String acceptHeader, final Map<String, String> headers,
			final int connectTimeout, final int readTimeout) throws IOException
	{
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		if(acceptHeader != null)
			connection.setRequestProperty("Accept", acceptHeader);
		if(headers != null)
		{
			for(final Map.Entry<String, String> header : headers.entrySet())
				connection.setRequestProperty(header.getKey(), header.getValue());
		}
		final int status = connection.getResponseCode();
		if(status >= 400)
		{
			connection.disconnect();
			throw new IOException("HTTP " + status + " for " + url);
		}
		return connection;
	}

	/** Whether the response's content type is one of the given ones. */
	static boolean hasContentType(final URLConnection connection, final Collection<String> mimeTypes)
	{
		return mimeTypes.contains(mimeType(connection));
	}

	private static String mimeType(final URLConnection connection)
	{
		final String type = connection.getContentType();
		return type == null ? "" : type.split(";")[0].trim().toLowerCase();
	}

	/** Copies the body to the file; a download that the progress stops leaves no file. */
	static void download(final HttpURLConnection connection, final File file, final ProgressCallback progress) throws IOException
	{
		final long length = connection.getContentLength();
		boolean stopped = false;
		try(final InputStream in = connection.getInputStream(); final OutputStream out = new FileOutputStream(file))
		{
			final byte[] buffer = new byte[8192];
			for(int n = in.read(buffer); n != -1 && !stopped; n = in.read(buffer))
			{
				out.write(buffer, 0, n);
				progress.addBytes(n);
				stopped = progress.isFinished(length);
			}
		}
		finally
		{
			connection.disconnect();
		}
		if(stopped)
			file.delete();
	}
}
