/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a cache
 * file through PlaylistStore and keeps it only if young enough, EXPAND rebuilds the shared
 * playlist with PlaylistBuilder by appending tracks from string-array resources, and SAVE writes
 * the shared playlist through PlaylistStore. Each outcome goes out as a broadcast, and each status
 * change is committed to private SharedPreferences so other components can poll it. The playlist
 * lives in a static field that receivers read with getCurrentPlaylist after a LOADED or EXPANDED
 * broadcast. ACTION_CANCEL is caught on the main thread in onStartCommand, hence the volatile
 * fields.
 */
package com.mivorio.dev331365.app438468;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 
 * An {@link IntentService} subclass which loads, expands and saves playlists.
 *
 */
public class Radio86317_PlaylistManager extends IntentService
{
    /*
     *  Public constants
     */
    public static final String ACTION_LOAD
                                    = "com.mivorio.dev331365.app438468.Radio86317.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND
                                    = "com.mivorio.dev331365.app438468.Radio86317.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE
                                    = "com.mivorio.dev331365.app438468.Radio86317.PlaylistManager.action.SAVE";
    /**
     * Acted on in onStartCommand rather than waiting in the queue, so it can flag work the worker
     * thread is already doing.
     */
    public static final String ACTION_CANCEL
                                    = "com.mivorio.dev331365.app438468.Radio86317.PlaylistManager.action.CANCEL";

    public static final String EXTRA_FILENAME
                                    = "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long; when absent LOAD uses DateUtils.DAY_IN_MILLIS (86,400,000 ms), and zero or a
     * negative value turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS
                                    = "com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Honoured by EXPAND only when the filename extra is not the empty string; the expanded
     * playlist is then saved to that file.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING
                                    = "com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * The four string-array resource IDs read by EXPAND; their arrays go to
     * PlaylistBuilder.addTracks in the order files, titles, descriptions, track types.
     */
    public static final String EXTRA_FILES_RES_ID
                                    = "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID
                                    = "com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID
                                    = "com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID
                                    = "com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID
                                    = "com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Holds PlaylistStatus.name() of the status field at send time, on ERROR and
     * PLAYLIST_NOT_LOADED broadcasts.
     */
    public static final String EXTRA_STATUS
                                    = "com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS";

    /**
     * Sent only after the static playlist has been replaced, so a receiver can fetch it with
     * getCurrentPlaylist; carries EXTRA_FILENAME.
     */
    public static final String ACTION_PLAYLIST_LOADED
                                    = "com.mivorio.dev331365.app438468.Radio86317.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_SAVED
                                    = "com.mivorio.dev331365.app438468.Radio86317.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Carries EXTRA_PLAYLIST_ID of the new playlist rather than a filename.
     */
    public static final String ACTION_PLAYLIST_EXPANDED
                                    = "com.mivorio.dev331365.app438468.Radio86317.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Used for bad input, failures and cancellations alike; the EXTRA_STATUS value tells them
     * apart.
     */
    public static final String ACTION_ERROR
                                    = "com.mivorio.dev331365.app438468.Radio86317.PlaylistManager.broadcast.ERROR";
    /*
     * If ACTION_PLAYLIST_LOADED not broadcast
     */
    public static final String ACTION_PLAYLIST_NOT_LOADED
                                    = "com.mivorio.dev331365.app438468.Radio86317.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String SHARED_PREFS_FILENAME
                                    = "com.mivorio.dev331365.app438468.Radio86317.PlaylistManager";
    /**
     * The status is stored under this key as the enum constant's name, written by setStatus and
     * read back by getStatus.
     */
    public static final String SHARED_PREFS_KEY_CURRENT_PLAYLIST_STATUS
                                    = "STATUS";

    /**
     * @return the playlist currently held by the manager
     */
    static Playlist getCurrentPlaylist()
    {
        return Radio86317_PlaylistManager.currentPlaylist;
    }
    /**
     * @return the last status stored in {@link SharedPreferences}
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        // Falls back to UNKNOWN when the key has never been written.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                                Radio86317_PlaylistManager.SHARED_PREFS_FILENAME,
                                         Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(Radio86317_PlaylistManager.SHARED_PREFS_KEY_CURRENT_PLAYLIST_STATUS))
        {
            // The stored string is turned back into a constant by name, matching the name()
            // written in setStatus.
            status = PlaylistStatus.valueOf(sharedPrefs.getString(
                            Radio86317_PlaylistManager.SHARED_PREFS_KEY_CURRENT_PLAYLIST_STATUS
                                , PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Replaces the playlist held by the manager.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        // Unlike the LOAD and EXPAND paths, replacing the playlist here sends no broadcast.
        Radio86317_PlaylistManager.currentPlaylist = playlist;
    }

    /*
     *  shared data
     */
    /**
     * The {@link Playlist} shared by all instances of {@link Radio86317_PlaylistManager}.
     * It can be loaded from a cache file, expanded or saved.
     */
    private static                  Playlist                        currentPlaylist;

    /*
     *  instance data
     */
    private volatile                PlaylistStore                   playlistFile;
    /**
     * Kept in a field rather than a local so onStartCommand and onDestroy can cancel a build that
     * is under way.
     */
    private volatile                PlaylistBuilder                expander;
    /**
     * Set only by an ACTION_CANCEL in onStartCommand and never cleared, so once set every later
     * LOAD or EXPAND handled by this instance ends as cancelled.
     */
    private volatile                boolean                         cancelled;
    /**
     * Must be accessed via {@link #getStatus(ContextWrapper)} and
     * {@link #setStatus(PlaylistStatus)}
     */
    private volatile                PlaylistStatus                  status;


    public Radio86317_PlaylistManager()
    {
        super("Radio86317_PlaylistManager");
        // Only the in-memory copy is set here; the stored status keeps whatever the last committed
        // value was.
        status = PlaylistStatus.UNKNOWN;
    }
    /**
     * Load a playlist cache file.
     * 
     * @param filename name of the cache file
     * @param maxAgeMillis If greater than zero, the time since the file's
     *                      {@link PlaylistStore#timestamp last modified time}
     *                      is compared with this value. If larger (or negative)
     *                      the status becomes {@link PlaylistStatus#STALE}.
     * @return initialised {@link Playlist} or{@literal}{@code null}{@literalend}
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;

        // Stored in the field before loading so a cancel arriving on the main thread can mark it
        // CANCELLED while load runs.
        playlistFile = new PlaylistStore();
        if (playlistFile != null)
        {
            try
            {
                // Age is measured from the moment the load started, not from when it finished.
                long started = System.currentTimeMillis();

                playlistFile.load(this, filename);
                // A store that was cancelled or reports failure leaves playlist null without
                // touching the status, so it stays LOADING.
                if (!(playlistFile.isCancelled() || playlistFile.hasFailed()))
                {
                    // file has been loaded
                    long lastModified = (started - playlistFile.timestamp);
                    // With the default limit of 86,400,000 ms, a file written 2 hours earlier
                    // gives 7,200,000 and is FRESH, one written 25 hours earlier gives 90,000,000
                    // and is STALE, and a timestamp after the start gives a negative age and is
                    // STALE; a limit of 0 or less accepts any age.
                    if (maxAgeMillis <= 0 || (lastModified >= 0 && (lastModified <= maxAgeMillis)))
                    {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        // A stale file yields no playlist, so the caller broadcasts
                        // PLAYLIST_NOT_LOADED with status STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException fnf)
            {
                // FileNotFoundException is an IOException, so this catch must come first to keep a
                // missing file apart from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null unless the file loaded and passed the age check.
        return playlist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }


    @Override
    public void onDestroy()
    {
        /*
         *  Don't interrupt a save in progress
         */
        if (status != PlaylistStatus.SAVING)
        {
            // Only the status field is checked, so the store is marked cancelled here unless this
            // instance's latest status is SAVING.
            if (playlistFile != null)
            {
                if (playlistFile.isPending() || playlistFile.isRunning())
                {
                    playlistFile.state = TaskState.CANCELLED;
                }
            }
        }
        // The expander is cancelled whatever the status, even during an EXPAND that was going to
        // save afterwards.
        if (expander != null)
        {
            if (expander.isPending() || expander.isRunning())
            {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Set currentPlaylist status to be returned by {@link #getStatus(ContextWrapper)}
     * 
     * @param status currentPlaylist status
     */
    private void setStatus(PlaylistStatus status)
    {
        // The field feeds broadcastError and the NOT_LOADED broadcast; the preference copy feeds
        // getStatus for other components.
        this.status = status;
        /*
         * Save status to SharedPreferences
         */
        SharedPreferences sharedPreferences = getSharedPreferences(
                Radio86317_PlaylistManager.SHARED_PREFS_FILENAME,
                Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString(
                        Radio86317_PlaylistManager.SHARED_PREFS_KEY_CURRENT_PLAYLIST_STATUS,
                        status.name());
                // commit writes synchronously, so a getStatus call made after this returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * Notifies listeners of an error or a cancellation
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status field is read here, so callers set the failure or cancel status before
        // calling this.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        // A null filename or ID is left out rather than stored as a null extra.
        if (filename != null)
        {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcast);
    }

    /**
     * @param context
     * @return {@literal}{@code true}{@literalend} if the stored status is
     * {@link PlaylistStatus#EXPANDING expanding}
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * @param context
     * @return {@literal}{@code true}{@literalend} if the stored status is
     * {@link PlaylistStatus#LOADING loading} or
     * {@link PlaylistStatus#EXPANDING expanding}
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * @param context
     * @return {@literal}{@code true}{@literalend} if the stored status is
     * {@link PlaylistStatus#SAVING saving} or
     * {@link PlaylistStatus#EXPANDING expanding}
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Write a playlist to a cache file
     * 
     * @param playlist
     * @param filename
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // Null or empty input fails at once with ERROR_SAVING and no store is created.
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            // Setting SAVING also makes onDestroy leave playlistFile alone during the write.
            setStatus(PlaylistStatus.SAVING);
            // Replaces any store left from an earlier LOAD, so a cancel or onDestroy now reaches
            // this one.
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile == null)
            {
                return;
            }
            else
            {
                try
                {
                    playlistFile.save(this, filename);
                   // SAVED is reached only if save returns without throwing.
                   setStatus(PlaylistStatus.SAVED);

                   /*
                    * Broadcast playlist saved
                    */
                   Intent broadcast = new Intent();
                   broadcast.setAction(ACTION_PLAYLIST_SAVED);
                   broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                   broadcast.putExtra(EXTRA_FILENAME, filename);

                   sendBroadcast(broadcast);
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                    // A failed write keeps the playlist in memory; only the status and the error
                    // broadcast change.
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Handles {@link #ACTION_LOAD}, {@link #ACTION_EXPAND} and {@link #ACTION_SAVE}.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent does nothing.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is committed first so isLoadingOrExpanding reports true for the whole
                // read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS
                                                    , DateUtils.DAY_IN_MILLIS);

                // A null or empty filename is rejected here, before any store is created.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation wins over the load result even if a playlist was read; the
                    // expander test also catches a cancel that reached an earlier EXPAND in this
                    // instance.
                    if (cancelled
                            || playlistFile != null && playlistFile.isCancelled()
                            || expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist == null)
                    {
                        /*
                         * Broadcast failed to load Playlist
                         */
                        Intent broadcast = new Intent();
                        // The status extra tells the receiver why: NOT_FOUND, STALE,
                        // ERROR_LOADING, or LOADING when the store reported failure without
                        // throwing.
                        broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);

                        sendBroadcast(broadcast);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            /*
                             * Broadcast loaded Playlist
                             */
                            Intent broadcast = new Intent();
                            // The status is already FRESH here, set inside loadPlaylist.
                            broadcast.setAction(ACTION_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                              /*
                               *  NB: Must set currentPlaylist, before broadcasting the action!
                               */
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(broadcast);
                        }
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // This local shadows the static field, which is why the field is assigned through
                // the class name further down.
                Playlist currentPlaylist = Radio86317_PlaylistManager.getCurrentPlaylist();
                Playlist expandedPlaylist = null;
                // The ID is taken now so every error broadcast below can name the playlist.
                String playlistId = currentPlaylist == null ? null : currentPlaylist.getId();

                if (currentPlaylist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else
                {
                    // Each resource ID defaults to 0 when missing, and 0 names no resource, so
                    // EXPAND needs all four.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // The save is asked for only when the flag is true and the filename is not the
                    // empty string.
                    boolean saveAfterExpanding = !"".equals(filename)
                                                 && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // This return skips the checks below because the cancel has already been
                    // reported.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    }
                    else
                    {
                        Resources res = getResources();
                        if (res != null)
                        {
                            // A new builder per EXPAND, kept in the field so a cancel can reach it
                            // mid-build.
                            expander = new PlaylistBuilder(currentPlaylist.getId()
                                            , currentPlaylist.getName());
                            if (expander != null)
                            {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // The result starts from the current playlist's ID, name,
                                // description, image, link and tracks; the existing tracks are set
                                // before addTracks receives the four resource arrays.
                                expandedPlaylist = expander
                                      .setDescription(currentPlaylist.getDescription())
                                      .setImage(currentPlaylist.getImage())
                                      .setLink(currentPlaylist.getLink())
                                      .setTracks(currentPlaylist.getTracks())
                                      .addTracks(files, titles, descriptions, trackTypes)
                                      .build();
                            }
                        }
                    }

                    // A cancel during the build is reported even if build still returned a
                    // playlist.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist == null)
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else
                    {
                        // EXPANDED is committed and broadcast before any save, so receivers get
                        // the playlist without waiting for the write.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null)
                        {
                            /*
                             * Broadcast expanded Playlist
                             */
                            Intent broadcast = new Intent();
                            // The static field must hold the expanded playlist before the
                            // broadcast, because receivers read it through getCurrentPlaylist.
                            broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                             /*
                              *  NB: Must set currentPlaylist, before broadcasting the action!
                              */
                            Radio86317_PlaylistManager.currentPlaylist = expandedPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());

                            sendBroadcast(broadcast);
                        }
                        // savePlaylist then moves the status on to SAVING and then SAVED or
                        // ERROR_SAVING, and sends its own broadcast.
                        if (saveAfterExpanding)
                        {
                            /*
                             * Write expanded playlist to cache file
                             */
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again on valid input or replaces it with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the static field holds; if nothing has been loaded or expanded it
                // is null and savePlaylist reports ERROR_SAVING.
                savePlaylist(Radio86317_PlaylistManager.getCurrentPlaylist(), filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Handles {@link #ACTION_CANCEL} as soon as it arrives instead of
     * queueing it behind the work in {@link #onHandleIntent(Intent)}.
     */
     @Override
     public int onStartCommand(Intent intent, int flags, int startId)
     {
         // Runs on the main thread as each start request arrives, before the intent is queued for
         // the worker, so a cancel can reach work in progress.
         if (intent != null)
         { 
             final String action = intent.getAction();
             if (ACTION_CANCEL.equals(action))
             {
                 cancelled = true;
                 if (playlistFile != null)
                 {
                     // The state is set directly and, unlike in onDestroy, without checking that
                     // the store is pending or running.
                     playlistFile.state = TaskState.CANCELLED;
                 }
                 if (expander != null)
                 {
                     expander.cancel();
                 } 
                 // stopSelf with no start ID asks for the service to stop, which leads to
                 // onDestroy.
                 stopSelf();
             } 
         }

         // The cancel intent is still handed to super and queued; onHandleIntent does nothing with
         // it.
         return super.onStartCommand(intent, flags, startId);
     }
}
