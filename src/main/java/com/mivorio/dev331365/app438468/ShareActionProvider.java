/*
 * Every method fetches the chooser model by context and the current history file name, so the name
 * must be set before the intent, the action view or the submenu uses it. The action view and the
 * submenu both list the model's activities, and a pick goes through startChosen, which has the
 * model choose the activity and build its intent.
 */
package com.mivorio.dev331365.app438468;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share item's action provider: offers the activities that take the share intent, most
 * chosen first, and remembers each choice in the history file.
 */
public class ShareActionProvider extends ActionProvider
{
	private final Context context;
	private String historyFileName = "share_history.xml";

	public ShareActionProvider(final Context context)
	{
		super(context);
		this.context = context;
	}

	/**
	 * Forwards to setShareHistoryFileName, and the Intent overload below forwards to
	 * setShareIntent.
	 */
	public void a(final String historyFileName)
	{
		setShareHistoryFileName(historyFileName);
	}

	public void a(final Intent shareIntent)
	{
		setShareIntent(shareIntent);
	}

	public void setShareHistoryFileName(final String historyFileName)
	{
		this.historyFileName = historyFileName;
	}

	public void setShareIntent(final Intent shareIntent)
	{
		// Uses the history file name current at this call.
		ActivityChooserModel.getInstance(context, historyFileName).setIntent(shareIntent);
	}

	@Override
	public View onCreateActionView()
	{
		final ActivityChooserView view = new ActivityChooserView(context);
		view.setModel(ActivityChooserModel.getInstance(context, historyFileName));
		// The view keeps this provider as a back reference.
		view.provider = this;
		return view;
	}

	@Override
	public boolean hasSubMenu()
	{
		return true;
	}

	@Override
	public void onPrepareSubMenu(final SubMenu subMenu)
	{
		subMenu.clear();
		final ActivityChooserModel model = ActivityChooserModel.getInstance(context, historyFileName);
		final PackageManager packageManager = context.getPackageManager();
		for(int i = 0; i < model.getActivityCount(); ++i)
		{
			final ResolveInfo activity = model.getActivity(i);
			// Both the item id and its order are the model index, which the click listener hands
			// back to startChosen.
			subMenu.add(0, i, i, activity.loadLabel(packageManager))
				.setIcon(activity.loadIcon(packageManager))
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final MenuItem item)
					{
						startChosen(context, model, item.getItemId());
						return true;
					}
				});
		}
	}

	/** Starts the chosen activity, unless the model's interceptor stops it. */
	static void startChosen(final Context context, final ActivityChooserModel model, final int index)
	{
		final Intent intent = model.chooseActivity(index);
		if(intent != null)
		{
			// The flag clears the started activity from the task when the task is reset, for
			// example when it is relaunched from the launcher.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			context.startActivity(intent);
		}
	}
}
