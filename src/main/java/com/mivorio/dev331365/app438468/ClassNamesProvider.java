package com.mivorio.dev331365.app438468;

import android.content.Context;

/**
 * A screen that lists the class names of the screens it opens.
 */
public interface ClassNamesProvider
{
	String[] getClassNamesArray(Context context);
}
