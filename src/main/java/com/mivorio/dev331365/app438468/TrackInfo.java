package com.mivorio.dev331365.app438468;

/**
 * The tags read from a track: artist, album and year, "" where a tag is missing.
 */
public final class TrackInfo
{
	private final String artist;
	private final String album;
	private final String year;

	TrackInfo(final String artist, final String album, final String year)
	{
		this.artist = artist;
		this.album = album;
		this.year = year;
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
}
