package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener of ad events, which is not rebuilt here. a() is called when
 * an ad request has finished, b() when the ad is closed.
 */
public abstract class AdListener
{
	public void a()
	{
	}

	public void b()
	{
	}

	public void onAdFailedToLoad(final int errorCode)
	{
	}
}
