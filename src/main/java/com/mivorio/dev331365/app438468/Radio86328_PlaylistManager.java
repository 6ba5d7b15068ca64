/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * around one process-wide current playlist kept in a static field. onHandleIntent dispatches on
 * the action: LOAD reads a file via loadPlaylist if it is young enough, EXPAND appends tracks from
 * string-array resources to the current playlist, and SAVE writes it via savePlaylist. Each step
 * records its state with setStatus, which also commits it to private SharedPreferences for the
 * static getStatus helpers, and each outcome is broadcast. CANCEL acts in onStartCommand, before
 * queueing, so it can reach work already running.
 */
package com.mivorio.dev331365.app438468;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio86328_PlaylistManager extends IntentService {
	public Radio86328_PlaylistManager() {
		super("Radio86328_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	/**
	 * Shared by every instance and by getCurrentPlaylist/setCurrentPlaylist callers; LOAD and
	 * EXPAND replace it on success, EXPAND and SAVE read it, so either one before any successful
	 * load finds null and reports an error.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
	 * hence volatile; holds the latest store, for a load or a save.
	 */
	private volatile PlaylistStore storage;
	/**
	 * Shared across threads like storage and never cleared, so a later LOAD also checks a builder
	 * cancelled during an earlier expansion.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Last status set; onDestroy and the broadcasts read this field, other components use
	 * getStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by CANCEL and never reset, so a later LOAD with a filename, or EXPAND with a
	 * current playlist, on this instance reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Returns the stored playlist, or null when it is missing, unreadable, cancelled, failed or
	 * older than maxAgeInMillis; the reason stays in status for the caller's broadcast.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillis)
	{
		Playlist ret = null;
		storage = new PlaylistStore();
		if (null != storage)
		{
			try
			{
				// Taken before loading, so reading time does not add to the age.
				long now = System.currentTimeMillis();
				// FileNotFoundException, a subclass of IOException, is caught first to give
				// NOT_FOUND; a store ending cancelled or failed without throwing sets nothing, so
				// status stays LOADING.
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.hasFailed())
				{
					long age = now - storage.timestamp;
					// Zero or less disables the check; a negative age, a timestamp after now,
					// counts as stale. Example: limit 86400000 and a timestamp 90000000 ms ago
					// gives age 90000000 > limit, so STALE and null.
					if (maxAgeInMillis <= 0 || (age >= 0 && age <= maxAgeInMillis))
					{
						ret = storage.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException ex)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return ret;
	}
	/**
	 * UNKNOWN until setStatus has written the key; valueOf throws IllegalArgumentException for a
	 * string that names no constant, and setStatus always writes name().
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status1 = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev331365.app438468.Radio86328.PlaylistManager", Context.MODE_PRIVATE);
		if (null != prefs)
		{
			if (prefs.contains("STATUS"))
			{
				status1 = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status1;
	}
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Radio86328_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	/**
	 * Needs a playlist and a non-empty filename; otherwise, or on an IOException from save, it
	 * sets ERROR_SAVING and broadcasts the error with the filename, possibly null. Success returns
	 * early and skips that.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (null != playlist && null != filename && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(playlist);
			if (null != storage)
			{
				try
				{
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					Intent saved = new Intent();
					saved.setAction("com.mivorio.dev331365.app438468.Radio86328.PlaylistManager.broadcast.PLAYLIST_SAVED");
					saved.addCategory(Intent.CATEGORY_DEFAULT);
					saved.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(saved);
					return;
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	/**
	 * commit() is synchronous, so getStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.Radio86328.PlaylistManager", Context.MODE_PRIVATE);
		if (null != prefs)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (null != prefsEditor)
			{
				prefsEditor.putString("STATUS", status.name());
				prefsEditor.commit();
			}
		}
	}
	/**
	 * Carries the current status so receivers can tell failures apart, hence callers set the
	 * status first; filename and id are added only when non-null.
	 */
	private void broadcastError(String filename, String id)
	{
		Intent fail = new Intent();
		fail.setAction("com.mivorio.dev331365.app438468.Radio86328.PlaylistManager.broadcast.ERROR");
		fail.addCategory(Intent.CATEGORY_DEFAULT);

		fail.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS", status.name());
		if (null != filename)
		{
			fail.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", filename);
		}
		if (null != id)
		{
			fail.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID", id);
		}

		sendBroadcast(fail);
	}static boolean isExpanding(ContextWrapper context)
	{
		return PlaylistStatus.EXPANDING == getStatus(context);
	}
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus stat = getStatus(context);
		return (PlaylistStatus.LOADING == stat) || (PlaylistStatus.EXPANDING == stat);
	}
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus stat = getStatus(context);
		return (PlaylistStatus.SAVING == stat) || (PlaylistStatus.EXPANDING == stat);
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	@Override
	public void onDestroy()
	{
		// While status is SAVING the store keeps writing; otherwise a pending or running store is
		// marked cancelled, as is a pending or running builder.
		if (PlaylistStatus.SAVING != status)
		{
			if (null != storage && (storage.isPending() || storage.isRunning())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if (null != expander && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent)
		{
			final String action = intent.getAction();
			if ("com.mivorio.dev331365.app438468.Radio86328.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
				// Default 86400000 ms is 24 hours; zero or less accepts any age.
				long maxAgeInMillis = intent.getLongExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
				if (null == filename || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist loaded = loadPlaylist(filename, maxAgeInMillis);
					if (cancelled || (null != storage && storage.isCancelled()) || (null != expander && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						// status is what loadPlaylist left: NOT_FOUND, STALE, ERROR_LOADING, or
						// LOADING when the store failed without an exception.
						if (null == loaded)
						{
							Intent fail = new Intent();
							fail.setAction("com.mivorio.dev331365.app438468.Radio86328.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							fail.addCategory(Intent.CATEGORY_DEFAULT);

							fail.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS", status.name());
							fail.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(fail);
						}
						else if (null != loaded)
						{
							Intent success = new Intent();
							success.setAction("com.mivorio.dev331365.app438468.Radio86328.PlaylistManager.broadcast.PLAYLIST_LOADED");
							success.addCategory(Intent.CATEGORY_DEFAULT);

							// Set before broadcasting so receivers can fetch it with
							// getCurrentPlaylist.
							setCurrentPlaylist(loaded);
							success.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(success);
						}
					}
				}
			}
			else if ("com.mivorio.dev331365.app438468.Radio86328.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// One read, so the expansion uses a single snapshot even if setCurrentPlaylist
				// runs meanwhile.
				Playlist source = currentPlaylist;
				if (null != source)
				{
					String id = source.getId();
					// Ids default to 0; getStringArray is not guarded, so an id naming no array
					// throws out of onHandleIntent.
					int fileResourceId = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", 0);
					int titleResourceId = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionResourceId = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypeResourceId = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
					// Only an empty string is excluded; a null filename still sets save, and
					// savePlaylist then reports ERROR_SAVING.
					boolean save = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					Playlist extended = null;
					// Checked before building, so a cancel that came while this intent was queued
					// skips the work.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());
						return;
					}
					else if (null != source)
					{
						Resources res = getResources();
						if (null != res)
						{
							expander = new PlaylistBuilder(source.getId(), source.getName());
							if (null != expander)
							{
								String[] fileNames = res.getStringArray(fileResourceId);
								String[] trackTitles = res.getStringArray(titleResourceId);
								String[] trackDescriptions = res.getStringArray(descriptionResourceId);
								String[] trackTypes = res.getStringArray(trackTypeResourceId);
								extended = expander.
										setDescription(source.getDescription()).
										setLink(source.getLink()).
										setTracks(source.getTracks()).
										addTracks(fileNames, trackTitles, trackDescriptions, trackTypes).
										build();
							}
						}
					}
					// Either the service flag or the builder's flag gives CANCELLED_EXPANDING even
					// when extended is not null, so a CANCEL arriving during build() discards the
					// result.
					if (cancelled || (null != expander && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					}
					else if (null != extended)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (null != extended)
						{
							Intent success = new Intent();
							success.setAction("com.mivorio.dev331365.app438468.Radio86328.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							success.addCategory(Intent.CATEGORY_DEFAULT);

							// Replaced before the broadcast and the save, so receivers and
							// savePlaylist see the expanded playlist; status goes EXPANDED,
							// SAVING, then SAVED or ERROR_SAVING.
							setCurrentPlaylist(extended);
							success.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID", extended.getId());
							sendBroadcast(success);
						}
						if (save)
						{
							savePlaylist(extended, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
				else
				{
					// No current playlist, so the error has neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev331365.app438468.Radio86328.PlaylistManager.action.SAVE".equals(action))
			{
				// savePlaylist sets SAVING again and switches to ERROR_SAVING if currentPlaylist
				// or the filename is missing.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev331365.app438468.Radio86328.PlaylistManager.action.CANCEL".equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread for each start, before super queues the intent, so CANCEL
		// reaches a task already running on the worker; the CANCEL intent is still queued and is a
		// no-op in onHandleIntent.
		if (intent!=null)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev331365.app438468.Radio86328.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (null != storage)
				{
					// The store's state is set directly; the builder is stopped through its cancel
					// method.
					storage.state = TaskState.CANCELLED;
				}
				if (null != expander)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
