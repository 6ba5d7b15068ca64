/*
 * Keeps one entry per URL, holding a path, a state, a progress and an availability flag, in a hash
 * map, and works out each URL's file location from external storage plus a hashed, sanitized name.
 * Setters create an entry the first time they touch a URL, while getters fall back to a shared
 * empty item and never add one. A state that differs from the current one is passed to the
 * registered callback. The whole map converts to JSON text, which is also its parcel form, so the
 * saver and loader services share one format.
 */
package com.mivorio.dev331365.app438468;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The audio cache in memory: an entry per track URL, its files in one directory on external
 * storage. It travels whole to the saver and back from the loader.
 */
public final class AudioCacheMap implements PendingTask, Parcelable
{
	/** The shared map that stands for none; it never gets a callback. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheCallback callback;

	/** Where a URL's file lies in the cache; the player looks for a cached copy there. */
	static String cachePath(final String url)
	{
		return directory() + "/" + fileName(url);
	}

	private static String directory()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.mivorio.dev331365.app438468/audio";
	}

	/** The URL's last path segment, made safe for a file name and told apart by the URL's hash. */
	private static String fileName(final String url)
	{
		// Each character other than a letter, digit, dot, underscore or dash becomes an
		// underscore; for example, a URL ending in "/ep 1?.mp3" gives "ep_1_.mp3", and a URL
		// ending in a slash gives an empty segment.
		final String last = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		// The hex hash prefix keeps apart two URLs that share the same last segment.
		return Integer.toHexString(url.hashCode()) + "_" + last;
	}

	/**
	 * Get-or-create, used by every setter, so writing anything for a URL also makes contains()
	 * true for it.
	 */
	private CacheItem entry(final String url)
	{
		CacheItem item = items.get(url);
		if(item == null)
		{
			item = new CacheItem();
			items.put(url, item);
		}
		return item;
	}

	@Override
	public boolean contains(final String url)
	{
		return items.containsKey(url);
	}

	@Override
	public String createTempPath(final String url)
	{
		return cachePath(url);
	}

	@Override
	public String getDirectory()
	{
		return directory();
	}

	@Override
	public String getFileName(final String url)
	{
		return fileName(url);
	}

	@Override
	public String getFilePath(final String url)
	{
		return getItem(url).path;
	}

	@Override
	public CacheItem getItem(final String url)
	{
		final CacheItem item = items.get(url);
		// An unknown URL reads as the empty item rather than null, so getFilePath, getStatus and
		// isCached need no null check.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public CacheState getStatus(final String url)
	{
		return getItem(url).state;
	}

	@Override
	public boolean isCached(final String url)
	{
		return getItem(url).available;
	}

	@Override
	public void setAvailable(final String url, final boolean available)
	{
		entry(url).available = available;
	}

	@Override
	public void setCallback(final CacheCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public void setItemState(final String url, final int progress, final CacheState state)
	{
		entry(url).progress = progress;
		setStatus(url, state);
	}

	@Override
	public void setPath(final String url, final String path)
	{
		entry(url).path = path;
	}

	@Override
	public void setProgress(final String url, final int progress)
	{
		entry(url).progress = progress;
	}

	@Override
	public void setStatus(final String url, final CacheState state)
	{
		final CacheItem item = entry(url);
		// Only a real change is stored and reported, so setting the same state twice calls back
		// once.
		if(item.state != state)
		{
			item.state = state;
			if(callback != null)
				callback.onStatusChanged(url, state);
		}
	}

	/** The entries as the saver writes them and the loader reads them. */
	String toJson() throws JSONException
	{
		final JSONObject json = new JSONObject();
		// Each URL becomes a key holding path, state name, progress and available, the same four
		// fields that fromJson reads back.
		for(final Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			final CacheItem item = entry.getValue();
			json.put(entry.getKey(), new JSONObject().put("path", item.path).put("state", item.state.name())
				.put("progress", item.progress).put("available", item.available));
		}
		return json.toString();
	}

	static AudioCacheMap fromJson(final String text) throws JSONException
	{
		final JSONObject json = new JSONObject(text);
		final AudioCacheMap map = new AudioCacheMap();
		for(final Iterator<String> urls = json.keys(); urls.hasNext(); )
		{
			final String url = urls.next();
			final JSONObject entry = json.getJSONObject(url);
			final CacheItem item = map.entry(url);
			item.path = entry.getString("path");
			// valueOf throws IllegalArgumentException, not JSONException, for a name that
			// CacheState does not have.
			item.state = CacheState.valueOf(entry.getString("state"));
			item.progress = entry.getInt("progress");
			item.available = entry.getBoolean("available");
		}
		return map;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags)
	{
		try
		{
			// The parcel carries only the JSON string; a JSON failure is rethrown unchecked
			// because writeToParcel cannot throw checked exceptions.
			out.writeString(toJson());
		}
		catch(final JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(final Parcel in)
		{
			try
			{
				return fromJson(in.readString());
			}
			catch(final JSONException e)
			{
				throw new IllegalStateException(e);
			}
		}

		@Override
		public AudioCacheMap[] newArray(final int size)
		{
			return new AudioCacheMap[size];
		}
	};
}
