/*
 * Runnable that starts a stored Animation on a view held through a weak reference, so a pending
 * run does not keep the view alive.
 */
package com.mivorio.dev331365.app438468;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter
implements Runnable
{
	private final WeakReference viewRef;
	private final Animation animation;
	
	public AnimationStarter(final View view, final Animation animation)
	{
		viewRef = new WeakReference(view);
		this.animation = animation;
		
	}

	@Override
	public final void run()
	{
		final View view = (View) viewRef.get();
		final Animation anim = this.animation;
		// Skips the work when the view was collected or no animation was given, and also when the
		// view is GONE.
		if(view != null && anim != null)
		{
			if(view.getVisibility() != View.GONE)
			{
				view.startAnimation(anim);
			}
		}
		
		return;
	}
}
