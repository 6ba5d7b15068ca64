/*
 * Starts a screen either from a ready Intent or from a class name resolved against the app's
 * package name, and in both cases hands a LaunchRequest to ActivityTracker. When the named class
 * is not an Activity subclass, it is instantiated, and each method it declares named runIntent is
 * invoked with the calling activity.
 */
package com.mivorio.dev331365.app438468;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{
	public static void launch(final Activity activity, final Intent intent)
	{
		// prepare runs before the request is built and passed to ActivityTracker.launch, and the
		// name-based overload keeps this same order.
		ActivityTracker.prepare();
		final LaunchRequest intentLauncher = new LaunchRequest(activity, intent);
		ActivityTracker.launch(activity, intentLauncher);
	}

	public static void launch(final Activity activity, final String targetClassName, final String itemTitle)
	{
		final String packageName = activity.getPackageName();
		// The name is relative to the package, so package a.b with name Settings yields
		// a.b.Settings.
		final String fullClassName = packageName + '.' + targetClassName;
		
		try
		{
			final Class<Activity> activityType = Activity.class;
			@SuppressWarnings("unchecked")
			final Class<Object> targetType = (Class<Object>) Class.forName(fullClassName);
			// isAssignableFrom is true for Activity and each of its subclasses, so only those get
			// an Intent; any other class takes the runIntent path.
			if(activityType.isAssignableFrom(targetType))
			{
				@SuppressWarnings("unchecked")
				final Class<? extends Activity> targetActivityClass = (Class<? extends Activity>) (Class<?>) targetType;
				final Intent intent  = new Intent(activity, targetActivityClass);
				// With FLAG_ACTIVITY_CLEAR_TOP, if the target already runs in the task, the
				// activities above it are finished instead of a new copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivityTracker.prepare();
				final LaunchRequest intentLauncher = new LaunchRequest(activity, intent);
				ActivityTracker.launch(activity, intentLauncher);
			}
			else
			{
				// Not an activity: call its runIntent method instead
				final Object target = targetType.newInstance();
				// getDeclaredMethods returns only methods declared on the class itself, not
				// inherited ones, and each runIntent found gets the activity as its single
				// argument.
				final Method[] methods = targetType.getDeclaredMethods();
				for(final Method method : methods)
				{
					if(method.getName().equals("runIntent"))
					{
						try
						{
							method.invoke(target, activity);
						}
						catch(final InvocationTargetException e)
						{
						}
					}
				}
			}
		}
		catch(final ClassNotFoundException e)
		{
			final String message = "Unknown class '" + fullClassName + "' for '" + itemTitle + "' activity.";
		}
		catch(final InstantiationException e)
		{
		}
		catch(final IllegalAccessException e)
		{
		}
	}
}
