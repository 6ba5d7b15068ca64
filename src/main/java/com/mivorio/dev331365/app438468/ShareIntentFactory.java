package com.mivorio.dev331365.app438468;

import android.app.Activity;
import android.content.Intent;

/**
 * The dashboard's share intent: plain text that names the app.
 */
final class ShareIntentFactory
{
	static Intent a(final Activity activity)
	{
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.listening_to, activity.getString(R.string.app_name)));
		return intent;
	}
}
