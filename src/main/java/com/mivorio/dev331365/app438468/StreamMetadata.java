/*
 * Holds one immutable snapshot of a stream server's status, listener counts, bitrate and current
 * song, and describe turns it into dialog text. All values are fixed at construction. Several
 * getters are aliases: getTotalListeners reports the unique count, and getTrackTitle and getTitle
 * both return the song title.
 */
package com.mivorio.dev331365.app438468;

import android.content.Context;

/**
 * A live stream's server statistics: status (0 offline), listeners, bitrate and the song playing.
 * The shared empty() instance stands for none and is compared by reference.
 */
public final class StreamMetadata
{
	/**
	 * Built once with every count zero and an empty title; empty() always returns this same
	 * object, so callers can test for no data with ==.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int status;
	private final int currentListeners;
	private final int uniqueListeners;
	private final int peakListeners;
	private final int maxListeners;
	private final int bitrate;
	private final String songTitle;

	StreamMetadata(final int status, final int currentListeners, final int uniqueListeners, final int peakListeners,
			final int maxListeners, final int bitrate, final String songTitle)
	{
		this.status = status;
		this.currentListeners = currentListeners;
		this.uniqueListeners = uniqueListeners;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	public static StreamMetadata empty()
	{
		return EMPTY;
	}

	public int getStatus()
	{
		return status;
	}

	public int getCurrentListeners()
	{
		return currentListeners;
	}

	public int getUniqueListeners()
	{
		return uniqueListeners;
	}

	public int getTotalListeners()
	{
		return getUniqueListeners();
	}

	public int getPeakListeners()
	{
		return peakListeners;
	}

	public int getMaxListeners()
	{
		return maxListeners;
	}

	public int getBitrate()
	{
		return bitrate;
	}

	public String getTrackTitle()
	{
		return getSongTitle();
	}

	public String getTitle()
	{
		return getSongTitle();
	}

	/** Never null. */
	public String getSongTitle()
	{
		return songTitle;
	}

	/** The statistics as the track-info dialog shows them: status, listeners and bitrate, a line each. */
	String describe(final Context context)
	{
		final String separator = System.getProperty("line.separator");
		// Any non-zero status, such as 1 or 2, picks the online string. The five lines are joined
		// with the platform's line separator, with none after the last.
		return context.getString(status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
			+ separator + context.getString(R.string.metadata_current_listeners, currentListeners, uniqueListeners)
			+ separator + context.getString(R.string.metadata_peak_listeners, peakListeners)
			+ separator + context.getString(R.string.metadata_max_listeners, maxListeners)
			+ separator + context.getString(R.string.metadata_bitrate, bitrate);
	}
}
