/*
 * Runs playlist load, expand and save jobs on a background worker queue, announces each result by
 * broadcast, and persists the current PlaylistStatus in its own SharedPreferences file for the
 * static is...() helpers. LOAD reads a stored playlist via PlaylistStore and drops it as STALE
 * past a max age. EXPAND builds a new version of the shared static playlist with tracks from four
 * string-array resources, and SAVE writes the shared playlist out. EXPAND and SAVE therefore
 * depend on a prior LOAD or setCurrentPlaylist. CANCEL is handled in onStartCommand, which sets
 * flags the worker checks between steps.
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

public class Radio86326_PlaylistManager extends IntentService {

	/**
	 * Written only by CANCEL on the main thread and read by the worker, hence volatile; no code
	 * clears it, so it holds for the rest of this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Store of the most recent load or save; each call replaces it, and CANCEL or onDestroy may
	 * mark it CANCELLED from the main thread.
	 */
	private volatile PlaylistStore playlistCache;
	/**
	 * Builder of the most recent EXPAND; it is not cleared afterward, so a later LOAD's
	 * cancellation check also consults it.
	 */
	private volatile PlaylistBuilder playlistExpander;
	/**
	 * Mirror of the last value given to setStatus; error and NOT_LOADED broadcasts read it, so the
	 * status must be set first.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Process-wide and volatile, so a playlist stored by the worker is seen by reads on other
	 * threads; LOAD, EXPAND and setCurrentPlaylist write it, EXPAND and SAVE read it.
	 */
	private static volatile Playlist currentPlaylist;
	
	public Radio86326_PlaylistManager() {
		// Names the IntentService worker thread.
		super("Radio86326_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Gives back the stored playlist only when fresh; otherwise null, with status set to STALE,
	 * NOT_FOUND or ERROR_LOADING, or still LOADING if the store signals cancel or failure without
	 * an exception.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist playlist = null;
		long now;
		long age;
		
		playlistCache = new PlaylistStore();
		if (playlistCache == null)
			return null;
		try {
			// Taken before loading, so load time is not counted as age.
			now = System.currentTimeMillis();
			playlistCache.load(this, fileName);
			if (!playlistCache.isCancelled() && !playlistCache.hasFailed()) {
				age = now - playlistCache.timestamp;
				// A limit of 0 or less skips the test; a negative age (timestamp ahead of the
				// clock) is stale. Example: with the 86400000 ms default, a playlist 3 hours old
				// has age 10800000 and is FRESH, while one 30 hours old has 108000000 and is
				// STALE.
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = playlistCache.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		} catch (FileNotFoundException e) {
			// Absence of the file is distinguished from other I/O failures, which are logged as
			// ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}

	/**
	 * Returns the value setStatus persisted, available even with no running instance, or UNKNOWN
	 * before any write. valueOf throws on a non-constant string, but only name() values are stored
	 * here.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(
				"com.mivorio.dev331365.app438468.Radio86326.PlaylistManager", Context.MODE_PRIVATE);
		
		if (sharedPrefs != null && sharedPrefs.contains("STATUS"))
			currentStatus = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return currentStatus;
	}
	
	/**
	 * Seeds the shared playlist for later EXPAND or SAVE requests.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty name fails fast with ERROR_SAVING and an error broadcast;
	 * otherwise a new PlaylistStore writes the file, followed by PLAYLIST_SAVED, or ERROR_SAVING
	 * if an IOException occurs.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		Intent toBroadcast;

		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		// While status is SAVING, onDestroy does not cancel this store.
		setStatus(PlaylistStatus.SAVING);
		playlistCache = new PlaylistStore(playlist);
		if (playlistCache == null)
			return;
		try {
			playlistCache.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			toBroadcast = new Intent();
			toBroadcast.setAction("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.broadcast.PLAYLIST_SAVED");
			toBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
			toBroadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", fileName);
			sendBroadcast(toBroadcast);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}
	
	/**
	 * Keeps field and preferences in step; commit() is synchronous, so the new value is readable
	 * through getStatus as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		SharedPreferences sharedPrefs;
		SharedPreferences.Editor prefEditor;
		
		this.status = status;

		sharedPrefs = getSharedPreferences("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			prefEditor = sharedPrefs.edit();
			if (prefEditor != null) {
				prefEditor.putString("STATUS", status.name());
				prefEditor.commit();
			}
		}
	}
	
	/**
	 * Reports the current status field as the error reason; file name and id extras appear only
	 * when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent toBroadcast = new Intent();
		toBroadcast.setAction("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.broadcast.ERROR");
		toBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		toBroadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null)
			toBroadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null)
			toBroadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(toBroadcast);
	}
	
	/**
	 * Based on persisted status, so any ContextWrapper can ask without holding the service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = getStatus(contextWrapper);
		return currentStatus == PlaylistStatus.LOADING
				|| currentStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = getStatus(contextWrapper);
		return currentStatus == PlaylistStatus.SAVING
				|| currentStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is spared; other pending or running store or builder work is
		// cancelled as the service stops.
		if (status != PlaylistStatus.SAVING && playlistCache != null
				&& (playlistCache.isPending() || playlistCache.isRunning())) {
			playlistCache.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action, fileName;
		long maxAge;
		Playlist playlist;
		Intent toBroadcast;
		boolean saveAfterExpanding;
		
		if (intent != null) {
			action = intent.getAction();
			if ("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
				// Default limit is 86400000 ms (24 hours); a value of 0 or less disables
				// staleness.
				maxAge = intent.getLongExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				playlist = loadPlaylist(fileName, maxAge);
				// Evaluated after loading, so a cancel reports CANCELLED_LOADING even when a
				// playlist was read.
				if (cancelled || (playlistCache != null && playlistCache.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				} else {
					if (playlist != null) {
						if (playlist != null) {
							toBroadcast = new Intent();
							toBroadcast.setAction("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.broadcast.PLAYLIST_LOADED");
							toBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting so receivers reading getCurrentPlaylist get
							// the new playlist.
							currentPlaylist = playlist;
							toBroadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(toBroadcast);
						}
					} else {
						toBroadcast = new Intent();
						toBroadcast.setAction("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						toBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						toBroadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS", status.name());
						toBroadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(toBroadcast);
					}
				}
			} else if ("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.action.EXPAND".equals(action)) {
				String[] stationFilenames, stationTitles, stationDescriptions, stationTrackTypes;
				int stationFilenamesResId, stationTitlesResId,
						stationDescriptionsResId, stationTrackTypesResId;
				Resources resources;

				setStatus(PlaylistStatus.EXPANDING);
				// Snapshot of the shared playlist; if none exists the request ends in
				// ERROR_EXPANDING with an id-less error broadcast.
				Playlist workingPlaylist = currentPlaylist;
				String playlistId;
				if (workingPlaylist != null) {
					playlistId = workingPlaylist.getId();
					// Each id defaults to 0, not a valid resource id, so all four must be
					// provided.
					stationFilenamesResId = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", 0);
					stationTitlesResId = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", 0);
					stationDescriptionsResId = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					stationTrackTypesResId = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
					// An empty name turns the save off; a null name still honours the flag and
					// then fails in savePlaylist with ERROR_SAVING.
					saveAfterExpanding = ("".equals(fileName) ? false
							: intent.getBooleanExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, workingPlaylist.getId());
						playlist = null;
						return;
					} else {
						if (workingPlaylist != null) {
							resources = getResources();	
							if (resources != null) {
								playlistExpander = new PlaylistBuilder(workingPlaylist.getId(), workingPlaylist.getName());
								if (playlistExpander != null) {
									stationFilenames = resources.getStringArray(stationFilenamesResId);
									stationTitles = resources.getStringArray(stationTitlesResId);
									stationDescriptions = resources.getStringArray(stationDescriptionsResId);
									stationTrackTypes = resources.getStringArray(stationTrackTypesResId);
									// Copies id, name, description, image and link from the
									// working playlist and adds tracks from the four arrays.
									playlist = playlistExpander.setDescription(workingPlaylist.getDescription()).setImage(workingPlaylist.getImage())
											.setLink(workingPlaylist.getLink())
											.addTracks(stationFilenames, stationTitles, stationDescriptions, stationTrackTypes).build();
								} else 
									playlist = null;
							} else
								playlist = null;
						} else
							playlist = null;
					}
					// Cancellation during building is reported with the id taken before the build.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
								toBroadcast = new Intent();
								toBroadcast.setAction("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								toBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								toBroadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
								sendBroadcast(toBroadcast);
							}
							// Runs after the EXPANDED broadcast, so receivers see the expansion
							// before the save result.
							if (saveAfterExpanding)
								savePlaylist(playlist, fileName);
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.action.SAVE".equals(action)) {
				// Saves the shared playlist as it stands; savePlaylist sets SAVING again once the
				// input passes its checks.
				setStatus(PlaylistStatus.SAVING);
				
				playlist = currentPlaylist;
				fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, fileName);
			} else if ("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.action.CANCEL".equals(action)) {
				// Actual handling of this action is done in onStartCommand()
			}
		}
	}
	
	/**
	 * Called on the main thread ahead of queuing, so CANCEL acts immediately rather than after the
	 * current job. All intents, CANCEL too, still go to the superclass queue; onHandleIntent does
	 * nothing with CANCEL.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
				if (playlistCache != null)
					playlistCache.state = TaskState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
}
