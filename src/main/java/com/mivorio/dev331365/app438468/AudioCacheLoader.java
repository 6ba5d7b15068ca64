/*
 * Works on the IntentService worker thread: it opens the private app file named by FILENAME, reads
 * it whole as UTF-8 JSON and parses it into an AudioCacheMap. Any I/O or JSON failure, including a
 * missing file, switches the broadcast's action to ERROR, and the broadcast goes out in every
 * case.
 */
package com.mivorio.dev331365.app438468;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the audio cache map from the app's file FILENAME, and answers LOADED with it in
 * AUDIO_CACHE, or ERROR; both with that FILENAME.
 */
public class AudioCacheLoader extends IntentService
{
	private static final String EXTRA = "com.mivorio.dev331365.app438468.extra.";

	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		final String fileName = intent.getStringExtra(EXTRA + "FILENAME");
		final Intent broadcast = new Intent();
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA + "FILENAME", fileName);
		try
		{
			final FileInputStream in = openFileInput(fileName);
			try
			{
				broadcast.putExtra(EXTRA + "AUDIO_CACHE", AudioCacheMap.fromJson(new String(FileUtils.readStreamBytes(in, 0), "UTF-8")));
			}
			finally
			{
				// Closed in finally, so a parse error does not leave the stream open.
				in.close();
			}
			broadcast.setAction("com.mivorio.dev331365.app438468.AudioCacheLoader.broadcast.LOADED");
		}
		catch(final IOException e)
		{
			broadcast.setAction("com.mivorio.dev331365.app438468.AudioCacheLoader.broadcast.ERROR");
		}
		catch(final JSONException e)
		{
			broadcast.setAction("com.mivorio.dev331365.app438468.AudioCacheLoader.broadcast.ERROR");
		}
		sendBroadcast(broadcast);
	}
}
