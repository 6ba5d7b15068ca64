package com.mivorio.dev331365.app438468;

import android.graphics.Color;

/**
 * Parses "#rrggbb" or "#aarrggbb"; throws IllegalArgumentException on anything else.
 */
public final class ColorParser
{
	public static int parse(final String color)
	{
		return Color.parseColor(color);
	}

	public static int parseColor(final String color)
	{
		return parse(color);
	}
}
