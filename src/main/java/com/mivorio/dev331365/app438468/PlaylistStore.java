/*
 * load reads a whole file, parses it as JSON and keeps the object. getPlaylist later turns that
 * object into a Playlist. save writes the constructor's playlist in the same key layout, so a
 * saved file loads back field for field. Play and repeat modes are not written. load and save both
 * set RUNNING, then FINISHED unless another thread cancelled in between. On failure they set
 * FAILED and rethrow, with JSON errors wrapped as IOException.
 */
package com.mivorio.dev331365.app438468;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist as a JSON file in the app's files, and loads one back with the file's
 * modification time. Loading a file that does not exist throws FileNotFoundException.
 */
public final class PlaylistStore
{
	/** Set to CANCELLED from another thread to drop a load. */
	public volatile TaskState state = TaskState.PENDING;
	/** The loaded file's modification time, in ms. */
	public long timestamp;

	private final Playlist playlist;
	private JSONObject json;

	public PlaylistStore()
	{
		// A store made this way can only load. save reads the playlist passed to the other
		// constructor.
		this(null);
	}

	public PlaylistStore(final Playlist playlist)
	{
		this.playlist = playlist;
	}

	public void load(final Context context, final String filename) throws IOException
	{
		state = TaskState.RUNNING;
		try
		{
			final InputStream in = context.openFileInput(filename);
			try
			{
				// The whole file is read into memory and decoded as UTF-8 before it is parsed.
				json = new JSONObject(new String(FileUtils.readStreamBytes(in, 0), "UTF-8"));
			}
			finally
			{
				// The stream is closed even when reading or parsing throws.
				in.close();
			}
			// The time is taken only after a successful parse, from the same app file.
			timestamp = context.getFileStreamPath(filename).lastModified();
			// A cancel that lands during the read keeps state CANCELLED, though json and timestamp
			// are still set.
			finish();
		}
		catch(final JSONException e)
		{
			state = TaskState.FAILED;
			// The JSON error is wrapped so callers handle one exception type.
			throw new IOException(e);
		}
		catch(final IOException e)
		{
			state = TaskState.FAILED;
			throw e;
		}
	}

	/** The loaded playlist; null when nothing was loaded. */
	public Playlist getPlaylist(final Context context)
	{
		// Stays null when load never ran or threw before parsing finished.
		if(json == null)
			return null;
		try
		{
			final JSONArray array = json.getJSONArray("items");
			final List<AudioItem> items = new ArrayList<AudioItem>();
			for(int i = 0; i < array.length(); ++i)
			{
				// Every key save writes is required. getString throws on any missing key, which
				// makes the whole result null and marks FAILED.
				final JSONObject item = array.getJSONObject(i);
				items.add(new AudioItem(item.getString("uri"), item.getString("title"), item.getString("description"),
					TrackType.valueOf(item.getString("type")), item.getString("artist"), item.getString("album"),
					item.getString("year")));
			}
			return new Playlist(json.getString("id"), json.getString("name"), json.getString("description"),
				json.getString("link"), json.getString("image"), json.getString("owner"), items);
		}
		catch(final JSONException e)
		{
			state = TaskState.FAILED;
			return null;
		}
	}

	public Playlist readPlaylist(final Context context)
	{
		return getPlaylist(context);
	}

	public void save(final Context context, final String filename) throws IOException
	{
		state = TaskState.RUNNING;
		try
		{
			final JSONArray items = new JSONArray();
			// The playlist's tracks are walked in order, so the "items" array keeps track order on
			// reload.
			for(final AudioItem item : playlist.getTracks())
			{
				// The track type is stored by enum name so TrackType.valueOf can read it back.
				items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
					.put("description", item.getDescription()).put("type", item.getTrackType().name())
					.put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
			}
			final JSONObject file = new JSONObject().put("id", playlist.getId()).put("name", playlist.getName())
				.put("description", playlist.getDescription()).put("link", playlist.getLink())
				.put("image", playlist.getImage()).put("owner", playlist.ownerClassName).put("items", items);
			// MODE_PRIVATE replaces any existing file of that name.
			final FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try
			{
				out.write(file.toString().getBytes("UTF-8"));
			}
			finally
			{
				out.close();
			}
			finish();
		}
		catch(final JSONException e)
		{
			state = TaskState.FAILED;
			throw new IOException(e);
		}
		catch(final IOException e)
		{
			state = TaskState.FAILED;
			throw e;
		}
	}

	/**
	 * State is public and volatile, so another thread may set CANCELLED directly. Holding the lock
	 * here makes the check and the set happen as one step, so a cancel is never turned into
	 * FINISHED.
	 */
	private synchronized void finish()
	{
		if(state != TaskState.CANCELLED)
			state = TaskState.FINISHED;
	}

	public boolean isCancelled()
	{
		return state == TaskState.CANCELLED;
	}

	public boolean hasFailed()
	{
		return state == TaskState.FAILED;
	}

	/**
	 * Same as hasFailed.
	 */
	public boolean isFailed()
	{
		return hasFailed();
	}

	public boolean isPending()
	{
		return state == TaskState.PENDING;
	}

	public boolean isRunning()
	{
		return state == TaskState.RUNNING;
	}
}
