/*
 * Builds the about dialog, titled with the app name and showing that name followed by the
 * package's versionName.
 */
package com.mivorio.dev331365.app438468;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * Builds managed dialog 0, the about box: the app's name and version.
 */
public final class DialogFactory
{
	public static Dialog create(final Activity activity)
	{
		// If the package lookup fails, version stays empty and the message is the app name plus a
		// trailing space.
		String version = "";
		try
		{
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		}
		catch(final PackageManager.NameNotFoundException e)
		{
		}
		return new AlertDialog.Builder(activity)
			.setTitle(R.string.app_name)
			.setMessage(activity.getString(R.string.app_name) + " " + version)
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}
}
