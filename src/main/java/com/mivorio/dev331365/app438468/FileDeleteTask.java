package com.mivorio.dev331365.app438468;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the UI thread and tells the callback whether all of them are gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
	private final DeleteCallback callback;

	FileDeleteTask(final DeleteCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(final String... paths)
	{
		boolean deleted = true;
		for(final String path : paths)
			deleted &= new File(path).delete();
		return deleted;
	}

	@Override
	protected void onPostExecute(final Boolean deleted)
	{
		callback.onDeleted(deleted);
	}
}
