package com.mivorio.dev331365.app438468;

/**
 * Formats a player position in ms as minutes:seconds; an unknown (negative) position is "0:00".
 */
public final class TimeFormatter
{
	public static String format(final int millis)
	{
		final int seconds = Math.max(0, millis) / 1000;
		return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
	}

	public static String formatTime(final int millis)
	{
		return format(millis);
	}
}
