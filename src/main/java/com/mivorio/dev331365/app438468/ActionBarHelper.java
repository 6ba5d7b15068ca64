package com.mivorio.dev331365.app438468;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up the screens' action bars. A screen's style is its index in the dashboard's
 * activity_000_classes array, and its title is the entry at that index of activity_000_titles.
 */
public final class ActionBarHelper
{
	public static void configureActionBar(final ActionBar actionBar, final boolean showTitle, final boolean homeAsUp)
	{
		actionBar.setDisplayShowTitleEnabled(showTitle);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	public static void setActionBarTitle(final ActionBar actionBar, final String title)
	{
		actionBar.setTitle(title);
	}

	/** Returns the screen's index among the dashboard's classes, -1 when it is not one of them. */
	public static int getThemeId(final Context context)
	{
		final String[] classNames = context.getResources().getStringArray(R.array.activity_000_classes);
		final String name = context.getClass().getSimpleName();
		for(int i = 0; i < classNames.length; ++i)
		{
			if(classNames[i].equals(name))
				return i;
		}
		return -1;
	}

	public static int getStyle(final Context context)
	{
		return getThemeId(context);
	}

	/** Shows the icon as the action bar's home, which leads back to the dashboard. */
	public static void configure(final ActionBar actionBar, final boolean homeAsUp, final int iconId)
	{
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		actionBar.setHomeButtonEnabled(true);
		if(iconId != 0)
			actionBar.setIcon(iconId);
	}

	public static void setupHome(final ActionBar actionBar, final boolean homeAsUp, final int iconId)
	{
		configure(actionBar, homeAsUp, iconId);
	}

	public static void applyStyle(final Activity activity, final ActionBar actionBar, final int style)
	{
		applyTheme(activity, actionBar, style);
	}

	public static void applyTheme(final Activity activity, final ActionBar actionBar, final int style)
	{
		actionBar.setTitle(getTitle(activity, style));
	}

	public static void updateActionBar(final ActionBar actionBar, final int style)
	{
		actionBar.setTitle(getTitle(actionBar.getThemedContext(), style));
	}

	public static void refreshTheme(final ActionBar actionBar, final int style)
	{
		updateActionBar(actionBar, style);
	}

	/** The screen's title, or the app's name for a style that names no screen. */
	public static String getTitle(final Context context, final int style)
	{
		final String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
		return style >= 0 && style < titles.length ? titles[style] : context.getString(R.string.app_name);
	}

	public static String getAppName(final Context context, final int style)
	{
		return getTitle(context, style);
	}

	public static String getLabel(final Context context, final int style)
	{
		return getTitle(context, style);
	}

	public static String getAppTitle(final Context context, final int style)
	{
		return getTitle(context, style);
	}

	/** Handles the items of default_options_menu and home; returns true only for those. */
	public static boolean handleOptionsItem(final Activity activity, final MenuItem item)
	{
		switch(item.getItemId())
		{
		case android.R.id.home:
			activity.startActivity(Dashboard_000.createIntent(activity));
			return true;
		case R.id.settings:
			activity.startActivity(new Intent(activity, PodcastPreferences.class));
			return true;
		case R.id.about:
			activity.showDialog(0);
			return true;
		default:
			return false;
		}
	}
}
