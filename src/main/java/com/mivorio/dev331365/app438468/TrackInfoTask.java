package com.mivorio.dev331365.app438468;

import android.os.AsyncTask;

/**
 * A lookup of a track's info off the UI thread; the screens keep the running one to cancel it
 * from their dialogs.
 */
public abstract class TrackInfoTask<Source, Info> extends AsyncTask<Source, Void, Info>
{
}
