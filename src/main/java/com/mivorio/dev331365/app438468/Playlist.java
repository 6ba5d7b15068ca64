package com.mivorio.dev331365.app438468;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with its selection, play order, repeat mode and the player's state.
 * Its id reads "folder/name"; the folder is where its bundled tracks lie in the assets. Playlists
 * are made by PlaylistBuilder and PlaylistStore.
 */
public final class Playlist
{
	private final String id;
	private final String name;
	private final String description;
	private final String link;
	private final String image;
	final String ownerClassName;
	private final List<AudioItem> items;
	private int currentIndex = -1;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState playbackState = PlaybackState.Stopped;
	/** The play order: item indices, shuffled in SHUFFLE mode. */
	private final List<Integer> order = new ArrayList<Integer>();
	private final Random random = new Random();

	Playlist(final String id, final String name, final String description, final String link, final String image,
			final String ownerClassName, final List<AudioItem> items)
	{
		this.id = id;
		this.name = name;
		this.description = description;
		this.link = link;
		this.image = image;
		this.ownerClassName = ownerClassName;
		this.items = Collections.unmodifiableList(new ArrayList<AudioItem>(items));
		for(int i = 0; i < items.size(); ++i)
			order.add(i);
	}

	/**
	 * Whether the resource arrays name a bundled folder through a wildcard, so that the playlist
	 * is expanded (and saved) by its playlist manager.
	 */
	public static boolean isExpandable(final Context context, final int typesRes, final int filesRes)
	{
		final Resources res = context.getResources();
		final String[] types = res.getStringArray(typesRes);
		final String[] files = res.getStringArray(filesRes);
		for(int i = 0; i < Math.min(types.length, files.length); ++i)
		{
			if(PlaylistBuilder.isWildcard(TrackType.valueOf(types[i]), files[i]))
				return true;
		}
		return false;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/** The part of the id before its first '/', or "" when it has none. */
	public String getFolder()
	{
		return folderOf(id);
	}

	static String folderOf(final String id)
	{
		final int slash = id.indexOf('/');
		return slash < 0 ? "" : id.substring(0, slash);
	}

	public String getDescription()
	{
		return description;
	}

	public String getLink()
	{
		return link;
	}

	public String getImage()
	{
		return image;
	}

	public List<AudioItem> getTracks()
	{
		return items;
	}

	public int size()
	{
		return items.size();
	}

	public int getCount()
	{
		return size();
	}

	/** Null for an index out of range. */
	public AudioItem getItem(final int index)
	{
		return isValidIndex(index) ? items.get(index) : null;
	}

	public boolean isValidIndex(final int index)
	{
		return index >= 0 && index < items.size();
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public void setCurrentIndex(final int index)
	{
		currentIndex = index;
	}

	public boolean isCurrentIndex(final int index)
	{
		return index == currentIndex;
	}

	public int getCurrentTrack()
	{
		return getCurrentIndex();
	}

	public void setCurrentTrack(final int index)
	{
		setCurrentIndex(index);
	}

	public boolean isCurrentTrack(final int index)
	{
		return isCurrentIndex(index);
	}

	/** The uri of the item at the index, which must be valid. */
	public String getTrackUri(final int index)
	{
		return items.get(index).getUri();
	}

	/** Null when no track is selected. */
	public AudioItem getCurrentItem()
	{
		return getItem(currentIndex);
	}

	public int indexOf(final AudioItem item)
	{
		return items.indexOf(item);
	}

	/** The first item with this uri, or -1. */
	public int indexOfUri(final String uri)
	{
		for(int i = 0; i < items.size(); ++i)
		{
			if(items.get(i).getUri().equals(uri))
				return i;
		}
		return -1;
	}

	public PlaylistMode getPlaylistMode()
	{
		return playlistMode;
	}

	/** SHUFFLE draws a new play order; SEQUENTIAL plays the items as listed. */
	public void setPlaylistMode(final PlaylistMode mode)
	{
		playlistMode = mode;
		Collections.sort(order);
		if(mode == PlaylistMode.SHUFFLE)
			Collections.shuffle(order, random);
	}

	public RepeatMode getRepeatMode()
	{
		return repeatMode;
	}

	public void setRepeatMode(final RepeatMode mode)
	{
		repeatMode = mode;
	}

	public PlaybackState getPlaybackState()
	{
		return playbackState;
	}

	public void setPlaybackState(final PlaybackState state)
	{
		playbackState = state;
	}

	/**
	 * The track after the current one in play order, or -1 when there is none: at the end of the
	 * order only ALL_TRACKS wraps, and a track that ends under ONE_TRACK comes again.
	 */
	public int getNextIndex(final AdvanceReason reason)
	{
		if(items.isEmpty())
			return -1;
		if(reason == AdvanceReason.END_OF_TRACK && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
			return currentIndex;
		final int position = order.indexOf(currentIndex);
		if(position + 1 < order.size())
			return order.get(position + 1);
		return repeatMode == RepeatMode.ALL_TRACKS ? order.get(0) : -1;
	}

	/** The track before the current one in play order, or -1; only ALL_TRACKS wraps. */
	public int getPreviousIndex()
	{
		final int position = order.indexOf(currentIndex);
		if(position > 0)
			return order.get(position - 1);
		return position == 0 && repeatMode == RepeatMode.ALL_TRACKS ? order.get(order.size() - 1) : -1;
	}

	/** Moves the selection on; it stays where it is when there is no next track. */
	public void moveToNext(final AdvanceReason reason)
	{
		final int next = getNextIndex(reason);
		if(next != -1)
			currentIndex = next;
	}

	public void moveToPrevious()
	{
		final int previous = getPreviousIndex();
		if(previous != -1)
			currentIndex = previous;
	}

	/** The names the screens use for the members above. */
	public boolean hasIndex(final int index)
	{
		return isValidIndex(index);
	}

	public boolean isPlayable(final int index)
	{
		return isValidIndex(index);
	}

	public String getUri(final int index)
	{
		return getTrackUri(index);
	}

	public int indexOfItem(final AudioItem item)
	{
		return indexOf(item);
	}

	public PlaylistMode getMode()
	{
		return getPlaylistMode();
	}

	public void setMode(final PlaylistMode mode)
	{
		setPlaylistMode(mode);
	}

	public void previous()
	{
		moveToPrevious();
	}

	public void advance(final AdvanceReason reason)
	{
		moveToNext(reason);
	}

	public PlaybackState getPlayerState()
	{
		return getPlaybackState();
	}

	public void movePrevious()
	{
		moveToPrevious();
	}

	public void moveNext(final AdvanceReason reason)
	{
		moveToNext(reason);
	}

	public String getItemKey(final int index)
	{
		return getTrackUri(index);
	}

	public int indexOf(final String uri)
	{
		return indexOfUri(uri);
	}

	public boolean isEqualTo(final Object other)
	{
		return matches(other);
	}

	public boolean isSameAs(final Playlist other)
	{
		return matches(other);
	}

	public boolean hasSameSource(final Playlist other)
	{
		return matches(other);
	}

	public void setPlayerState(final PlaybackState state)
	{
		setPlaybackState(state);
	}

	public String getCacheKey(final int index)
	{
		return getTrackUri(index);
	}

	public int getCurrentTrackIndex()
	{
		return getCurrentIndex();
	}

	public void next(final AdvanceReason reason)
	{
		moveToNext(reason);
	}

	public String getEntry(final int index)
	{
		return getTrackUri(index);
	}

	public AudioItem get(final int index)
	{
		return getItem(index);
	}

	public String getItemUri(final int index)
	{
		return getTrackUri(index);
	}

	public int getItemCount()
	{
		return size();
	}

	public boolean isCurrent(final int index)
	{
		return isCurrentIndex(index);
	}

	public boolean hasItem(final int index)
	{
		return isValidIndex(index);
	}

	public void setRepeat(final RepeatMode mode)
	{
		setRepeatMode(mode);
	}

	public int getIndex()
	{
		return getCurrentIndex();
	}

	public boolean sameAs(final Playlist other)
	{
		return matches(other);
	}

	public boolean isPlayingIndex(final int index)
	{
		return isCurrentIndex(index);
	}

	public boolean isSameList(final Playlist other)
	{
		return matches(other);
	}

	/** The same object. */
	public boolean matches(final Object other)
	{
		return this == other;
	}

	/** The same playlist: a reloaded copy, with the same id, counts. */
	public boolean matches(final Playlist other)
	{
		return other != null && id.equals(other.id);
	}

	public boolean isSamePlaylist(final Playlist other)
	{
		return matches(other);
	}
}
