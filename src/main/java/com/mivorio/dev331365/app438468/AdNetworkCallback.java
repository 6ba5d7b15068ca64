package com.mivorio.dev331365.app438468;

import android.app.Activity;
import android.view.View;

/**
 * What a fallback ad network reports back to: start the fallback order again, or try the next
 * network in the ad container.
 */
public interface AdNetworkCallback
{
	void resetFallbackIndex();

	void getNextFallbackNetwork(Activity activity, View adContainer);
}
