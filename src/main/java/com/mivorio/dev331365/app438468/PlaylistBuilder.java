package com.mivorio.dev331365.app438468;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Builds a playlist from a screen's four parallel resource arrays (files, titles, descriptions,
 * track types) or from an existing playlist's tracks. A bundled entry whose file name holds a '*'
 * is a wildcard: it stands for the matching files of the playlist's asset folder, in name order.
 * build() may take long; cancel() from another thread stops it.
 */
public final class PlaylistBuilder
{
	/** The app's assets, kept from the first builder made with a Context, for the playlist managers' builders. */
	private static AssetManager assets;

	private String id = "";
	private String name = "";
	private String description = "";
	private String link = "";
	private String image = "";
	private String ownerClassName = "";
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private final List<String[]> entries = new ArrayList<String[]>();
	private volatile TaskState state = TaskState.PENDING;

	public PlaylistBuilder(final Context context)
	{
		assets = context.getApplicationContext().getAssets();
	}

	public PlaylistBuilder(final String id, final String name)
	{
		this.id = id;
		this.name = name;
	}

	static boolean isWildcard(final TrackType type, final String file)
	{
		return type == TrackType.ASSET && file.contains("*");
	}

	public PlaylistBuilder setId(final String id)
	{
		this.id = id;
		this.name = id;
		return this;
	}

	public PlaylistBuilder setFilePath(final String id)
	{
		return setId(id);
	}

	public PlaylistBuilder setPath(final String id)
	{
		return setId(id);
	}

	public PlaylistBuilder setName(final String id)
	{
		return setId(id);
	}

	public PlaylistBuilder named(final String id)
	{
		return setId(id);
	}

	public PlaylistBuilder setTrackArrays(final Context context, final int filesRes, final int titlesRes,
			final int descriptionsRes, final int typesRes)
	{
		final Resources res = context.getResources();
		return addTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
			res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
	}

	public PlaylistBuilder setTracks(final Context context, final int filesRes, final int titlesRes,
			final int descriptionsRes, final int typesRes)
	{
		return setTrackArrays(context, filesRes, titlesRes, descriptionsRes, typesRes);
	}

	public PlaylistBuilder setResources(final Context context, final int filesRes, final int titlesRes,
			final int descriptionsRes, final int typesRes)
	{
		return setTrackArrays(context, filesRes, titlesRes, descriptionsRes, typesRes);
	}

	/** Wildcard entries are expanded by build(). */
	public PlaylistBuilder addTracks(final String[] files, final String[] titles, final String[] descriptions,
			final String[] types)
	{
		for(int i = 0; i < files.length; ++i)
			entries.add(new String[] { files[i], titles[i], descriptions[i], types[i] });
		return this;
	}

	/** Tracks that come before the entries. */
	public PlaylistBuilder setTracks(final List<AudioItem> tracks)
	{
		this.tracks.addAll(tracks);
		return this;
	}

	public PlaylistBuilder setDescription(final String description)
	{
		this.description = description;
		return this;
	}

	public PlaylistBuilder setLink(final String link)
	{
		this.link = link;
		return this;
	}

	public PlaylistBuilder setImage(final String image)
	{
		this.image = image;
		return this;
	}

	/** Wildcards are always expanded as the playlist is built: AUTOMATIC is the only mode. */
	public PlaylistBuilder setExpandMode(final ExpandMode mode)
	{
		return this;
	}

	public PlaylistBuilder setPlaylistMode(final PlaylistMode mode)
	{
		playlistMode = mode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(final RepeatMode mode)
	{
		repeatMode = mode;
		return this;
	}

	public PlaylistBuilder setOwnerClassName(final String ownerClassName)
	{
		this.ownerClassName = ownerClassName;
		return this;
	}

	public PlaylistBuilder setOwner(final String ownerClassName)
	{
		return setOwnerClassName(ownerClassName);
	}

	/** Null when cancelled or when a wildcard's folder can't be listed. */
	public Playlist build()
	{
		synchronized(this)
		{
			if(state == TaskState.CANCELLED)
				return null;
			state = TaskState.RUNNING;
		}
		final List<AudioItem> items = new ArrayList<AudioItem>(tracks);
		for(final String[] entry : entries)
		{
			if(state == TaskState.CANCELLED)
				return null;
			final TrackType type = TrackType.valueOf(entry[3]);
			if(isWildcard(type, entry[0]))
			{
				try
				{
					items.addAll(expand(Playlist.folderOf(id), entry[0], entry[2]));
				}
				catch(final IOException e)
				{
					state = TaskState.FAILED;
					return null;
				}
			}
			else
			{
				items.add(new AudioItem(entry[0], entry[1], entry[2], type));
			}
		}
		final Playlist playlist = new Playlist(id, name, description, link, image, ownerClassName, items);
		playlist.setPlaylistMode(playlistMode);
		playlist.setRepeatMode(repeatMode);
		synchronized(this)
		{
			if(state == TaskState.CANCELLED)
				return null;
			state = TaskState.FINISHED;
		}
		return playlist;
	}

	/**
	 * The bundled files that a wildcard entry such as "songs/*.wav" matches in the playlist's
	 * folder, titled by their names without extension.
	 */
	private static List<AudioItem> expand(final String folder, final String entry, final String description)
			throws IOException
	{
		final int slash = entry.lastIndexOf('/');
		final String directory = entry.substring(0, slash + 1);
		final String path = (folder.length() > 0 ? folder + "/" : "") + directory;
		final Pattern match = Pattern.compile(Pattern.quote(entry.substring(slash + 1)).replace("*", "\\E.*\\Q"));
		final String[] names = assets.list(path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
		Arrays.sort(names);
		final List<AudioItem> items = new ArrayList<AudioItem>();
		for(final String file : names)
		{
			if(match.matcher(file).matches())
			{
				final int dot = file.lastIndexOf('.');
				items.add(new AudioItem(directory + file, dot > 0 ? file.substring(0, dot) : file, description,
					TrackType.ASSET));
			}
		}
		return items;
	}

	public synchronized void cancel()
	{
		if(state != TaskState.FINISHED)
			state = TaskState.CANCELLED;
	}

	public boolean isCancelled()
	{
		return state == TaskState.CANCELLED;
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
