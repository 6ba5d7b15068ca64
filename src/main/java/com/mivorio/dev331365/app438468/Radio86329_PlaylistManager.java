/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome by broadcast. LOAD reads a stored playlist through PlaylistStore and
 * rejects it when it is older than a maximum age. EXPAND copies the static currentPlaylist into a
 * PlaylistBuilder, appends tracks from four string-array resources and may then save the result;
 * SAVE writes currentPlaylist. Each step calls setStatus, which mirrors the status into private
 * SharedPreferences so the static helpers can query it from any ContextWrapper. CANCEL is acted on
 * in onStartCommand, before the queue reaches it.
 */
package com.mivorio.dev331365.app438468;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio86329_PlaylistManager extends IntentService {
	/**
	 * Preference file that keeps the last status under STATUS_KEY; the name carries this class's
	 * prefix, so each manager class has its own status.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev331365.app438468.Radio86329.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	private static final String BROADCAST_ERROR = "com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_LOAD = "com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.action.CANCEL";
	/**
	 * Extra keys leave out the per-class segment used by the action and broadcast names, so they
	 * are the same strings in both manager classes.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILISECS = "com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID";
	// one day
	private static final long DEFAULT_MAX_AGE_MILISECS = 86400000L;

	/**
	 * Static, so it outlives individual intents and is shared with other code through
	 * getCurrentPlaylist; it changes only after a successful LOAD or EXPAND, or through
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and flag these tasks
	 * while onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistBuilder playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent and never cleared here, so every later LOAD or EXPAND handled by this
	 * instance reports cancellation.
	 */
	private volatile boolean cancelled;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
    @Override
    public void onDestroy() {
    	// Flags the store as cancelled unless a save is under way, so a write in progress is not
    	// marked; the builder is cancelled whatever the status.
    	if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()) ) {
    		playlistFile.state = TaskState.CANCELLED;
    	}
    	if (playlistExpander != null && ( playlistExpander.isPending() || playlistExpander.isRunning()) ) {
    		playlistExpander.cancel();
    	}
        super.onDestroy();
    }
	public Radio86329_PlaylistManager () {
		super("Radio86329_PlaylistManager");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction ();
			// LOAD: a null or empty filename gives ERROR_LOADING; otherwise the result is LOADED,
			// NOT_LOADED with the status loadPlaylist left, or CANCELLED_LOADING.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra (EXTRA_FILENAME);
				// A missing extra falls back to one day; zero or less turns off the age check in
				// loadPlaylist.
				long maxAgeInMilisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILISECS, DEFAULT_MAX_AGE_MILISECS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeInMilisecs);
					// report the result only if neither the service nor a running task was cancelled
					if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction (BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast is sent, so a receiver calling
							// getCurrentPlaylist sees the new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra (EXTRA_FILENAME, filename);
							sendBroadcast (broadcastIntent);
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction (BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
							// Carries the status left by loadPlaylist, for example STALE or
							// NOT_FOUND, so receivers can tell why nothing was loaded.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra (EXTRA_FILENAME, filename);
							sendBroadcast (broadcastIntent);
						}
					} else {
						// Reached when CANCEL came before or during the load; even a loaded
						// playlist is discarded.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.getId();
					// Each id is 0 when its extra is absent; all four must name string-array
					// resources, since getStringArray throws Resources.NotFoundException for an
					// unknown id.
					int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra (EXTRA_FILENAME);
					boolean save = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Resources resources;
					if (cancelled) {
						// cancelled while IntentService was waiting in the queue - report once and stop here
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						return;
					} else if (playlist != null && (resources = getResources()) != null
							&& (playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName())) != null) {
						String [] files = resources.getStringArray(filesRes);
						String [] titles = resources.getStringArray(titlesRes);
						String [] descriptions = resources.getStringArray(descriptionsRes);
						String [] trackTypes = resources.getStringArray(trackTypesRes);
						// Builds a new playlist with the same id and name, copying description,
						// link, image and existing tracks before the resource tracks are appended.
						playlist = playlistExpander
							.setDescription(playlist.getDescription())
							.setLink(playlist.getLink())
							.setImage(playlist.getImage())
							.setTracks(playlist.getTracks())
							.addTracks(files, titles, descriptions, trackTypes)
							.build();
					} else {
						playlist = null;
					}
					// A builder cancelled during the build has its result dropped and reports
					// CANCELLED_EXPANDING instead of an error.
					if (playlistExpander == null || ! playlistExpander.isCancelled()) {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction (BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra (EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast (broadcastIntent);
							// Runs after the EXPANDED broadcast, so receivers hear of the
							// expansion first and then get SAVED or an ERROR broadcast.
							if (save) {
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
				
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra (EXTRA_FILENAME);
				// With no current playlist, or a null or empty filename, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	/**
	 * These helpers read the persisted status rather than the instance field, so they work from
	 * any component without a reference to the service.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus state = readStatus(cw);
		return (state == PlaylistStatus.SAVING || state == PlaylistStatus.EXPANDING);
	}
	/**
	 * Returns UNKNOWN until a status has been written; otherwise valueOf maps the stored name back
	 * to the enum constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences (PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist (Playlist playlist) {
		currentPlaylist = playlist;
	}
	private Playlist loadPlaylist (String filename, long maxAgeMilisecs) {
		Playlist playlist = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// Taken before the load, so the time spent reading does not count toward the age.
				long now = System.currentTimeMillis();
				playlistFile.load (this, filename);
				// A cancelled or failed load leaves the status the caller set and returns null.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					 long age = now - playlistFile.timestamp;
					// Example with the one-day default: a timestamp 90,000,000 ms before now gives
					// an age above 86,400,000, so the status is STALE and null is returned; a
					// future timestamp gives a negative age and is stale too.
					if (maxAgeMilisecs > 0 && (age < 0 || age > maxAgeMilisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.getPlaylist (this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return  playlist;
	}
	private void savePlaylist (Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces playlistFile, so a later CANCEL acts on this save store rather than on the
			// one used for loading.
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save (this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction (BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra (EXTRA_FILENAME, filename);
					sendBroadcast (broadcastIntent);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached on every path that did not return after SAVED: a null playlist, a null or empty
		// filename, or a failed write.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	/**
	 * Sets the field first, then persists the name with commit, which writes synchronously before
	 * returning.
	 */
	private void setStatus (PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences (PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit ();
			if (ed != null) {
				ed.putString(STATUS_KEY, status.name());
				ed.commit();
			}
		}
	}
	private void broadcastError (String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction (BROADCAST_ERROR);
		broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
		// Uses the status at send time, so callers set the failure status before calling; filename
		// and playlist id are added only when non-null.
		broadcastIntent.putExtra (EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra (EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra (EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast (broadcastIntent);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread when the intent is delivered, before the worker reaches it, so
		// CANCEL can reach work that is already running; the intent still goes to super and is
		// later ignored by onHandleIntent.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistFile != null) {
				playlistFile.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}		
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
