package com.mivorio.dev331365.app438468;

import android.content.Context;

/**
 * Stand-in for the interstitial ad service's shared state, which is not rebuilt here: the screen
 * an ad shows over, and the track it paused, if any, to resume once the ad closes.
 */
final class InterstitialHelperBase
{
	static Context adContext;
	static boolean handleAudio;
	static AudioItem pausedAudioItem;
	static boolean audioPaused;

	/** The ad is gone; the stand-in keeps nothing else about it. */
	static void onAdFinished(final Context context)
	{
	}
}
