package com.mivorio.dev331365.app438468;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad networks' SDKs, which are not rebuilt here: a network that never loads or
 * shows an ad and takes no room.
 */
abstract class StandInAdNetwork extends AdNetworkBase
{
	@Override
	protected final boolean isLoaded()
	{
		return false;
	}

	@Override
	public final boolean canShow(final Activity activity)
	{
		return false;
	}

	@Override
	protected final boolean canShowIn(final Activity activity, final View adContainer)
	{
		return false;
	}

	@Override
	public final boolean show(final Activity activity, final ViewGroup container, final AdContainer adContainer)
	{
		return false;
	}

	@Override
	protected final int getHeight()
	{
		return 0;
	}

	@Override
	protected final int getWidth()
	{
		return 0;
	}
}
