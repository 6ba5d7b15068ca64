package com.mivorio.dev331365.app438468;

import android.app.Activity;

/**
 * The app-wide life-cycle hook: every screen reports its life-cycle steps here, and screens are
 * started through it. It runs the ad networks with each screen's life cycle.
 */
public final class ActivityTracker
{
	public static void onCreate(final Activity activity)
	{
		AdManager.prepareNetworks(activity);
	}

	public static void onStart(final Activity activity)
	{
		AdManager.startNetworks(activity);
	}

	public static void onRestart()
	{
	}

	public static void onResume(final Activity activity)
	{
	}

	public static void onPause(final Activity activity)
	{
	}

	public static void onStop(final Activity activity)
	{
		AdManager.stopNetworks(activity);
	}

	public static void onDestroy(final Activity activity)
	{
	}

	public static void onBackPressed(final Activity activity)
	{
	}

	/** Called before a launch; there is nothing to get ready. */
	static void prepare()
	{
	}

	static void launch(final Activity activity, final LaunchRequest request)
	{
		request.run();
	}
}
