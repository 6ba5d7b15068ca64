package com.mivorio.dev331365.app438468;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playlist entry: its uri (an asset's file name relative to the playlist's folder, or a URL),
 * title, description, kind and tags. Items are made by PlaylistBuilder and PlaylistStore only.
 */
public final class AudioItem implements Parcelable
{
	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.FILE);

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType trackType;
	private final String artist;
	private final String album;
	private final String year;

	AudioItem(final String uri, final String title, final String description, final TrackType trackType)
	{
		this(uri, title, description, trackType, "", "", "");
	}

	AudioItem(final String uri, final String title, final String description, final TrackType trackType,
			final String artist, final String album, final String year)
	{
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.trackType = trackType;
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/** The shared item that stands for none; it equals no real item. */
	public static AudioItem empty()
	{
		return EMPTY;
	}

	public static AudioItem none()
	{
		return EMPTY;
	}

	public static AudioItem getEmpty()
	{
		return EMPTY;
	}

	public String getUri()
	{
		return uri;
	}

	/** The names the screens and cache tasks use for the uri, the item's key in the audio cache. */
	public String getUrl()
	{
		return uri;
	}

	public String getKey()
	{
		return uri;
	}

	public String getSourceUri()
	{
		return uri;
	}

	public String getPath()
	{
		return uri;
	}

	public String getSourceId()
	{
		return uri;
	}

	public String getCacheKey()
	{
		return uri;
	}

	public String getMediaId()
	{
		return uri;
	}

	public String getLocation()
	{
		return uri;
	}

	public String getId()
	{
		return uri;
	}

	public String getFileName()
	{
		return uri;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getComment()
	{
		return description;
	}

	public String getDetails()
	{
		return description;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getYear()
	{
		return year;
	}

	public TrackType getTrackType()
	{
		return trackType;
	}

	public TrackType getPlayerType()
	{
		return trackType;
	}

	public TrackType getType()
	{
		return trackType;
	}

	public TrackType getSource()
	{
		return trackType;
	}

	/** A bundled file, opened from the assets at the playlist's folder. */
	public boolean isAsset()
	{
		return trackType == TrackType.ASSET;
	}

	/** A file on the web, which the audio cache can download. */
	public boolean isCacheable()
	{
		return trackType == TrackType.FILE;
	}

	public boolean isDownloadable()
	{
		return isCacheable();
	}

	public boolean showsUri()
	{
		return shouldShareUri();
	}

	public boolean shouldShowUri()
	{
		return shouldShareUri();
	}

	/** Whether the uri means something to others, so that a share names it: true for a URL. */
	public boolean shouldShareUri()
	{
		return !isAsset();
	}

	public boolean isSame(final AudioItem other)
	{
		return equals(other);
	}

	public boolean isSameTrack(final AudioItem other)
	{
		return isSame(other);
	}

	public boolean isSameItem(final AudioItem other)
	{
		return isSame(other);
	}

	public boolean matches(final AudioItem other)
	{
		return isSame(other);
	}

	/** Null-safe: two nulls are the same. */
	public static boolean isSame(final AudioItem left, final AudioItem right)
	{
		return Equality.isEqual(left, right);
	}

	public static boolean isSameTrack(final AudioItem left, final AudioItem right)
	{
		return isSame(left, right);
	}

	public static boolean isSameItem(final AudioItem left, final AudioItem right)
	{
		return isSame(left, right);
	}

	@Override
	public boolean equals(final Object o)
	{
		if(this == o)
			return true;
		if(!(o instanceof AudioItem))
			return false;
		final AudioItem other = (AudioItem) o;
		return Equality.isEqual(uri, other.uri) && Equality.isEqual(title, other.title)
			&& Equality.isEqual(description, other.description) && trackType == other.trackType
			&& Equality.isEqual(artist, other.artist) && Equality.isEqual(album, other.album)
			&& Equality.isEqual(year, other.year);
	}

	@Override
	public int hashCode()
	{
		return HashCodes.combineHash(17, new Object[] { uri, title, description, trackType, artist, album, year });
	}

	@Override
	public String toString()
	{
		return title + " <" + uri + ">";
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags)
	{
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(trackType.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(final Parcel in)
		{
			return new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()),
				in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(final int size)
		{
			return new AudioItem[size];
		}
	};
}
