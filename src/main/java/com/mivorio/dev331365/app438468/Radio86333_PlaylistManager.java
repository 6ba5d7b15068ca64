/*
 * Runs playlist load, expand and save requests as an IntentService and reports each outcome by
 * broadcast. Requests are intents whose action strings carry this class's Radio86333 prefix.
 * onHandleIntent handles them one at a time on the worker thread. CANCEL is also seen earlier in
 * onStartCommand on the main thread, so it can flag work that is already running through the
 * volatile fields. Every step records a PlaylistStatus in the status field and in a private
 * preference file, which the static helpers read back for other components. The static
 * currentPlaylist carries a loaded playlist into later EXPAND and SAVE requests, so those need an
 * earlier successful LOAD or a setCurrentPlaylist call.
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

/**
 * currentPlaylist is static and shared by every instance in the process. store, expander,
 * cancelled and status belong to the running instance and are volatile because onStartCommand
 * writes them on the main thread while onHandleIntent reads them on the worker thread.
 */
public class Radio86333_PlaylistManager extends IntentService 
{
    // a reference to the current playlist
    // saves having to reload it when doing an expand right
    // after a load...
    private static Playlist currentPlaylist;
    
    // the playlist store Task
    private volatile PlaylistStore store;
    
    // the playlist expand Task
    private volatile PlaylistBuilder expander;
   
    // tells the playlist manager service to cancel requests
    private volatile boolean cancelled;
    
    // playlist status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * constructor
     */
    public Radio86333_PlaylistManager() {
        // The string passed to the IntentService constructor names its worker thread.
        super("Radio86333_PlaylistManager");
    }
    
    /**
     * Returns null until a LOAD succeeds or setCurrentPlaylist stores a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * loads a playlist
     * 
     * @param filename
     * @param maxAge
     */
    private Playlist loadPlaylist(String filename,long maxAge) {
        // Returns the stored playlist only if the load ends without cancellation or failure and
        // the data is young enough; otherwise it returns null. STALE, NOT_FOUND or ERROR_LOADING
        // records why, and if the store was cancelled or failed without throwing, the status set
        // by the caller is left unchanged.
        Playlist ret = null;
        
        // The field is replaced on every load so that onStartCommand and onDestroy can mark this
        // load as cancelled.
        store = new PlaylistStore();
        
        if(store != null) {
            try {
                // The time is taken before loading, so age is measured from when the request
                // started.
                long now = System.currentTimeMillis();
                store.load(this,filename);
                // was the loading task cancelled while we were away?
                if (!store.isCancelled() && !store.hasFailed()) {
                    long age = now - store.timestamp;
                    // A maxAge of 0 or less turns the age check off. Example: maxAge 86400000 and
                    // a timestamp 172800000 ms before now give an age greater than maxAge, so the
                    // result is STALE. A timestamp later than now gives a negative age, which is
                    // also STALE.
                    if(maxAge > 0 && (age < 0 || age > maxAge)) {
                        // data is too old
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // we're good!
                        // get playlist and mark ready to load
                        ret = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } 
            }
            catch(FileNotFoundException f) {
                // A missing file gets its own status, so receivers can tell it apart from a read
                // error.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException e) {
                // Any other I/O failure is logged and reported as ERROR_LOADING, and null is
                // returned.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return ret;
    }
        
    /**
     * returns the status of the playlist manager
     * 
     * @return PlaylistManager status
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        // Reads the value that setStatus stores in the same named preference file and returns
        // UNKNOWN if nothing has been stored. Enum valueOf throws IllegalArgumentException if the
        // stored string is not a PlaylistStatus constant name.
        PlaylistStatus settings_status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager", Context.MODE_PRIVATE);
        if(preferences != null) {
            if(preferences.contains("STATUS")) {
                String status = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                settings_status = PlaylistStatus.valueOf(status);
            }
        }
        return settings_status;
    }
    
    /**
     * sets the current playlist
     * 
     * @param playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Lets other code supply the playlist that later EXPAND and SAVE requests will use without
        // a LOAD.
        currentPlaylist = playlist;
    }
    
    /**
     * saves the playlist
     * 
     * @param playlist
     * @param filename
     */
    private void savePlaylist(Playlist playlist,String filename) {
        // A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and the
        // error broadcast. A null filename is left out of the broadcast.
        if(playlist == null || filename == null || "".equals(filename)) {
            // go to error
        }
        else {
            // SAVING is set again here because the EXPAND path calls this method without passing
            // through the SAVE branch. While the status is SAVING, onDestroy does not cancel the
            // store.
            setStatus(PlaylistStatus.SAVING);
            // The store field now wraps the playlist being written and replaces any store left
            // over from a load.
            store = new PlaylistStore(playlist);
            if(store != null) {
                try {
                    store.save(this,filename);
                    // A successful save returns before reaching the shared error steps at the end
                    // of the method.
                    setStatus(PlaylistStatus.SAVED);
                    // broadcast all is OK
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                    return;
                }
                catch(IOException e) {
                    // The exception is only logged; control falls through to ERROR_SAVING and the
                    // error broadcast.
                    e.printStackTrace();
                    // fall below and handle error
                } 
            }
            else {
                return;
            }
        }
        
        // something went wrong
        setStatus(PlaylistStatus.ERROR_SAVING);
        // broadcastError reads the status field, so ERROR_SAVING must be set before this call.
        broadcastError(filename,null);
    }
    
    /**
     * sets the Playlist Manager status and saves it
     * in a preference.
     * 
     * @param status
     */
    private void setStatus(PlaylistStatus status) {
        // The field is updated first for this instance. commit then writes the preference
        // synchronously, so a getStatus call from another component sees the new value as soon as
        // this returns.
        this.status = status;
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager",Context.MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }
    
    /**
     * broadcasts an error
     * 
     * @param filename
     * @param id
     */
    private void broadcastError(String filename,String id) {
        // error
        Intent broadcast = new Intent();
        // The current status goes into every error broadcast, so receivers can tell the kind of
        // failure. The filename and playlist id extras are added only when they are not null.
        broadcast.setAction("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS", status.name());
        if(filename != null) {
            broadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", filename);
        }
        if(id != null) {
            broadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID", id);
        }
        sendBroadcast(broadcast);
    }
    
    /**
     * These helpers read the persisted status rather than the field, so they need no service
     * instance. The stored value stays until the next setStatus, even after the service has
     * stopped.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.EXPANDING;
    }


    /**
     * True while a LOAD or EXPAND request has set its status and not yet finished.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * True while a SAVE or EXPAND request has set its status and not yet finished.
     */
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // leave the save tasks alone
        if (status != PlaylistStatus.SAVING) {
            // A pending or running store is marked cancelled unless a save is in progress, so a
            // save is left to finish.
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = TaskState.CANCELLED;
            }
        }

        // The builder of an unfinished expand is cancelled whatever the status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    

    @Override
    protected void onHandleIntent(Intent intent) 
    {
        // A null intent is ignored. Intents with an action this method does not know fall through
        // without any status change.
        if (intent != null) 
        {
            
            final String action = intent.getAction();
            
            if("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.action.LOAD".equals(action))
            {   
                setStatus(PlaylistStatus.LOADING);
                
                String filename = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
                
                // The default maximum age is 86400000 ms, which is 24 hours.
                long maxage = intent.getLongExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
               
                
                // A missing or empty filename fails with ERROR_LOADING before any store is
                // created.
                if(filename == null || "".equals(filename)) {
                    // go to error
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename,null);
                }
                else {
                    // On return, status is FRESH, STALE, NOT_FOUND, ERROR_LOADING or still
                    // LOADING.
                    Playlist playlist = loadPlaylist(filename,maxage);
                    
                    // was the loading task cancelled while we were away?
                    if(cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Cancellation is checked after the load because CANCEL sets these flags
                        // from the main thread while the load runs. The cancelled flag is never
                        // set back to false, so every later load on this instance also ends here.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename,null);
                    }
                    else {
                        // job well done - send a broadcast to confirm we have completed
                        if(playlist != null) {
                            // playlist has loaded
                            if(playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced only after a successful load, so a
                                // later EXPAND or SAVE uses the new playlist.
                                currentPlaylist = playlist;
                                broadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcast);
                           }
                        }
                        else {
                            // The status extra lets receivers tell STALE from NOT_FOUND or
                            // ERROR_LOADING. It stays LOADING when the store failed without
                            // throwing.
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    }
                }
                

            }
            else if("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.action.EXPAND".equals(action))
            {
                // EXPAND adds tracks from string-array resources to the current playlist.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Resources resources = null;
                
                // The expansion starts from the static playlist left by an earlier LOAD, EXPAND or
                // setCurrentPlaylist.
                playlist = Radio86333_PlaylistManager.currentPlaylist;

                if (playlist != null) {
                    // The id is captured now so that error broadcasts can still name the playlist
                    // after the local variable is set to null.
                    String playlist_id = playlist.getId();
                    
                    // Each id must name a string-array resource. Resources.getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, and that includes
                    // the default of 0.
                    int files_res_id = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles_res_id = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptions_res_id = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int track_types_res_id = intent.getIntExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
                    boolean save = false;

                    // A null filename passes this test, so a save can be requested with it;
                    // savePlaylist then rejects the null filename with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        save = intent.getBooleanExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A CANCEL that has already arrived ends the request here, before any
                    // resources are read or a builder is made.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // error
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    }
                    else {
                        if (playlist == null) {
                            playlist = null;
                        }
                        else {
                            resources = getResources();
                            if (resources == null) {
                                playlist = null;
                            }
                            else {
                                // The builder is kept in a field so that CANCEL or onDestroy can
                                // cancel it while it builds.
                                expander = new PlaylistBuilder(playlist.getId(), playlist.getName());

                                if (expander != null) {
                                    String[] files = resources.getStringArray(files_res_id);
                                    String[] titles = resources.getStringArray(titles_res_id);
                                    String[] descriptions = resources.getStringArray(descriptions_res_id);
                                    String[] types = resources.getStringArray(track_types_res_id);
                                    // The builder starts from the playlist's existing tracks and
                                    // metadata, then appends the tracks from the four resource
                                    // arrays. So the result keeps the old tracks and adds the new
                                    // ones.
                                    playlist = expander.setTracks(playlist.getTracks()).setDescription(
                                            playlist.getDescription()).setImage(playlist.getImage()).setLink(
                                            playlist.getLink()).addTracks(files, titles, descriptions, types).build();
                                }
                                else {
                                    playlist = null;
                                }
                            }
                        }
                    }

                    // was the expanding task cancelled while we were away?
                    if (expander != null && expander.isCancelled()) {
                        // user cancelled the action while we were away
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // error
                        broadcastError(null, playlist_id);
                    } else if (playlist == null) {
                        // something went wrong
                        // error
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Reached when resources are unavailable or the build returns null.
                        broadcastError(null, playlist_id);

                    } else {
                        // job well done - send a broadcast to confirm we have completed
                        // and optionally save the playlist
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the static playlist, so later SAVE and EXPAND requests use
                            // the expanded version.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        // The save runs after the EXPANDED broadcast. It changes the status to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    }
                }
                else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // error
                    broadcastError(null, null);
                }
               
            }
            else if("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.action.SAVE".equals(action))
            {
                // SAVING is set before the save starts, so onDestroy will not cancel this store.
                setStatus(PlaylistStatus.SAVING);
                
                String filename = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
                
                // Saves whatever the static playlist holds; when it is null, the save fails with
                // ERROR_SAVING.
                savePlaylist(Radio86333_PlaylistManager.currentPlaylist,filename);
            }
            else if("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.action.CANCEL".equals(action)) {
                
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            // CANCEL is acted on here because the worker thread may be busy with the current
            // intent and would reach this intent only afterwards.
            if("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag is read by the LOAD and EXPAND branches and stays true for the life of
                // this instance.
                cancelled = true;
                // try cancel the load async Task
                if(store != null) {
                    // The store is cancelled by setting its state directly; loadPlaylist and the
                    // LOAD branch both check isCancelled.
                    store.state = TaskState.CANCELLED;
                }
                // try cancel the expand thread
                if(expander != null) {
                    expander.cancel();
                }
                // attempt to end yourself
                stopSelf();
            }
        }
        
        // Every intent, CANCEL included, is still passed on and queued for onHandleIntent, where
        // the CANCEL branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
