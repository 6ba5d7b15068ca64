/*
 * Runs playlist jobs (load from a file, build a full playlist from resource arrays, save to a
 * file) one at a time on the IntentService worker thread, and reports each outcome as a broadcast.
 * The static currentPlaylist is the shared hand-off: EXPAND and SAVE read it as input, and a
 * successful LOAD or EXPAND replaces it just before broadcasting. Each step is written through
 * setStatus into a private SharedPreferences file, so other components can poll progress with the
 * static is… helpers. A CANCEL intent is caught on the main thread in onStartCommand, where it
 * sets flags that the worker checks once the load or build returns. An EXPAND can also chain
 * straight into a save.
 */
package com.mivorio.dev331365.app438468;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio86323_PlaylistManager extends IntentService {
	
    /**
     * Store used by the latest load or save. It is volatile because onStartCommand and onDestroy
     * read it on the main thread and mark it CANCELLED while the worker thread may be using it.
     */
    private volatile PlaylistStore fileStore;
    /**
     * Builder for the latest EXPAND. It is kept in a field so that a CANCEL arriving mid-build can
     * reach it.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Only a CANCEL sets this, and nothing here clears it. For the rest of this instance's life,
     * each LOAD reports CANCELLED_LOADING and each EXPAND with a template stops before building.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written by setStatus. The broadcast helpers copy its name
     * into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;    
    /**
     * Static, so it outlives a single service instance. Callers place a template here before
     * EXPAND or a playlist before SAVE, and read the result after a LOADED or EXPANDED broadcast.
     */
    private static Playlist currentPlaylist;
    
	public Radio86323_PlaylistManager() {
		super("Radio86323_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {		
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

    @Override
    public void onCreate() {
    	super.onCreate();
    }
   
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {    	
    	// A CANCEL intent is handled here so that it can interrupt a LOAD or EXPAND
    	// that is still running in onHandleIntent().
    	
    	if (intent != null) {
    		String action = intent.getAction();
    		if (ACTION_CANCEL.equals(action)) {
    			// Checked by onHandleIntent before an EXPAND builds and after a LOAD returns. It
    			// lets a cancel that arrives mid-job be reported as CANCELLED_* rather than as
    			// success.
    			cancelled = true;
    			if (fileStore != null)
    				fileStore.state = TaskState.CANCELLED;
    			if (expander != null)
    				expander.cancel();
				// The CANCEL intent is still passed to super below, so it is queued and later
				// reaches onHandleIntent, where it does nothing.
				stopSelf();
    		}
    	}	
    	return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {        
        // Clean up resources if possible.
    	if (status != PlaylistStatus.SAVING) {
    		if (fileStore != null && 
    			(fileStore.isPending() || fileStore.isRunning())) {
    			fileStore.state = TaskState.CANCELLED;
    		}
    	}
    	if (expander != null &&
    		(expander.isPending() || expander.isRunning())) {
    		expander.cancel();
    	}
		super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	if (intent != null) {
    		final String action = intent.getAction();
    		if (ACTION_LOAD.equals(action)) {
    			setStatus(PlaylistStatus.LOADING);
    			String filename = intent.getStringExtra(EXTRA_FILENAME);
    			// If the extra is absent, the age limit defaults to one day, which is 86,400,000
    			// ms.
    			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
    			if (filename != null &&
    				!"".equals(filename)) {
    				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
    				// Cancellation is tested after loadPlaylist returns and wins over a result. A
    				// playlist that loaded just as CANCEL arrived is still reported as an ERROR
    				// broadcast with CANCELLED_LOADING.
    				if (cancelled || 
    					(fileStore != null && fileStore.isCancelled()) ||
    					(expander != null && expander.isCancelled())) {
    					setStatus(PlaylistStatus.CANCELLED_LOADING);
    					broadcastError(filename, null);
    				}
    				else if (playlist != null) {
	    				// Not cancelled and loaded successfully.
    					broadcastLoadedOrNot(playlist != null, playlist, filename);
    				}
    				else {
    					// Not cancelled. Either could not load or is stale.
    					broadcastLoadedOrNot(playlist != null, playlist, filename);
    				}  					   					
    			}
    			else {
    				// Reached when the filename extra is null or empty. No file is touched, and
    				// the error broadcast omits the filename when it is null.
    				setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(filename, null);
    			}
    		}
    		else if (ACTION_EXPAND.equals(action)) {
    			setStatus(PlaylistStatus.EXPANDING);
    			Playlist playlist = null;
    			// The existing currentPlaylist serves as a template. Its id, name, description,
    			// image and link carry over to the expanded playlist.
    			Playlist paramPlaylist = currentPlaylist;
    			if (paramPlaylist != null) {
    				String paramPlaylistId = paramPlaylist.getId();
    				// A resource id that is not supplied reads as 0.
    				int paramFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
    				int paramTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        			int paramDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        			int paramTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        			String paramFilename = intent.getStringExtra(EXTRA_FILENAME);
        			// True only if the flag extra is set and the filename is not the empty string.
        			// A null filename passes this test, but savePlaylist rejects it later.
        			boolean paramSaveAfterExpanding = (!"".equals(paramFilename)) && 
        												intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        			// An earlier CANCEL ends the job here, before any resources are read or a
        			// builder is created.
        			if (cancelled) {
        				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        				broadcastError(null, paramPlaylist.getId());
        				return;
    				}
        			else if (paramPlaylist != null) {
        				Resources res = getResources();
        				if (res != null) {
	    					// A new builder is stored in the field first, so that a CANCEL during
	    					// addTracks or build can reach it.
	    					expander = new PlaylistBuilder(paramPlaylist.getId(), paramPlaylist.getName());
	    					if (expander != null) {
	    						// The four arrays are passed to addTracks together as parallel
	    						// inputs for the tracks.
	    						String[] files = res.getStringArray(paramFilesResId);
	    						String[] titles = res.getStringArray(paramTitlesResId);
	    						String[] descriptions = res.getStringArray(paramDescriptionsResId);
	    						String[] trackTypes = res.getStringArray(paramTrackTypesResId);
	    						playlist = expander.setDescription(paramPlaylist.getDescription())
	    											.setImage(paramPlaylist.getImage())
	    												.setLink(paramPlaylist.getLink())
	    	    														.addTracks(files, titles, descriptions, trackTypes)
	    															.build();
	    					}
        				}
        			}
	    			// A cancelled builder takes precedence over any playlist that build returned.
	    			if (expander != null && expander.isCancelled()) {
    					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    					broadcastError(null, paramPlaylistId);
	    			}
	    			else if (playlist != null) {
    					setStatus(PlaylistStatus.EXPANDED);
    					// broadcastExpandedOrNot makes the new playlist the currentPlaylist before
    					// sending EXPANDED.
    					broadcastExpandedOrNot((playlist != null), playlist);
    					if (paramSaveAfterExpanding) {
    						// The save runs after the EXPANDED broadcast and sends its own SAVED
    						// or ERROR broadcast. The status moves EXPANDED, then SAVING, then
    						// SAVED or ERROR_SAVING.
    						savePlaylist(playlist, paramFilename);
    					}					
	    			}
	    			else {
	    				setStatus(PlaylistStatus.ERROR_EXPANDING);
	    				broadcastError(null, paramPlaylistId);
	    			}
    			}
    			else {
    				// There is no template playlist, so the ERROR broadcast carries only the
    				// status.
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
    				broadcastError(null, null);
				}
    		}
    		else if (ACTION_SAVE.equals(action)) {
    			setStatus(PlaylistStatus.SAVING);
    			Playlist paramPlaylist = currentPlaylist;
    			String paramFilename = intent.getStringExtra(EXTRA_FILENAME);    			
    			// savePlaylist checks the null playlist and the null or empty filename itself, and
    			// reports ERROR_SAVING for them.
    			savePlaylist(paramPlaylist, paramFilename);
    		}
    		else if (ACTION_CANCEL.equals(action)) {
    			// No action taken here.
    			// Cancellation handled in onStartCommand()
    		}    		
		}
    }    
    
    /**
     * Returns the stored playlist only when it loads without cancel or failure and is fresh
     * enough; otherwise it returns null. A maxAgeMillisecs of 0 or less turns off the age check. A
     * negative age, meaning a timestamp in the future, counts as stale. For example, with a limit
     * of 86,400,000 ms, a file saved 3,600,000 ms ago is FRESH, and one saved 90,000,000 ms ago is
     * STALE.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillisecs) {
    	Playlist playlist = null;
    	// A new store is made each call, so the field always holds the one that a CANCEL should
    	// mark.
    	fileStore = new PlaylistStore();
    	if (fileStore != null) {
    		try {
    			// The clock is read before loading, so the time spent reading the file does not
    			// add to the computed age.
    			long nowMillisecs = System.currentTimeMillis();
    			fileStore.load(this, fileName);
	    		// On cancel or failure, no status is set here and null is returned. The caller
	    		// then decides what to broadcast.
	    		if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
	    			long ageMillisecs = nowMillisecs - fileStore.timestamp;
	    			if ((maxAgeMillisecs <= 0) || 
	    				((ageMillisecs >= 0) && (ageMillisecs <= maxAgeMillisecs))) {
	    				playlist = fileStore.getPlaylist(this);
	    				setStatus(PlaylistStatus.FRESH);
	    			}
	    			else {
	        			setStatus(PlaylistStatus.STALE);	    				
	    			}
	    		}
    		}
    		catch (FileNotFoundException fnfe) {
    			setStatus(PlaylistStatus.NOT_FOUND);
    		}
    		catch (IOException ioe) {
    			ioe.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}    		
    	}    	
    	return playlist;
    }
    
    /**
     * Only a successful write returns early with a SAVED broadcast. Every other path, including a
     * null playlist, a bad filename or an IOException, ends in ERROR_SAVING plus an ERROR
     * broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {    	
		if ((playlist != null) && 
			(fileName != null) &&
			(!"".equals(fileName))) {
			setStatus(PlaylistStatus.SAVING);
    		// The new store replaces the field, and with the status at SAVING, onDestroy will not
    		// mark it cancelled.
    		fileStore = new PlaylistStore(playlist);	    			
    		if (fileStore != null) {
				try {
					fileStore.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(INTENT_BC_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, fileName);
					sendBroadcast(intent);
					return;
				} 
				catch (IOException ioe) {
					ioe.printStackTrace();
				}
    		}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);		
    }    
       
    /**
     * Lets any component read the persisted status without binding to the service, returning
     * UNKNOWN if none was ever written. Enum.valueOf throws IllegalArgumentException if the stored
     * string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = context.getSharedPreferences(CONFIG_FILE_NAME, MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains(CONFIG_STATUS))) {
        	status = PlaylistStatus.valueOf(prefs.getString(CONFIG_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
    	return status;
    }
    
    private void setStatus(PlaylistStatus _status) {
        status = _status;
        // commit() writes synchronously, so once this returns, readStatus in another component
        // sees the new value.
        SharedPreferences prefs = getSharedPreferences(CONFIG_FILE_NAME, MODE_PRIVATE);
        if (prefs != null) {
	        SharedPreferences.Editor edit = prefs.edit();
	        if (edit != null) {
	            edit.putString(CONFIG_STATUS, status.name());
	            edit.commit();
	        }    	
        }
    }
    
    /**
     * On success, the playlist is not put in the intent. It is stored as currentPlaylist before
     * sending, so receivers fetch it with getCurrentPlaylist. Only the failure broadcast carries
     * EXTRA_STATUS.
     */
    private void broadcastLoadedOrNot(boolean loaded, Playlist playlist, String fileName) {
		Intent intent = new Intent();
		intent.setAction((loaded ? INTENT_BC_PLAYLIST_LOADED: INTENT_BC_PLAYLIST_NOT_LOADED));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (loaded) {
			currentPlaylist = playlist; 
		}
		else {
			intent.putExtra(EXTRA_STATUS, status.name());
		}
		intent.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(intent);    	
    }
    
    /**
     * With expanded false, nothing is sent and currentPlaylist is left unchanged.
     */
    private void broadcastExpandedOrNot(boolean expanded, Playlist playlist) {
		if (expanded) {
			Intent intent = new Intent();
			intent.setAction(INTENT_BC_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist; 
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(intent);    	
		}
    }
    
    private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(INTENT_BC_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is whatever setStatus last recorded, so callers set it before calling this.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);    	
    }
	
    /**
     * These helpers read the persisted status and not the field, so they work from outside the
     * service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
    	return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus readStatus = readStatus(context);
    	return (readStatus == PlaylistStatus.LOADING) ||
    			(readStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus readStatus = readStatus(context);
    	return (readStatus == PlaylistStatus.SAVING) ||
    			(readStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Name of the private preferences file and the key under which setStatus stores the status
     * enum name.
     */
    public static final String	
    	CONFIG_FILE_NAME						= "com.mivorio.dev331365.app438468.Radio86323.PlaylistManager",
    	CONFIG_STATUS   						= "STATUS";

    // Actions from which appropriate Intents can be built. 
    
	public static final String
		ACTION_LOAD   							= "com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.action.LOAD",
		ACTION_EXPAND 							= "com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.action.EXPAND",
		ACTION_SAVE   							= "com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.action.SAVE",
		ACTION_CANCEL							= "com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.action.CANCEL";

	/**
	 * Extras shared by actions and broadcasts
	 */
    public static final String
		EXTRA_FILENAME   						= "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
		EXTRA_PLAYLIST_ID						= "com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID", 
		EXTRA_STATUS							= "com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS";      
	
    /**
	 * Parameter for the LOAD action
	 */	
    public static final String
		EXTRA_MAX_AGE_MILLISECS					= "com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS"; 


    /**
	 * Parameters for the EXPAND action
	 */
    
	public static final String
		EXTRA_FILES_RES_ID   					= "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID",
		EXTRA_TITLES_RES_ID						= "com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID",
		EXTRA_DESCRIPTIONS_RES_ID				= "com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID",	
		EXTRA_TRACK_TYPES_RES_ID				= "com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID",	
		EXTRA_SAVE_AFTER_EXPANDING				= "com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING";      
  
    /**
     * List of Broadcast actions.
     */
    public static final String
    	INTENT_BC_ERROR                  	    = "com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.broadcast.ERROR",	
    	INTENT_BC_PLAYLIST_LOADED    			= "com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.broadcast.PLAYLIST_LOADED",
    	INTENT_BC_PLAYLIST_NOT_LOADED   		= "com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
    	INTENT_BC_PLAYLIST_EXPANDED    			= "com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
    	INTENT_BC_PLAYLIST_SAVED    			= "com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.broadcast.PLAYLIST_SAVED"; 
}
