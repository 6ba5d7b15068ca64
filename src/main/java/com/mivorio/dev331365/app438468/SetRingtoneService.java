/*
 * Runs each request on the IntentService worker thread: reads the item, folder and sound kind from
 * the extras, with ringtone as the default kind, copies the track into the media store, sets the
 * returned URI as that kind's default and broadcasts the outcome. The result starts as ERROR and
 * becomes RINGTONE_SET only once the default is set. IOException and RuntimeException are
 * swallowed, so a broadcast still follows those failures.
 */
package com.mivorio.dev331365.app438468;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies a track (bundled, a file or a URL) to the device's ringtones, notifications or alarms in
 * the media store, and makes it the default sound of that kind. Answers RINGTONE_SET, or ERROR
 * when the track can't be read or set.
 */
public class SetRingtoneService extends IntentService
{
	private static final String NAME = "com.mivorio.dev331365.app438468.SetRingtoneService";

	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		final AudioItem item = intent.getParcelableExtra(NAME + ".AUDIO_ITEM");
		final String folder = intent.getStringExtra(NAME + ".AUDIO_FOLDER");
		final int type = intent.getIntExtra(NAME + ".RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String result = NAME + ".ERROR";
		try
		{
			final Uri uri = copy(item, folder, type);
			// A null URI means the media store insert gave nothing, and the result stays ERROR.
			if(uri != null)
			{
				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
				result = NAME + ".RINGTONE_SET";
			}
		}
		catch(final IOException e)
		{
		}
		catch(final RuntimeException e)
		{
		}
		sendBroadcast(new Intent(result));
	}

	/**
	 * The track's copy in the public folder for the kind of sound: written through the media
	 * store from Android 10 on, else as a file that the media store is told of.
	 */
	private Uri copy(final AudioItem item, final String folder, final int type) throws IOException
	{
		// Bundled items open from assets, under the folder when one is given, other URIs
		// containing a scheme separator open as URLs, and anything else opens as a local file
		// path.
		try(final InputStream in = item.isAsset()
			? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri())
			: item.getUri().contains("://") ? new URL(item.getUri()).openStream() : new FileInputStream(item.getUri()))
		{
			// Keeps the text after the last slash, so "tones/bell.mp3" gives "bell.mp3". With no
			// slash, lastIndexOf gives -1 and the whole URI is kept.
			final String name = item.getUri().substring(item.getUri().lastIndexOf('/') + 1);
			// Any type other than notification or alarm, unknown ones included, goes to the
			// ringtones folder.
			final String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
			final ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle().length() > 0 ? item.getTitle() : name);
			// The MIME type is guessed from the name's extension and may be null.
			values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
			values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			final Uri uri;
			final OutputStream out;
			if(Build.VERSION.SDK_INT >= 29)
			{
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				out = uri != null ? getContentResolver().openOutputStream(uri) : null;
			}
			else
			{
				final File target = new File(Environment.getExternalStoragePublicDirectory(directory), name);
				target.getParentFile().mkdirs();
				values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
				out = new FileOutputStream(target);
				// On older versions the file is opened before the insert, and the row points at it
				// through its DATA path.
				uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
			}
			try(out)
			{
				final byte[] buffer = new byte[8192];
				// Copies in 8192-byte blocks. A null stream only follows a null insert from
				// Android 10 on, so nothing is copied and the null URI is returned.
				for(int n = in.read(buffer); out != null && n != -1; n = in.read(buffer))
					out.write(buffer, 0, n);
			}
			return uri;
		}
	}
}
