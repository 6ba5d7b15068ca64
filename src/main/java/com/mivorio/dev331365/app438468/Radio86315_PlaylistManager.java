/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on an IntentService worker thread and
 * reports each outcome with a broadcast. The playlist being worked on sits in a static field, so
 * it outlives any single service instance: LOAD fills it from a stored file, EXPAND rebuilds it
 * with extra tracks from string-array resources, and SAVE writes it out. Every status change goes
 * both to a field and to a private preferences file, which lets the static is… checks read it from
 * any component. CANCEL is acted on in onStartCommand on the main thread, flagging the store and
 * builder the worker thread checks.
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

public class Radio86315_PlaylistManager extends IntentService {

	// Current playlist
	private static Playlist currentPlaylist;
	// Expands the current playlist from resource arrays
	private volatile PlaylistBuilder expander;
	/**
	 * Store for the current load or save, replaced on each loadPlaylist or savePlaylist call;
	 * onStartCommand and onDestroy read it from the main thread, hence volatile.
	 */
	private volatile PlaylistStore storage;
	/**
	 * Last value given to setStatus; broadcasts copy it into their STATUS extra, so each path sets
	 * the status before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL request; nothing in this class clears it, so it stays true for the rest of
	 * this instance's life.
	 */
	private volatile boolean cancelled;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Replaces the shared playlist without saving it; a later SAVE or EXPAND works on whatever is
	 * held here.
	 */
	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}
	
	/**
	 * Reads the status persisted by setStatus, returning UNKNOWN if none was ever written, so
	 * callers need no reference to a running service.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Must be the same preferences file setStatus writes to, or this always returns UNKNOWN.
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// The stored text must be a PlaylistStatus constant name; Enum.valueOf throws
				// IllegalArgumentException for anything else.
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * Each check rereads the preference, so it reflects the latest status committed by the worker
	 * thread.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	public Radio86315_PlaylistManager() {
		super("Radio86315_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Called on the worker thread with one queued intent at a time, so loads, expansions and saves
	 * of this service never overlap.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
				// The default 24*60*60*1000 is 86,400,000 ms, which fits in an int before widening
				// to long; zero or less turns off the age check in loadPlaylist.
				final long maxAgeMilliSecs = intent.getLongExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000); // 24 hours
				if (filename != null && !("".equals(filename))) {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
					// Checked after loading because a CANCEL can arrive mid-load, and the loaded
					// playlist is then dropped. expander may be left from an earlier EXPAND, and
					// if that builder was cancelled this load also reports CANCELLED_LOADING.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loadedPlaylist != null) {
						// DO NOT save the playlist. Only save whenever something is expanded or modified.
						currentPlaylist = loadedPlaylist;
						if (loadedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// Still send a broadcast so that the user doesn't wait unnecessarily
						Intent broadcastIntent = new Intent();
						// STATUS carries what loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING, FRESH if the read gave null, or still LOADING if the
						// store failed without throwing.
						broadcastIntent.setAction("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Works on a snapshot, so a setCurrentPlaylist call during the build does not
				// change what gets expanded.
				Playlist toExpand = currentPlaylist;
				if (toExpand != null) {
					final String toExpandId = toExpand.getId();
					// All four resource IDs are needed; 0 is never a valid resource ID, and
					// Resources.getStringArray throws NotFoundException for it.
					final int filesAndLengths = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titles = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptions = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypes = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					Playlist expandedPlaylist = null;
					final String filename = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty-string test, so with the flag set saving is
					// still tried and savePlaylist ends in ERROR_SAVING; an empty filename turns
					// saving off.
					final boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// A CANCEL already seen returns here before any builder is made.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, toExpand.getId());
						return;
					} else if (toExpand != null) {
						Resources r = getResources();
						if (r != null) {
							// Kept in the field before building so onStartCommand or onDestroy can
							// cancel it while the tracks are added.
							expander = new PlaylistBuilder(toExpand.getId(), toExpand.getName());
							if (expander != null) {
								String[] strFilesAndLengths = r.getStringArray(filesAndLengths);
								String[] strTitles = r.getStringArray(titles);
								String[] strDescriptions = r.getStringArray(descriptions);
								String[] strTrackTypes = r.getStringArray(trackTypes);
								// Copies description, link, image and existing tracks from the
								// snapshot, then appends tracks from the four arrays, giving a
								// playlist with the same id and name.
								expandedPlaylist = expander
										.setDescription(toExpand.getDescription())
										.setLink(toExpand.getLink())
										.setImage(toExpand.getImage())
										.setTracks(toExpand.getTracks())
										.addTracks(strFilesAndLengths, strTitles, strDescriptions, strTrackTypes)
										.build();
							}
						}
					}
					// A cancel during the build discards the result even when build returned a
					// playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, toExpandId);
					} else if (expandedPlaylist != null) {
						// Status goes EXPANDED, then, when saving, SAVING and SAVED or
						// ERROR_SAVING; receivers get PLAYLIST_EXPANDED before any save broadcast.
						setStatus(PlaylistStatus.EXPANDED);
						currentPlaylist = expandedPlaylist;
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, toExpandId);
					}
				} else { // toExpand == null
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.action.SAVE".equals(action)) {
				// Saves the shared playlist as it is now; savePlaylist handles a null playlist or
				// filename.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while the
	 * worker may still be busy with an earlier request.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (storage != null) {
					// Marks the store CANCELLED through its state field; loadPlaylist and
					// onHandleIntent check storage.isCancelled() afterwards.
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping makes IntentService quit its worker looper in onDestroy, so requests
				// still queued behind the current one are dropped.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// A store that is saving is left alone so the write can finish; a running or pending load
		// or build is cancelled.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending())) {
			storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Updates the field and persists the same value so the static checks see it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Save status in the prefs
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString("STATUS", status.name());
				// commit writes synchronously on the worker thread, so the file holds the new
				// status before the next step runs.
				e.commit();
			}
		}
	}
	
	/**
	 * Receivers tell errors apart by STATUS and by which of FILENAME and PLAYLIST_ID are present;
	 * each is added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Returns a playlist only when the file loads and is fresh; every other outcome returns null
	 * with a status saying why.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
		Playlist result = null;
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// Taken before load so time spent loading doesn't add to the file's age.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (storage.isCancelled() || storage.hasFailed()) {
					// Nothing loaded
				} else {
					long modified = storage.timestamp;
					long diff = now - modified;
					// With the 86,400,000 ms default, a file stamped 90,000,000 ms ago is STALE,
					// one stamped 3,600,000 ms ago is read and FRESH; a negative diff means a
					// timestamp later than now.
					if (maxAgeMilliSecs > 0 && (diff < 0 || diff > maxAgeMilliSecs)) {
						// Too old, or dated in the future
						setStatus(PlaylistStatus.STALE);
					} else {
						result = storage.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// No stored playlist yet; set status and let calling code decide what to do
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// Other I/O failures give ERROR_LOADING and null instead of propagating out of the
				// worker.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !("".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing storage while status is SAVING is what lets onDestroy leave this write
			// running.
			storage = new PlaylistStore(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					// Finished successfully
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
		}
		// Reached for a null playlist, a null or empty filename, and, by falling out of the catch,
		// a failed save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
}
