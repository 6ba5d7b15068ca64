/*
 * Relays change and invalidation events from the observed data to the chooser view's adapter.
 * Observers of that adapter then hear them too, after the base handling runs.
 */
package com.mivorio.dev331365.app438468;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {

	final ActivityChooserView chooserView;

	ChooserDataObserver(ActivityChooserView chooserView) {
		this.chooserView = chooserView;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		chooserView.adapter.notifyDataSetChanged();
	}

	@Override
	public final void onInvalidated() {
		super.onInvalidated();
		chooserView.adapter.notifyDataSetInvalidated();
	}
}
