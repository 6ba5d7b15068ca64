package com.mivorio.dev331365.app438468;

import android.content.Context;

/**
 * Looks up the app's drawables by name, such as "button_grid" for the action bar's home icon.
 */
public final class ThemeHelper
{
	/** Returns 0 when the app has no drawable of that name. */
	public int getDrawable(final Context context, final String name)
	{
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public int lookup(final Context context, final String name)
	{
		return getDrawable(context, name);
	}
}
