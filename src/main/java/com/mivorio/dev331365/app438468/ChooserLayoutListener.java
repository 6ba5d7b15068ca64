/*
 * On each global layout, keeps the chooser popup in step with the view. The popup is dismissed
 * once the view is hidden; otherwise it is shown again and the provider is told its sub-UI is
 * visible.
 */
package com.mivorio.dev331365.app438468;

import android.view.ViewTreeObserver;

class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final ActivityChooserView view;

	ChooserLayoutListener(ActivityChooserView v){view = v;}

	public final void onGlobalLayout()
	{
		if (view.isShowingPopup())
		{
			if (!view.isShown())
			{
				view.getListPopupWindow().dismiss();
			}
			else
			{
				view.getListPopupWindow().show();
				if (view.provider != null)
					view.provider.subUiVisibilityChanged(true);
			}
		}
	}
}
