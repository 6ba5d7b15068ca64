/*
 * Receives a drawable once it is ready, as ImageViewDrawableSetter does.
 */
package com.mivorio.dev331365.app438468;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{
	public void onDrawableReady(final Drawable drawable);
}
