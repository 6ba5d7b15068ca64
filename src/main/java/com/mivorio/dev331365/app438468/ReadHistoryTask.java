package com.mivorio.dev331365.app438468;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model's history file (one historical-record element per choice) into its records,
 * then has the model re-rank its activities on the UI thread.
 */
final class ReadHistoryTask implements Runnable
{
	final ActivityChooserModel owner;

	/** The byte argument only selects this constructor. */
	ReadHistoryTask(final ActivityChooserModel owner, final byte unused)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		final List<ComponentTimeWeight> records = new ArrayList<ComponentTimeWeight>();
		FileInputStream in = null;
		try
		{
			in = owner.context.openFileInput(owner.historyFile);
			final XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			for(int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
			{
				if(type == XmlPullParser.START_TAG && PersistHistoryTask.RECORD.equals(parser.getName()))
				{
					records.add(new ComponentTimeWeight(parser.getAttributeValue(null, PersistHistoryTask.ACTIVITY),
						Long.parseLong(parser.getAttributeValue(null, PersistHistoryTask.TIME)),
						Float.parseFloat(parser.getAttributeValue(null, PersistHistoryTask.WEIGHT))));
				}
			}
		}
		catch(final FileNotFoundException e)
		{
			// No history yet.
		}
		catch(final XmlPullParserException e)
		{
			records.clear();
		}
		catch(final IOException e)
		{
			records.clear();
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(final IOException e)
				{
				}
			}
		}
		synchronized(owner.mLock)
		{
			// Records added while the file was read are newer, so they stay last.
			owner.historicalRecords.addAll(0, records);
		}
		owner.handler.post(new ReloadRunnable(this));
	}
}
