/*
 * Runs playlist loading, expanding and saving as queued background jobs, keeps each job's progress
 * as a status persisted in private shared preferences, and reports outcomes through broadcasts.
 * onStartCommand sees every start intent first on the main thread and handles CANCEL at once. The
 * base class then queues the intent for onHandleIntent, which runs LOAD, EXPAND and SAVE one at a
 * time on a worker thread. LOAD reads a file through PlaylistStore and checks its age, EXPAND
 * appends tracks from string-array resources to the current playlist through PlaylistBuilder, and
 * SAVE writes a playlist back through PlaylistStore. The resulting playlist lives in a static
 * field, and readStatus with its helpers lets any context query the last stored status. After
 * construction the status changes only through setStatus, and the error broadcasts send that
 * status, so it must be set before broadcasting.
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

public class Radio86321_PlaylistManager extends IntentService {
    
    /**
     * Name of the private shared-preferences file holding the status; setStatus writes it and
     * readStatus reads it, so both depend on this one name.
     */
    private static final String ACTIVITY_IDENTIFIER 
        = "com.mivorio.dev331365.app438468.Radio86321.PlaylistManager";
    
	//
	// CLASS VARIABLES
	//
    private static Playlist currentPlaylist;
    
    /**
     * Assigned on the worker thread by loadPlaylist and savePlaylist, but marked cancelled from
     * onStartCommand and onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStore store;
    /**
     * Created per EXPAND and kept afterwards, so CANCEL or onDestroy can cancel it mid-build and
     * the LOAD branch can test whether it was cancelled.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Written only by onStartCommand and only to true, so once set it turns every later LOAD and
     * EXPAND in this instance into a cancelled result.
     */
    private volatile boolean cancelled;
    /**
     * Last value passed to setStatus; the ERROR and PLAYLIST_NOT_LOADED broadcasts send its name,
     * and onDestroy reads it to spare a running save.
     */
    private volatile PlaylistStatus status;
    
	//
	// CONSTRUCTORS
	//
	public Radio86321_PlaylistManager() {
		// The base class uses this name for its worker thread.
		super("Radio86321_PlaylistManager");
		
		// Set without writing preferences, so readStatus keeps returning what an earlier instance
		// stored until the first setStatus call.
		status = PlaylistStatus.UNKNOWN;
	}
	
	//
	// METHODS
	//
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    // Uses the state of the store or the expander to determine
    // the state we're left in, with the assumption that we'll be finished
    // after calling this method.
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Only a load that ends neither cancelled nor failed and is fresh enough yields a
        // playlist; all other paths return null. A cancelled or failed store leaves the status
        // untouched, so the caller still sees LOADING unless its cancel check catches it.
        Playlist playlist = null;
        // Replacing the field lets a CANCEL from onStartCommand reach this particular load.
        store = new PlaylistStore();
        
        // First use the store to try to load the file.
        if (store != null) {
            long when = 0;
            try {
               
                // The clock is read before loading, so load time is not counted as age. Example:
                // maxAgeMillis 86400000 and a timestamp 90000000 ms before this reading give age
                // 90000000 > 86400000, so STALE.
                when = System.currentTimeMillis();
                store.load(this, filename);

                if (!store.isCancelled() && !store.hasFailed()) {
                    // Not cancelled at store load. See if it's too old!
                    long age = when - store.timestamp;
                    // A maxAgeMillis of zero or less turns the check off; a negative age, from a
                    // timestamp later than the clock reading, also counts as stale.
                    if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
                        // Bad! We have a playlist, but it's too old!
                        setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    } else {
                        // Hurray! We loaded the playlist successfully!
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else {
                    // The store state will determine the status.
                    playlist = null;
                }
            } catch (FileNotFoundException fex) {
                // FileNotFoundException is a subclass of IOException, so its catch must come first
                // to report NOT_FOUND instead of ERROR_LOADING.
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException iox) {
                playlist = null;
                iox.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }
    
    /**
     * Returns UNKNOWN when no status is stored. valueOf throws IllegalArgumentException for a
     * string that is not an enum constant name; setStatus only ever stores name() values.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        // read the status saved in the service's shared prefs
        SharedPreferences pref 
            = c.getSharedPreferences(ACTIVITY_IDENTIFIER, Context.MODE_PRIVATE);
        if (null != pref) {
            if (pref.contains("STATUS")) {
                String statusStr = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusStr);
            }
        }
        return status;
    }
    
    /**
     * Installs the playlist that a later EXPAND builds on or a SAVE writes.
     */
    static void setCurrentPlaylist(Playlist list) {
        currentPlaylist = list;
    }

    /**
     * A null list or a null or empty filename skips straight to ERROR_SAVING plus an error
     * broadcast; success stores SAVED, broadcasts PLAYLIST_SAVED with the filename and returns
     * before the error path.
     */
    private void savePlaylist(Playlist list, String filename) {
        
        if ((list != null) && (filename != null) && (!"".equals(filename))) {
            // Try saving it!
            setStatus(PlaylistStatus.SAVING);
            // Because the status is SAVING while this store runs, onDestroy leaves it uncancelled.
            store = new PlaylistStore(list);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent serviceIntent = new Intent();
                    serviceIntent.setAction("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    serviceIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", filename);
                    
                    sendBroadcast(serviceIntent);
                    return;
                } catch (IOException iox) {
                    iox.printStackTrace();
                    // Will fall out to the error. 
                }
            }
        } 
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * commit writes synchronously, so a readStatus call from another component right afterwards
     * sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        
        // sync SharedPreferences to services shared prefs
        SharedPreferences pref 
            = getSharedPreferences(ACTIVITY_IDENTIFIER, Context.MODE_PRIVATE);
        if (null != pref) {
            SharedPreferences.Editor editor = pref.edit();
            if (null != editor) {
                // save state
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }
    
    /**
     * Filename and playlist id are attached only when non-null; the status sent is whatever the
     * caller set just before.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.broadcast.ERROR");
        serviceIntent.addCategory(Intent.CATEGORY_DEFAULT);
        serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS", status.name());
        
        if (filename != null) {
            serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(serviceIntent);

    }

    /**
     * These checks read the persisted status rather than the field, so they work from any context
     * without reaching a service instance.
     */
    static boolean isExpanding(ContextWrapper c) {
        return (readStatus(c) == PlaylistStatus.EXPANDING );
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return ((status == PlaylistStatus.LOADING) || 
                (status == PlaylistStatus.EXPANDING));
    }
    
    /**
     * SAVING is also stored when an EXPAND with saving requested moves on to savePlaylist.
     */
    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return ((status == PlaylistStatus.SAVING) || 
                (status == PlaylistStatus.EXPANDING));
    }
    
    
	@Override
	public void onCreate() {
	    super.onCreate();
	}
    
    @Override
    public void onDestroy() {
        // A store in a save is left alone; any other pending or running store is flagged CANCELLED
        // directly through its state field.
        if ((status != PlaylistStatus.SAVING) && 
            (store != null) && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        
        // Cancelling here makes the EXPAND branch report CANCELLED_EXPANDING instead of EXPANDED.
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }
    
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread one intent at a time; by the time a CANCEL arrives here,
		// onStartCommand has already acted on it.
		if (intent != null) {
	        final String action = intent.getAction();
	        if ("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.action.LOAD".equals(action)) {
	            // LOADING is stored before validation, so an empty filename still passes through
	            // LOADING to ERROR_LOADING.
	            setStatus(PlaylistStatus.LOADING);
		    	// Handle the start command for this one.
	            String filename = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
	            // The default 86400000 ms is 24 × 60 × 60 × 1000, one day.
	            long maxAgeMillis = intent.getLongExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", 
	                    86400000L);
	            
	            if ((filename == null) || "".equals(filename)) {
	                setStatus(PlaylistStatus.ERROR_LOADING);
	                broadcastError(filename, null);
	                return;
	            }
	            
	            // After loading, cancellation outranks the result: the flag, a cancelled store or
	            // a cancelled expander from an earlier EXPAND all give CANCELLED_LOADING.
	            Playlist list = loadPlaylist(filename, maxAgeMillis);
	            
                // Only handle the status if nothing was cancelled meanwhile.
                if ( (cancelled) ||
                       ((store != null) && (store.isCancelled())) || 
                       ((expander != null) && (expander.isCancelled())) ) {
                    // We were cancelled. :-(
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (list != null) {
                    if (list != null) {
                        Intent serviceIntent = new Intent();
                        serviceIntent.setAction("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        serviceIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        // Replaced before the broadcast, so receivers can fetch it through
                        // getCurrentPlaylist.
                        currentPlaylist = list;
                        serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(serviceIntent);

                    }

                } else {
                    // Here the status is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING after a
                    // failed store, and that name travels in the broadcast.
                    Intent serviceIntent = new Intent();
                    serviceIntent.setAction("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    serviceIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS", status.name());
                    serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", filename);
                    
                    sendBroadcast(serviceIntent);
                }
	        } else if ("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.action.EXPAND".equals(action)) {
                // The base id is kept apart so error broadcasts after the build can still name it.
                setStatus(PlaylistStatus.EXPANDING);
	    		Playlist basePlaylist = currentPlaylist;
                
                String basePlayListId = null;
                if (basePlaylist != null) {
                    basePlayListId = basePlaylist.getId();
                }
	    		// First let's get the resource ids for the string arrays
	    		int filesResId = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", 0);
	    		// Each id defaults to 0 and must name a string-array resource; getStringArray
	    		// throws Resources.NotFoundException for an id it cannot find.
	    		int titlesResId = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", 0);
	    		int descriptionsResId = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	    		int trackTypesResId = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
                // A null filename passes the empty-string test, so with the flag set savePlaylist
                // still runs and reports ERROR_SAVING; an empty filename skips saving.
                boolean save = ((!"".equals(filename)) && intent.getBooleanExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
	    		Playlist expandedPlaylist = null;
                
	            if (basePlaylist == null) {
	                // There is no current playlist to expand.
	                setStatus(PlaylistStatus.ERROR_EXPANDING);
	                broadcastError(null, null);
	            } else {
	                // The flag is tested once before building; a CANCEL during the build shows up
	                // afterwards through the expander's cancelled state.
	                if (cancelled) {
	                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                    broadcastError(null, basePlaylist.getId());
	                    return;
	                } else if (basePlaylist != null) {
	                    final Resources resources = getResources();
	                    if (resources != null) {
	                        // Stored in the field before building so onStartCommand and onDestroy
	                        // can cancel it mid-build.
	                        expander = new PlaylistBuilder(basePlaylist.getId(), basePlaylist.getName());
	                        if (expander != null) {
	        		    		String files[] = resources.getStringArray(filesResId);
	        		    		String titles[] = resources.getStringArray(titlesResId);
	        		    		String descriptions[] = resources.getStringArray(descriptionsResId);
	        		    		String trackTypes[] = resources.getStringArray(trackTypesResId);
	
	                            
	        		    		// Copies tracks, link, description and image from the base, then
	        		    		// adds tracks from the four resource arrays.
	        		    		expandedPlaylist = expander.
	        		    		    setTracks(basePlaylist.getTracks()).
	        		    		    setLink(basePlaylist.getLink()).
	        		    		    setDescription(basePlaylist.getDescription()).
	        		    		    setImage(basePlaylist.getImage()).
                                    addTracks(files, titles, descriptions, trackTypes).
                                    build();
	        		    	
	                        }
	                    }
	                }
	                
                    // Checked before the result, so even a built playlist is dropped and the
                    // static playlist stays as it was.
                    if ( (expander != null) && (expander.isCancelled()) ) {
                        // We've cancelled the service, so don't
                        // notify the app that we've expanded.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlayListId);
	                } else if (expandedPlaylist != null) {
	                    setStatus(PlaylistStatus.EXPANDED);
	                    if (expandedPlaylist != null) {
	                        Intent serviceIntent = new Intent();
	                        serviceIntent.setAction("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	                        serviceIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        
	                        currentPlaylist = expandedPlaylist;
	                        serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
	                        
	                        sendBroadcast(serviceIntent);
	                                   
	                    }
	                    // Saving follows the expanded broadcast, so receivers get
	                    // PLAYLIST_EXPANDED before PLAYLIST_SAVED or ERROR.
	                    if (save) {
	                        savePlaylist(expandedPlaylist, filename);
	                    }
	                } else {
	                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlayListId);
	                }
	            }
	        } else if ("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.action.SAVE".equals(action)) {
                // Stored here as well, so the invalid-input path in savePlaylist still goes
                // through SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME"));
	        } else if ("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
	        }
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Here, we can handle stop and cancel.

		if (intent != null) {
	        // Runs on the main thread for every start request before the base class queues it, so
	        // CANCEL takes effect while a worker job is still running.
	        final String action = intent.getAction();
	        
	        if ("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.action.CANCEL".equals(action)) {
	            // Set the state of the cancelled flag.
	            cancelled = true;
	            
	            // If possible, cancel the running work immediately.
                if ((store != null)) {
                    // Set with no status check, so unlike onDestroy this also flags a store that
                    // is saving.
                    store.state = TaskState.CANCELLED;
                }
                
                if (expander != null) {
                    expander.cancel();
                }
	            
	            // Immediately stop the service.
	            stopSelf();
	        }
		}

		// The CANCEL intent is still queued by the base class, and onHandleIntent does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
