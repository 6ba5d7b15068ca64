package com.mivorio.dev331365.app438468;

import android.app.Activity;
import android.content.Intent;

/**
 * A pending screen start: the activity that asks and the intent it starts.
 */
final class LaunchRequest implements Runnable
{
	final Activity activity;
	final Intent intent;

	LaunchRequest(final Activity activity, final Intent intent)
	{
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run()
	{
		activity.startActivity(intent);
	}
}
