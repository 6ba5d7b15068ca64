/*
 * Passes interstitial ad events to its InterstitialAdManager owner. Both a() and a load failure
 * report the request as finished; a failure also drops the owner's ad and calls onLoadFailed. b()
 * drops the ad, restores the audio state kept in InterstitialHelperBase, clears the stored ad
 * context and calls onAdDismissed.
 */
package com.mivorio.dev331365.app438468;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener
extends AdListener
{
	final InterstitialAdManager owner;
	
	InterstitialAdListener(final InterstitialAdManager owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void a()
	{
		owner.onRequestFinished();
	}
	
	@Override
	public final void onAdFailedToLoad(final int errorCode)
	{
		final String message = "onAdFailedToLoad " +  errorCode;
		owner.onRequestFinished();
		owner.interstitialAd = null;
		owner.onLoadFailed();
	}
	
	@Override
	public final void b()
	{
		owner.interstitialAd = null;
		final Context context = InterstitialHelperBase.adContext;
		// Runs only with a stored context and audio handling on: a paused audio item is resumed
		// through AudioService and then forgotten; otherwise the paused flag is cleared.
		if(context != null && InterstitialHelperBase.handleAudio) {
			InterstitialHelperBase.onAdFinished(context);
			if(InterstitialHelperBase.pausedAudioItem != null) {
				final Intent intent = new Intent("com.mivorio.dev331365.app438468.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
				intent.putExtra("com.mivorio.dev331365.app438468.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
				context.startService(intent);
				InterstitialHelperBase.pausedAudioItem = null;
			} else {
				InterstitialHelperBase.audioPaused = false;
			}
		}
		// Cleared in every case, so the next ad must set its own context.
		InterstitialHelperBase.adContext = null;
		owner.onAdDismissed();
	}
}
