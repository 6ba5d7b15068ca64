/*
 * Ad network with nothing to show: every check returns false, show refuses every request, and
 * height and width are both 0. AdManager keeps an instance of this type in its tenthNetwork slot.
 */
package com.mivorio.dev331365.app438468;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoopAdNetworkC
	extends AdNetworkBase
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
		// A zero height is what AdManager would pass to ViewFinder.findView if this network were
		// picked.
		return 0;
	}

	@Override
	protected final int getWidth()
	{
		return 0;
	}

}
