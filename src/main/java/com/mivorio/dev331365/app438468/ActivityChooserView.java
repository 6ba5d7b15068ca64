/*
 * A share button that opens a modal list popup anchored to itself when tapped, first adding a
 * global layout listener to the view tree and telling the provider, if one is set, that its sub-UI
 * is visible. The popup's rows come from an adapter that reads the model on every call, so
 * setModel must come before any rows are wanted. A tap on a row closes the popup and passes the
 * model and the tapped position to ShareActionProvider.startChosen.
 */
package com.mivorio.dev331365.app438468;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's action view: a button that opens a list of the model's activities; a tap on
 * one starts it through the model.
 */
final class ActivityChooserView extends FrameLayout
{
	final BaseAdapter adapter = new ChooserAdapter();
	ActionProvider provider;
	private ActivityChooserModel model;
	private IcsListPopupWindow popup;
	private final ChooserLayoutListener layoutListener = new ChooserLayoutListener(this);

	ActivityChooserView(final Context context)
	{
		super(context);
		final ImageButton button = new ImageButton(context);
		button.setImageResource(R.drawable.abs__ic_menu_share_holo_dark);
		button.setContentDescription(context.getString(R.string.share));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v)
			{
				showPopup();
			}
		});
		addView(button);
	}

	final void setModel(final ActivityChooserModel model)
	{
		this.model = model;
		// The observer is given this view, so later changes in the model can reach the list.
		model.registerObserver(new ChooserDataObserver(this));
		// Refreshes a popup that may already be listing rows from an earlier model.
		adapter.notifyDataSetChanged();
	}

	final boolean isShowingPopup()
	{
		return popup != null && popup.isShowing();
	}

	/**
	 * The popup is created on first use and reused afterwards, so its adapter, anchor, modality
	 * and click handler are each set once.
	 */
	final IcsListPopupWindow getListPopupWindow()
	{
		if(popup == null)
		{
			popup = new IcsListPopupWindow(getContext());
			popup.setAdapter(adapter);
			popup.setAnchorView(this);
			popup.setModal(true);
			popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
				{
					// The popup closes first, and the position indexes the same model that the
					// adapter listed.
					popup.dismiss();
					ShareActionProvider.startChosen(getContext(), model, position);
				}
			});
		}
		return popup;
	}

	final void showPopup()
	{
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		getListPopupWindow().show();
		if(provider != null)
			provider.subUiVisibilityChanged(true);
	}

	private final class ChooserAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Reads as zero before setModel, so an empty list shows instead of failing on a null
			// model.
			return model == null ? 0 : model.getActivityCount();
		}

		@Override
		public Object getItem(final int position)
		{
			return model.getActivity(position);
		}

		@Override
		public long getItemId(final int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent)
		{
			// A recycled row is reused when the list offers one, and a new row is inflated
			// otherwise; the icon and label are loaded again on every call, so a reused row never
			// keeps an old entry's text.
			final View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
			final PackageManager packageManager = getContext().getPackageManager();
			final ResolveInfo activity = model.getActivity(position);
			((ImageView) row.findViewById(R.id.abs__icon)).setImageDrawable(activity.loadIcon(packageManager));
			((TextView) row.findViewById(R.id.abs__title)).setText(activity.loadLabel(packageManager));
			return row;
		}
	}
}
