/*
 * Walks a typed array of icon resource ids in LoaderTask, a Runnable wrapped by loaderThread. The
 * task loads each drawable the cache lacks, stores it in the supplied DrawableCache, and adds
 * every icon, cached or new, to the shared drawables list in array order. The context and the
 * typed array are reached through weak references, so the task does nothing if either has been
 * collected. recycleIcons releases the typed array, and reloadIcons obtains a fresh one from the
 * given Resources.
 */
package com.mivorio.dev331365.app438468;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// Loads the activity icons and keeps them in a cache.
public final class IconLoader
{
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the loader must
     * be built on a thread that has one.
     */
    final Handler handler = new Handler();
    final LoaderTask loaderTask = new LoaderTask();
    WeakReference<Context> contextRef = null;
    WeakReference<TypedArray> iconsRef = null;
    /**
     * Strong reference that keeps the typed array reachable while iconsRef points to it weakly;
     * reloadIcons replaces it.
     */
    private TypedArray iconsArray = null;
    /**
     * Kept so reloadIcons can obtain the same array again from new Resources.
     */
    private int iconsResId = 0;

    /**
     * Created together with the loader; it runs loaderTask once it is started.
     */
    Thread loaderThread = new Thread(loaderTask);
	final DrawableCache cache;
    /**
     * Plain ArrayList filled by LoaderTask with one drawable for each resolved id.
     */
    final ArrayList drawables;
    
    IconLoader(final DrawableCache cache, final Context context)
    {
    	this.cache = cache;
    	drawables = new ArrayList();
    	iconsResId = com.mivorio.dev331365.app438468.R.array.activity_000_icons;
    	contextRef = new WeakReference<Context>(context);
    	final Resources resources = context.getResources();
    	if(resources != null)
    	{
    		iconsArray = resources.obtainTypedArray(com.mivorio.dev331365.app438468.R.array.activity_000_icons);
    		iconsRef = new WeakReference<TypedArray>(iconsArray);
    	}
    }
    
    /**
     * Loads the activity icons
     */
    
    private class LoaderTask
    implements Runnable
    {
        public void run()
        {
        	final boolean isUiThread = false;
        	final ArrayList drawables = IconLoader.this.drawables;
        	
        	// If the array or the context has been collected, the list is left unchanged.
        	final TypedArray iconNames = iconsRef != null ? iconsRef.get() : null;
        	final Context context = contextRef != null ? contextRef.get() : null;
        	
        	if(iconNames != null && context != null)
        	{
        		final int size = iconNames.length();
            	for(int i = 0; i < size; ++i)
            	{
            		if(!isUiThread)
            		{
                        // Thread.interrupted both tests and clears the flag, so an interrupt stops
                        // the loop at the next index and leaves the icons loaded so far in the
                        // list.
                        synchronized (loaderTask)
                        {
                            if(Thread.interrupted())
                            {
                                break;
                            }
                        }
            		}
            		
            		// getResourceId returns the default 0 for entries that are not resources, and
            		// those entries are skipped.
            		final int iconId = iconNames.getResourceId(i, 0);
            		if(iconId != 0)
            		{
            			// On a cache hit the stored drawable is reused; on a miss it is loaded
            			// from resources, stored, and then added to the list.
            			final boolean hasIcon = cache.containsDrawable(iconId);
                		if(!hasIcon)
                		{
                			try
                			{
                				// A missing resource is skipped, so that id gets no entry in the
                				// cache or the list.
                				final Drawable icon = context.getResources().getDrawable(iconId);
                				cache.putDrawable(iconId, icon);
                				drawables.add(icon);
                			}
                			catch(final android.content.res.Resources.NotFoundException e)
                			{
                			}
                		}
                		else
                		{
                			final Drawable icon = cache.getDrawable(iconId);
                			drawables.add(icon);
                		}
            		}
            	}
        		
        		if(!isUiThread)
        		{
                    synchronized (loaderTask)
                    {
                        // Clear the interrupted flag
                        Thread.interrupted();
                    }
        		}
        	}
        }   
    }
    
    /**
     * Recycles the typed array if it is still reachable; after this it must not be read until
     * reloadIcons obtains a new one.
     */
    public final void recycleIcons()
    {
    	if(iconsRef != null)
    	{
    		final TypedArray icons = iconsRef.get();
    		if(icons != null)
    			icons.recycle();
    	}
    }
    
    /**
     * The old array is recycled before the replacement is obtained; with null resources only the
     * recycle step runs.
     */
    public final void reloadIcons(final Resources resources)
    {
    	recycleIcons();
    	if(resources != null)
    	{
    		iconsArray = resources.obtainTypedArray(iconsResId);
    		iconsRef = new WeakReference<TypedArray>(iconsArray);
    	}
    }
}
