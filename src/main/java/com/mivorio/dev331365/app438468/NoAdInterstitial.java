/*
 * Interstitial ad network that shows nothing: every availability check reports false, width and
 * height are 0, and show returns false, leaving the activity and views untouched.
 */
package com.mivorio.dev331365.app438468;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoAdInterstitial extends AdNetworkBase {

	@Override
	public boolean canShow(Activity activity) {
		return false;
	}

	@Override
	protected boolean isLoaded() {
		return false;
	}

	@Override
	protected boolean canShowIn(Activity activity, View v) {
		return false;
	}

	@Override
	public boolean show(Activity activity, ViewGroup viewGroup, AdContainer adContainer) {
		return false;
	}

	@Override
	protected int getHeight() {
		return 0;
	}

	@Override
	protected int getWidth() {
		return 0;
	}
}
