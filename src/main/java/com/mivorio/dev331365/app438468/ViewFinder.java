package com.mivorio.dev331365.app438468;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds the slot for an ad in a container: the container or the first view within it whose
 * laid-out height is the ad's.
 */
final class ViewFinder
{
	static View findView(final View container, final int height)
	{
		if(container.getHeight() == height)
			return container;
		if(container instanceof ViewGroup)
		{
			final ViewGroup group = (ViewGroup) container;
			for(int i = 0; i < group.getChildCount(); ++i)
			{
				final View found = findView(group.getChildAt(i), height);
				if(found != null)
					return found;
			}
		}
		return null;
	}
}
