/*
 * On the IntentService worker thread, takes the parceled map from AUDIO_CACHE, writes its JSON as
 * UTF-8 into the private file FILENAME, replacing any earlier content, and broadcasts the outcome.
 */
package com.mivorio.dev331365.app438468;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache map of AUDIO_CACHE to the app's file FILENAME, and answers SAVED or
 * ERROR with that FILENAME.
 */
public class AudioCacheSaver extends IntentService
{
	private static final String EXTRA = "com.mivorio.dev331365.app438468.extra.";

	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		final String fileName = intent.getStringExtra(EXTRA + "FILENAME");
		final AudioCacheMap cache = intent.getParcelableExtra(EXTRA + "AUDIO_CACHE");
		// Stays ERROR unless the write finishes, so any I/O or JSON failure leaves it unchanged;
		// the broadcast's action is the prefix followed by this word.
		String result = "ERROR";
		try
		{
			final FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
			try
			{
				out.write(cache.toJson().getBytes("UTF-8"));
				result = "SAVED";
			}
			finally
			{
				out.close();
			}
		}
		catch(final IOException e)
		{
		}
		catch(final JSONException e)
		{
		}
		final Intent broadcast = new Intent("com.mivorio.dev331365.app438468.AudioCacheSaver.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA + "FILENAME", fileName);
		sendBroadcast(broadcast);
	}
}
