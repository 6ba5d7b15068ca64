package com.mivorio.dev331365.app438468;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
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
			final ByteArrayOutputStream text = new ByteArrayOutputStream();
			try
			{
				final byte[] buffer = new byte[8192];
				for(int n = in.read(buffer); n != -1; n = in.read(buffer))
					text.write(buffer, 0, n);
			}
			finally
			{
				in.close();
			}
			broadcast.putExtra(EXTRA + "AUDIO_CACHE", AudioCacheMap.fromJson(text.toString("UTF-8")));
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
