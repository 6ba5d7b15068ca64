/*
 * Keeps, for each history file name, one shared model of the activities that can handle an intent,
 * plus a list of weighted launch records for them. getInstance creates or returns the model and,
 * on first use, queues a history read on a background thread. setIntent fills the activity list
 * from the package manager. chooseActivity and setDefaultActivity add records; each addition trims
 * the list, queues a persist on that same thread, and notifies the listener and the data-set
 * observers. Because one single-thread executor is shared, read and persist tasks run one at a
 * time in the order they were queued.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable {
	static final String TAG;
	/**
	 * Guards sInstances; getInstance takes a model's mLock only while holding this lock, so this
	 * lock is always acquired first there.
	 */
	private static final Object sInstanceRegistryLock;
	/**
	 * Maps a history file name to its model; in this HashMap a null name is a usable key like any
	 * other.
	 */
	private static final Map sInstances;
	/**
	 * One worker thread is shared by every model, so history reads and persists never overlap.
	 */
	private static final Executor sExecutor;
	/**
	 * Held by most methods that touch the activity and record lists or the read and persist flags.
	 */
	final Object mLock;
	private final List activities;
	final List historicalRecords;
	private PlaylistsListener historyListener;
	/**
	 * Maximum number of records kept; trimHistory drops the oldest ones beyond it.
	 */
	private int historySize;
	private Intent historyIntent;
	private boolean needsHistoryRead;
	private boolean historyReadStarted;
	boolean needsPersist;
	final Handler handler;
	private Checkable launchInterceptor;
	final Context context;
	final String historyFile;

	static {
		TAG = ActivityChooserModel.class.getSimpleName();
		sInstanceRegistryLock = new Object();
		sInstances = new HashMap();
		sExecutor = Executors.newSingleThreadExecutor();
	}

	private ActivityChooserModel(Context context, String historyFileName) {
		mLock = new Object();
		activities = new ArrayList();
		historicalRecords = new ArrayList();
		historyListener = new PackageRanker(this, (byte) 0);
		historySize = 50;
		needsHistoryRead = true;
		historyReadStarted = false;
		needsPersist = true;
		handler = new Handler();
		this.context = context.getApplicationContext();
		// Appends the .xml suffix when it is missing, so "recent" becomes "recent.xml". A null or
		// empty name is kept as is, and then no read or persist task is ever queued.
		if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
			historyFile = historyFileName + ".xml";
		} else {
			historyFile = historyFileName;
		}
	}

	public static ActivityChooserModel getInstance(Context context,
			String historyFileName) {
		ActivityChooserModel dataModel;
		synchronized (sInstanceRegistryLock) {
			dataModel = (ActivityChooserModel) sInstances.get(historyFileName);
			if (dataModel == null) {
				dataModel = new ActivityChooserModel(context, historyFileName);
				sInstances.put(historyFileName, dataModel);
			}
			synchronized (dataModel.mLock) {
				// Both flags start true in the constructor, so the first getInstance for a name
				// queues the read. historyReadStarted is set even when there is no file, and
				// addHistoricalRecord depends on it.
				if (dataModel.needsHistoryRead && dataModel.needsPersist) {
					dataModel.needsHistoryRead = false;
					dataModel.historyReadStarted = true;
					if (!TextUtils.isEmpty(dataModel.historyFile)) {
						sExecutor.execute(new ReadHistoryTask(dataModel, (byte) 0));
					}
				}
			}
		}
		return dataModel;
	}

	private boolean addHistoricalRecord(ComponentTimeWeight historicalRecord) {
		boolean added;
		synchronized (mLock) {
			added = historicalRecords.add(historicalRecord);
			if (added) {
				needsPersist = true;
				// Trims before persisting, so the saved history is never longer than historySize.
				trimHistory();
				synchronized (mLock) {
					// historyReadStarted is set only in getInstance, so adding a record to a model
					// that did not come from there throws.
					if (historyReadStarted) {
						if (needsPersist) {
							needsPersist = false;
							needsHistoryRead = true;
							if (!TextUtils.isEmpty(historyFile)) {
								sExecutor.execute(new PersistHistoryTask(this, (byte) 0));
							}
						}
						notifyListener();
					} else {
						throw new IllegalStateException(
								"No preceding call to #readHistoricalData");
					}
				}
			}
		}
		return added;
	}

	final void notifyListener() {
		synchronized (mLock) {
			// While no activities are loaded, neither the listener nor the data-set observers are
			// told anything; the listener receives a read-only view of the records.
			if (historyListener != null && !activities.isEmpty()) {
				PlaylistsListener listener = historyListener;
				Intent intent = historyIntent;
				listener.onListsChanged(activities,
						Collections.unmodifiableList(historicalRecords));
				notifyChanged();
			}
		}
	}

	final void trimHistory() {
		List historicalRecords = this.historicalRecords;
		// Removes from the front, where the oldest records are: with historySize 50 and 53
		// records, index 0 is removed three times.
		int pruneCount = historicalRecords.size() - historySize;
		if (pruneCount > 0) {
			needsPersist = true;
			for (int i = 0; i < pruneCount; i++) {
				historicalRecords.remove(0);
			}
		}
	}

	static boolean markNeedsPersist(ActivityChooserModel model) {
		model.needsPersist = true;
		return true;
	}

	public final int getActivityCount() {
		synchronized (mLock) {
			return activities.size();
		}
	}

	public final int getActivityIndex(ResolveInfo resolveInfo) {
		// Compares by reference, not equals, and reads without mLock; the result is -1 when the
		// ResolveInfo is not in the list.
		List activities = this.activities;
		int activityCount = activities.size();
		int i = 0;
		while (true) {
			if (i >= activityCount) {
				i = -1;
				break;
			} else {
				if (((WeightedResolveInfo) activities.get(i)).resolveInfo == resolveInfo) {
					break;
				}
				i++;
			}
		}
		return i;
	}

	public final ResolveInfo getActivity(int index) {
		ResolveInfo resolveInfo;
		synchronized (mLock) {
			resolveInfo = ((WeightedResolveInfo) activities.get(index)).resolveInfo;
		}
		return resolveInfo;
	}

	public final void setIntent(Intent intent) {
		synchronized (mLock) {
			// Passing the same Intent object again does nothing; a different object, even an equal
			// one, rebuilds the list.
			if (historyIntent != intent) {
				historyIntent = intent;
				activities.clear();
				if (historyIntent != null) {
					List queryIntentActivities = context.getPackageManager()
							.queryIntentActivities(historyIntent, 0);
					int i = 0;
					for (int size = queryIntentActivities.size(); i < size; i++) {
						ResolveInfo resolveInfo = (ResolveInfo) queryIntentActivities
								.get(i);
						activities.add(new WeightedResolveInfo(this, resolveInfo));
					}
					notifyListener();
				} else {
					// With no intent the list stays empty, so observers are told directly, because
					// notifyListener skips an empty list.
					notifyChanged();
				}
			}
		}
	}

	public final void setLaunchInterceptor(Checkable launchInterceptor) {
		this.launchInterceptor = launchInterceptor;
	}

	public final Intent chooseActivity(int index) {
		// Throws if index is outside the activity list; the returned intent is a copy of the
		// stored one, pinned to the chosen component.
		WeightedResolveInfo choice = (WeightedResolveInfo) activities.get(index);
		ComponentName componentName = new ComponentName(
				choice.resolveInfo.activityInfo.packageName,
				choice.resolveInfo.activityInfo.name);
		Intent intent;
		intent = new Intent(historyIntent);
		intent.setComponent(componentName);
		if (launchInterceptor != null) {
			new Intent(intent);
			// When the interceptor reports isAvailable as true, null is returned and no record is
			// added.
			if (launchInterceptor.isAvailable()) {
				return null;
			}
		}
		addHistoricalRecord(new ComponentTimeWeight(componentName,
				System.currentTimeMillis(), 1.0f));
		return intent;
	}

	public final ResolveInfo getDefaultActivity() {
		synchronized (mLock) {
			if (!activities.isEmpty()) {
				return ((WeightedResolveInfo) activities.get(0)).resolveInfo;
			}
		}
		return null;
	}

	public final void setDefaultActivity(int index) {
		ComponentName componentName;
		WeightedResolveInfo newDefaultActivity = (WeightedResolveInfo) activities
				.get(index);
		WeightedResolveInfo secondaryWeight = (WeightedResolveInfo) activities.get(0);
		// The record weight is the first entry's weight minus the chosen one's, plus 5: with
		// weights 10 and 3 the record weighs 12. On an empty list, get(0) throws before this
		// point.
		float weight = secondaryWeight != null ? secondaryWeight.weight
				- newDefaultActivity.weight + 5.0f : 1.0f;
		componentName = new ComponentName(
				newDefaultActivity.resolveInfo.activityInfo.packageName,
				newDefaultActivity.resolveInfo.activityInfo.name);
		addHistoricalRecord(new ComponentTimeWeight(componentName,
				System.currentTimeMillis(), weight));
	}
}
