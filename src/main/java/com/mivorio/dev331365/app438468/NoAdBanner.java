/*
 * Banner ad network that never displays anything: canShow, isLoaded and canShowIn are always
 * false, both sizes are 0, and show returns false without using the given views.
 */
package com.mivorio.dev331365.app438468;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoAdBanner extends AdNetworkBase {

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
