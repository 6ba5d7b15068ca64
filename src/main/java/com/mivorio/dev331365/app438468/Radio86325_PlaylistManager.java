/*
 * Runs playlist load, expand and save jobs on a background worker queue, reports each outcome as a
 * broadcast, and mirrors the current PlaylistStatus into a private SharedPreferences file that the
 * static is...() helpers read. LOAD reads a stored playlist through PlaylistStore and rejects it
 * as STALE past a max age. EXPAND rebuilds the shared static playlist with tracks from four
 * string-array resources, and SAVE writes that shared playlist to a file. The static playlist is
 * the hand-off between steps, so EXPAND and SAVE need a prior LOAD or setCurrentPlaylist call.
 * CANCEL is acted on in onStartCommand by flagging what the worker checks.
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

public class Radio86325_PlaylistManager extends IntentService {

	/**
	 * Set only by a CANCEL intent in onStartCommand and read on the worker thread, hence volatile;
	 * nothing resets it, so it stays set for the rest of this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Store of the latest load or save, replaced on each call and marked CANCELLED from the main
	 * thread by CANCEL or onDestroy.
	 */
	private volatile PlaylistStore playlistCache;
	/**
	 * Builder of the latest EXPAND; it is never cleared, so the LOAD cancellation check also sees
	 * a builder left from an earlier EXPAND.
	 */
	private volatile PlaylistBuilder playlistExpander;
	/**
	 * Last status passed to setStatus; broadcastError and the NOT_LOADED broadcast read it, so
	 * setStatus must come before those broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Shared by every instance in the process: written by LOAD, EXPAND and setCurrentPlaylist,
	 * read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	
	public Radio86325_PlaylistManager() {
		// The name labels the IntentService worker thread.
		super("Radio86325_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the stored playlist only when fresh; otherwise returns null with the reason left in
	 * status (STALE, NOT_FOUND, ERROR_LOADING), or with LOADING unchanged if the store reports
	 * cancel or failure without throwing.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist playlist = null;
		long now;
		long age;
		
		playlistCache = new PlaylistStore();
		if (playlistCache == null)
			return null;
		try {
			// The clock is read before loading, so time spent reading the file does not count
			// toward the age.
			now = System.currentTimeMillis();
			playlistCache.load(this, fileName);
			if (!playlistCache.isCancelled() && !playlistCache.hasFailed()) {
				age = now - playlistCache.timestamp;
				// A non-positive limit disables the check, and a future timestamp (negative age)
				// counts as stale. Example: stored 2 hours ago against the default 86400000 ms
				// gives age 7200000, so FRESH; stored 25 hours ago gives 90000000 > 86400000, so
				// STALE and null.
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = playlistCache.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		} catch (FileNotFoundException e) {
			// A missing file gets its own status; other I/O errors are logged and reported as
			// ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}

	/**
	 * Reads the status persisted by setStatus, so callers see the last state even with no instance
	 * running; UNKNOWN if nothing was stored. valueOf would throw for a string that is not a
	 * constant name, but setStatus writes only name() values.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(
				"com.mivorio.dev331365.app438468.Radio86325.PlaylistManager", Context.MODE_PRIVATE);
		
		if (sharedPrefs != null && sharedPrefs.contains("STATUS"))
			currentStatus = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return currentStatus;
	}
	
	/**
	 * Lets other code seed the shared playlist that EXPAND and SAVE work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Rejects a null playlist or a null or empty name with ERROR_SAVING and an error broadcast
	 * before touching storage; otherwise writes through a new PlaylistStore and announces
	 * PLAYLIST_SAVED, or ERROR_SAVING on an IOException.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		Intent toBroadcast;

		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		// SAVING also keeps onDestroy from marking this store cancelled while it writes.
		setStatus(PlaylistStatus.SAVING);
		playlistCache = new PlaylistStore(playlist);
		if (playlistCache == null)
			return;
		try {
			playlistCache.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			toBroadcast = new Intent();
			toBroadcast.setAction("com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * Updates the field and the preferences file together; commit() writes synchronously, so
	 * getStatus after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		SharedPreferences sharedPrefs;
		SharedPreferences.Editor prefEditor;
		
		this.status = status;

		sharedPrefs = getSharedPreferences("com.mivorio.dev331365.app438468.Radio86325.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			prefEditor = sharedPrefs.edit();
			if (prefEditor != null) {
				prefEditor.putString("STATUS", status.name());
				prefEditor.commit();
			}
		}
	}
	
	/**
	 * The ERROR broadcast carries the current status field as the reason; file name and playlist
	 * id are added only when non-null, so receivers must handle either being absent.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent toBroadcast = new Intent();
		toBroadcast.setAction("com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.broadcast.ERROR");
		toBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		toBroadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null)
			toBroadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null)
			toBroadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(toBroadcast);
	}
	
	/**
	 * These helpers read the persisted status rather than an instance field, so any ContextWrapper
	 * can query them without a service reference.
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
		// A store in SAVING is left running so a write under way is not marked cancelled; any
		// other pending or running work is stopped.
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
			if ("com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
				// Without the extra the limit is 86400000 ms (24 hours); 0 or less turns off the
				// staleness check.
				maxAge = intent.getLongExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				playlist = loadPlaylist(fileName, maxAge);
				// Checked after the load returns, so a cancelled load reports CANCELLED_LOADING
				// even if a playlist was read.
				if (cancelled || (playlistCache != null && playlistCache.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				} else {
					if (playlist != null) {
						if (playlist != null) {
							toBroadcast = new Intent();
							toBroadcast.setAction("com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.broadcast.PLAYLIST_LOADED");
							toBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers calling
							// getCurrentPlaylist get the loaded playlist.
							currentPlaylist = playlist;
							toBroadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(toBroadcast);
						}
					} else {
						toBroadcast = new Intent();
						toBroadcast.setAction("com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						toBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						toBroadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS", status.name());
						toBroadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(toBroadcast);
					}
				}
			} else if ("com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.action.EXPAND".equals(action)) {
				String[] stationFilenames, stationTitles, stationDescriptions, stationTrackTypes;
				int stationFilenamesResId, stationTitlesResId,
						stationDescriptionsResId, stationTrackTypesResId;
				Resources resources;

				setStatus(PlaylistStatus.EXPANDING);
				// Works on a snapshot of the shared playlist; with none set, the request ends in
				// ERROR_EXPANDING and an error broadcast without ids.
				Playlist workingPlaylist = currentPlaylist;
				String playlistId;
				if (workingPlaylist != null) {
					playlistId = workingPlaylist.getId();
					// Ids default to 0, which is not a valid resource id, so callers must supply
					// all four array ids.
					stationFilenamesResId = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", 0);
					stationTitlesResId = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", 0);
					stationDescriptionsResId = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					stationTrackTypesResId = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
					// An empty name disables the save; a null name still reads the flag, and
					// savePlaylist then rejects it with ERROR_SAVING.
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
									// The result keeps the id, name, description, image and link
									// of the working playlist and takes its tracks from the four
									// arrays.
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
					// A cancel that arrived while building is reported with the id captured before
					// building.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
								toBroadcast = new Intent();
								toBroadcast.setAction("com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								toBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								toBroadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
								sendBroadcast(toBroadcast);
							}
							// The save follows the EXPANDED broadcast, so receivers hear of the
							// expansion before PLAYLIST_SAVED or ERROR.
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
			} else if ("com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever the shared playlist holds now; savePlaylist sets SAVING again
				// after validating.
				setStatus(PlaylistStatus.SAVING);
				
				playlist = currentPlaylist;
				fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, fileName);
			} else if ("com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.action.CANCEL".equals(action)) {
				// Actual handling of this action is done in onStartCommand()
			}
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect at once instead
	 * of waiting behind the running job. Every intent, CANCEL included, is still passed to the
	 * superclass and queued; onHandleIntent ignores CANCEL.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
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
