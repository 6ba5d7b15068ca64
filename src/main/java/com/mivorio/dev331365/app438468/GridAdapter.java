/*
 * Supplies the dashboard grid's cells, each a vertical layout of an icon above a title taken from
 * resource arrays. IconLoader loads the icons on its own thread and stores them through
 * putDrawable. getView either shows an icon that is already cached or queues an
 * ImageViewDrawableSetter under that icon's id. putDrawable posts the queued setters to the
 * handler's thread once the icon arrives. The icons and waiting maps are read and changed only
 * under the adapter's lock, because both threads use them. a(dashboard) starts the loader once,
 * and a() interrupts it and recycles the icons.
 */
package com.mivorio.dev331365.app438468;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dashboard's cells: one per entry of activity_000_titles, each with its icon from
 * activity_000_icons. IconLoader loads the icons on its own thread into this cache; a cell whose
 * icon is not loaded yet gets it through an ImageViewDrawableSetter once it is.
 */
final class GridAdapter extends BaseAdapter implements DrawableCache
{
	private final Context context;
	private final String[] titles;
	private final int[] iconIds;
	private final Map<Integer, Drawable> icons = new HashMap<Integer, Drawable>();
	/**
	 * Cells waiting for an icon, keyed by icon id. putDrawable removes a whole entry at once, so
	 * each queued callback runs at most once.
	 */
	private final Map<Integer, List<DrawableCallback>> waiting = new HashMap<Integer, List<DrawableCallback>>();
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that builds the
	 * adapter; the queued cells are updated there.
	 */
	private final Handler handler = new Handler();
	private final IconLoader iconLoader;

	GridAdapter(final Dashboard_000 dashboard)
	{
		context = dashboard;
		titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
		final TypedArray iconArray = dashboard.getResources().obtainTypedArray(R.array.activity_000_icons);
		iconIds = new int[iconArray.length()];
		// An entry that is not a resource yields 0, which getView treats as having no icon.
		for(int i = 0; i < iconIds.length; ++i)
			iconIds[i] = iconArray.getResourceId(i, 0);
		iconArray.recycle();
		iconLoader = new IconLoader(this, dashboard);
	}

	/** Stops loading and lets the icons go. */
	final void a()
	{
		iconLoader.loaderThread.interrupt();
		iconLoader.recycleIcons();
	}

	/** Starts loading the icons the first time the dashboard resumes. */
	final void a(final Dashboard_000 dashboard)
	{
		// A Thread can be started only once, so this NEW check stops later resumes from throwing
		// IllegalThreadStateException.
		if(iconLoader.loaderThread.getState() == Thread.State.NEW)
			iconLoader.loaderThread.start();
	}

	@Override
	public final synchronized Drawable getDrawable(final int iconId)
	{
		return icons.get(iconId);
	}

	@Override
	public final synchronized boolean containsDrawable(final int iconId)
	{
		return icons.containsKey(iconId);
	}

	/** Called on the loader's thread; the waiting cells get the icon on the UI thread. */
	@Override
	public final synchronized void putDrawable(final int iconId, final Drawable icon)
	{
		icons.put(iconId, icon);
		final List<DrawableCallback> callbacks = waiting.remove(iconId);
		if(callbacks != null)
		{
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					for(final DrawableCallback callback : callbacks)
						callback.onDrawableReady(icon);
				}
			});
		}
	}

	@Override
	public final int getCount()
	{
		return titles.length;
	}

	@Override
	public final Object getItem(final int position)
	{
		return titles[position];
	}

	@Override
	public final long getItemId(final int position)
	{
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		LinearLayout cell = (LinearLayout) convertView;
		if(cell == null)
		{
			cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.addView(new ImageView(context));
			final TextView titleView = new TextView(context);
			titleView.setGravity(Gravity.CENTER);
			cell.addView(titleView);
		}
		final ImageView iconView = (ImageView) cell.getChildAt(0);
		((TextView) cell.getChildAt(1)).setText(titles[position]);

		// Positions past the end of the icon array get id 0, so they show no icon and are never
		// queued.
		final int iconId = position < iconIds.length ? iconIds[position] : 0;
		// A recycled cell would otherwise keep showing the previous position's icon until the new
		// one loads.
		iconView.setImageDrawable(null);
		iconView.setTag(iconId);
		synchronized(this)
		{
			final Drawable icon = icons.get(iconId);
			if(icon != null)
			{
				iconView.setTag(null);
				iconView.setImageDrawable(icon);
			}
			else if(iconId != 0)
			{
				List<DrawableCallback> callbacks = waiting.get(iconId);
				if(callbacks == null)
				{
					callbacks = new ArrayList<DrawableCallback>();
					waiting.put(iconId, callbacks);
				}
				// Several cells can wait on the same icon id; each is given its own setter in that
				// id's list.
				callbacks.add(new ImageViewDrawableSetter(iconView, iconId));
			}
		}
		return cell;
	}
}
