package com.mivorio.dev331365.app438468;

import android.view.ViewTreeObserver;
import android.widget.GridView;

/**
 * Sets the dashboard grid's column count once the grid is laid out: as many cells of
 * CELL_WIDTH_DP as its width holds, at least one.
 */
final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	private static final int CELL_WIDTH_DP = 96;
	private final Dashboard_000 dashboard;

	ColumnLayoutListener(final Dashboard_000 dashboard)
	{
		this.dashboard = dashboard;
	}

	@Override
	public final void onGlobalLayout()
	{
		final GridView gridView = (GridView) dashboard.findViewById(R.id.gridview);
		final float cellWidth = CELL_WIDTH_DP * gridView.getResources().getDisplayMetrics().density;
		if(gridView.getWidth() > 0)
		{
			gridView.setNumColumns(Math.max(1, (int) (gridView.getWidth() / cellWidth)));
			gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}
}
