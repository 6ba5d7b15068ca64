package com.mivorio.dev331365.app438468;

/**
 * Stand-in for the interstitial ad service, which is not rebuilt here: it never requests an ad,
 * and its listener gets the ad's events as the service would send them.
 */
final class InterstitialAdManager
{
	/** The loaded interstitial; there never is one. */
	Object interstitialAd;
	final InterstitialAdListener listener = new InterstitialAdListener(this);

	void onRequestFinished()
	{
	}

	void onLoadFailed()
	{
	}

	void onAdDismissed()
	{
	}
}
