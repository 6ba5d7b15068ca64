/*
 * Writes the chooser model's historical records to its private history file as XML. The root
 * element is historical-records, holding one historical-record per record with activity, time and
 * weight attributes. The records are copied under the model's lock, so the file is written without
 * holding it. On an IOException the model is marked to persist again, and the stream is closed in
 * every case.
 */
package com.mivorio.dev331365.app438468;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's historical records to its history file, which ReadHistoryTask reads back.
 */
final class PersistHistoryTask implements Runnable
{
	static final String RECORDS = "historical-records";
	static final String RECORD = "historical-record";
	static final String ACTIVITY = "activity";
	static final String TIME = "time";
	static final String WEIGHT = "weight";

	private final ActivityChooserModel owner;

	/** The byte argument only selects this constructor. */
	PersistHistoryTask(final ActivityChooserModel owner, final byte unused)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		final List<ComponentTimeWeight> records;
		synchronized(owner.mLock)
		{
			// With this copy, other threads can change the records while the slow file write runs.
			records = new ArrayList<ComponentTimeWeight>(owner.historicalRecords);
		}
		FileOutputStream out = null;
		try
		{
			// MODE_PRIVATE replaces the file rather than appending, so each run writes the
			// complete list.
			out = owner.context.openFileOutput(owner.historyFile, Context.MODE_PRIVATE);
			final XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, RECORDS);
			for(final ComponentTimeWeight record : records)
			{
				serializer.startTag(null, RECORD);
				serializer.attribute(null, ACTIVITY, record.component.flattenToString());
				serializer.attribute(null, TIME, String.valueOf(record.time));
				serializer.attribute(null, WEIGHT, String.valueOf(record.weight));
				serializer.endTag(null, RECORD);
			}
			serializer.endTag(null, RECORDS);
			serializer.endDocument();
		}
		catch(final IOException e)
		{
			// The write failed part way, so flagging the model lets a later persist write the file
			// again.
			ActivityChooserModel.markNeedsPersist(owner);
		}
		finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(final IOException e)
				{
				}
			}
		}
	}
}
