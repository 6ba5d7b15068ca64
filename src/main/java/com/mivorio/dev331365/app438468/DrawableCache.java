/*
 * Store of drawables keyed by resource id, which IconLoader checks before loading an icon.
 */
package com.mivorio.dev331365.app438468;

import android.graphics.drawable.Drawable;

public interface DrawableCache
{
	public Drawable getDrawable(final int iconId);
	public void putDrawable(final int iconId, final Drawable icon);
	public boolean containsDrawable(final int iconId);
}
