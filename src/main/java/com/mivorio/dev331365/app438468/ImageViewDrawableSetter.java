/*
 * Callback that puts a loaded drawable into an ImageView only while the view's tag still holds the
 * expected integer id, so a view retagged with another id keeps its image. The view is held
 * through a soft reference.
 */
package com.mivorio.dev331365.app438468;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewDrawableSetter
implements DrawableCallback
{
	private final SoftReference viewRef;
	private final int tagId;
	
	public ImageViewDrawableSetter(final ImageView imageView, final int tagId)
	{
		viewRef = new SoftReference(imageView);
		this.tagId = tagId;
		
	}

	@Override
	public final void onDrawableReady(final Drawable drawable)
	{
		final ImageView imageView = (ImageView) viewRef.get();
		if(imageView != null)
		{
			// Only set the drawable if the view still expects this one
			final Object viewTag = imageView.getTag();
			if(viewTag != null && viewTag instanceof Integer && ((Integer)viewTag).intValue() == tagId)
			{
				// Clearing the tag before setting the image marks the request as served, so a
				// second delivery for the same id is ignored.
				imageView.setTag(null);
				imageView.setImageDrawable(drawable);
			}
		}
		
		return;
	}
}
