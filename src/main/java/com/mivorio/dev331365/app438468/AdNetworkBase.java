package com.mivorio.dev331365.app438468;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network as AdManager drives it: prepared, started and stopped with each screen, asked
 * whether it can show, and shown in a container. A fallback network reports back through its
 * callback.
 */
public abstract class AdNetworkBase
{
	AdNetworkCallback callback;
	boolean isFallback;

	/** Called as a screen is created; a network with nothing to load does nothing. */
	void prepare(final Activity activity)
	{
	}

	/** Called as a screen starts. */
	void start(final Activity activity)
	{
	}

	/** Called as a screen stops. */
	void stop(final Activity activity)
	{
	}

	protected abstract boolean isLoaded();

	public abstract boolean canShow(Activity activity);

	protected abstract boolean canShowIn(Activity activity, View adContainer);

	public abstract boolean show(Activity activity, ViewGroup container, AdContainer adContainer);

	protected abstract int getHeight();

	protected abstract int getWidth();
}
