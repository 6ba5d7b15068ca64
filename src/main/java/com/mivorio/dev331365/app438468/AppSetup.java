package com.mivorio.dev331365.app438468;

import android.app.Activity;

/**
 * Post-create set-up of a screen, called right after ActivityTracker's create hook.
 */
public final class AppSetup
{
	/** No screen needs more set-up than its own onCreate does. */
	public static void init(final Activity activity)
	{
	}

	public static void initialize(final Activity activity)
	{
		init(activity);
	}
}
