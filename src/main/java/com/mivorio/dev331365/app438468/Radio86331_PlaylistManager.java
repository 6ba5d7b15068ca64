/*
 * Runs the playlist work for one app on the single worker thread of an IntentService. LOAD reads a
 * cached playlist file and checks its age, EXPAND rebuilds the shared playlist with tracks taken
 * from four string-array resources, and SAVE writes the shared playlist to a file. Each step
 * records a PlaylistStatus both in a field and in private SharedPreferences, so the static is*
 * helpers can read progress from any ContextWrapper. Results leave the service only as broadcasts
 * and through the static currentPlaylist. A CANCEL intent is acted on in onStartCommand on the
 * main thread, setting flags that the worker checks between steps.
 */
package com.mivorio.dev331365.app438468;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio86331_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives each service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; LOAD and a successful EXPAND replace it, and
     * EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Store of the latest load or save; onDestroy and onStartCommand mark it cancelled from the
     * main thread while the worker thread uses it, hence volatile.
     */
    private volatile PlaylistStore store;
    /**
     * Mirrors the last value passed to setStatus; the error and not-loaded broadcasts send its
     * name, and onDestroy reads it to spare a save under way.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared in this instance, so every later intent
     * handled by the same instance sees it.
     */
    private volatile boolean cancelled;
    /**
     * Builder from the latest EXPAND; it stays set after that intent ends, so a later LOAD in the
     * same instance also checks its cancel state.
     */
    private volatile PlaylistBuilder expander;

    /**
     * The name given to the superclass names the IntentService worker thread.
     */
    public Radio86331_PlaylistManager() {
        super("Radio86331_PlaylistManager");
    }

    /**
     * Get the current Playlist.
     *
     * @return Playlist containing all the Tracks for the current App.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Load the playlist from the specified cache file
     *
     * @param fileName Name of the file to load.
     * @param maxAgeMillisecs Maximum age of the file cache.  It will only load
     *                        the cached playlist if it less than the specified
     *                        number of milliseconds old.
     * @return If successful, that Playlist loaded, otherwise null.
     */
    private Playlist loadPlaylist(final String fileName, long maxAgeMillisecs) {
        // Returns null for every outcome except a fresh cache; the status set here tells callers
        // which outcome it was, and it stays LOADING if the store reports a failure without
        // throwing.
        Playlist objectPlaylist = null;
        // A new store for each load, kept in the field so a CANCEL or onDestroy can reach it while
        // load runs.
        store = new PlaylistStore();
        if (store != null) {
            try {
                // The time is taken before the load, so the age measured below does not include
                // the time spent reading.
                long currentTime = System.currentTimeMillis();
                store.load(this, fileName);
                if (!store.isCancelled() && !store.hasFailed()) {
                    // Age of the cache in milliseconds; with the default limit of 86400000, a file
                    // stamped 90000000 ms before the load gives age 90000000 > 86400000 and is
                    // STALE.
                    long age = currentTime - store.timestamp;
                    // A limit of zero or less turns the age check off; a negative age means the
                    // stored timestamp is later than now, and it is treated as stale too.
                    if (maxAgeMillisecs > 0
                        && (age < 0 || age > maxAgeMillisecs)
                    ) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a fresh cache is turned into a Playlist; a stale one is left unread
                        // and null is returned.
                        objectPlaylist = store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its supertype IOException, so a missing
                // file gets NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return objectPlaylist;
    }

    /**
     * Read, from the specified Context, the last stored playlist status.
     *
     * @param ctx Context
     * @return The status of the current or last playlist operation.
     */
    static PlaylistStatus readStoredStatus(ContextWrapper ctx) {
        // Stays UNKNOWN when the preferences hold no status yet, for example before any intent has
        // been handled.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = ctx.getSharedPreferences(
            "com.mivorio.dev331365.app438468.Radio86331.PlaylistManager",
            MODE_PRIVATE
        );
        if (settings != null) {
            if (settings.contains("STATUS")) {
                // valueOf needs an exact enum constant name; setStatus only ever writes
                // status.name(), which keeps the two in step.
                result = PlaylistStatus.valueOf(
                    settings.getString(
                        "STATUS",
                        PlaylistStatus.UNKNOWN.name()
                    )
                );
            }
        }
        return result;
    }

    /**
     * Set the current Playlist
     *
     * @param playlist to be set
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // Stays false for a null playlist, a null or empty file name, or an IOException, and each
        // of these ends as ERROR_SAVING with an error broadcast.
        boolean success = false;
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if (store == null) return;
            try {
                // SAVED and the PLAYLIST_SAVED broadcast follow only if save returns without
                // throwing.
                store.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(
                    "com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.broadcast.PLAYLIST_SAVED"
                );
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(
                    "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
                    fileName
                );
                sendBroadcast(intent);
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The error broadcast carries ERROR_SAVING and the file name, which may be null here.
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Writes the status to the field and to the same preferences file that readStoredStatus reads;
     * commit writes synchronously, so a reader in another component sees the new value once this
     * returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = getSharedPreferences(
            "com.mivorio.dev331365.app438468.Radio86331.PlaylistManager",
            MODE_PRIVATE
        );
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Each failure path ends here; the STATUS extra is the field's current value, so setStatus
     * must come first, and the file name and playlist id extras are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(
            "com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.broadcast.ERROR"
        );
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            "com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS",
            status.name()
        );
        if (fileName != null) {
            intent.putExtra(
                "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
                fileName
            );
        }
        if (playlistId != null) {
            intent.putExtra(
                "com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID",
                playlistId
            );
        }
        sendBroadcast(intent);
    }

    /**
     * Test if the specified status implies that a Playlist is being expanded.
     *
     * @param ctx Context
     * @return Boolean indicating if a Playlist is being expanded.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        // Reads the persisted status, not the field, so any component with a ContextWrapper can
        // ask without a reference to the service.
        PlaylistStatus status = readStoredStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Test if the specified status implies that a Playlist is being loaded or expanded.
     *
     * @param ctx Context
     * @return Boolean indicating if a Playlist is being loaded or expanded.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStoredStatus(ctx);
        // True for LOADING or EXPANDING, false for every other value, UNKNOWN included.
        return status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Test if the specified status implies that a Playlist is being saved or expanded.
     *
     * @param ctx Context
     * @return Boolean indicating if a Playlist is being saved or expanding.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStoredStatus(ctx);
        // True for SAVING or EXPANDING; EXPANDED, SAVED and the error states all give false.
        return status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * On teardown a store is marked cancelled only while the status is not SAVING, so a write
     * under way is left to finish, but a pending or running builder is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time, and dispatches on the action; each branch
     * first sets an in-progress status, so the is* helpers see it while work runs, and ends with a
     * broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
                // When the extra is absent the limit is 86400000 ms, one day (24 × 60 × 60 ×
                // 1000).
                final long maxAgeMillisecs = intent.getLongExtra(
                    "com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L
                );
                // A missing or empty name fails at once with ERROR_LOADING, without creating a
                // store.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // Cancellation outranks any load result: the flag from onStartCommand, a store
                    // marked cancelled, or a builder left from an earlier EXPAND each turn the
                    // outcome into CANCELLED_LOADING, even when a playlist was read.
                    if (cancelled
                        || (store != null && store.isCancelled())
                        || (expander != null && expander.isCancelled())
                    ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent intentLoad = new Intent();
                                intentLoad.setAction(
                                    "com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.broadcast.PLAYLIST_LOADED"
                                );
                                intentLoad.addCategory(Intent.CATEGORY_DEFAULT);
                                // The loaded playlist replaces the shared one before the broadcast
                                // is sent, so a receiver calling getCurrentPlaylist gets it.
                                currentPlaylist = playlist;
                                intentLoad.putExtra(
                                    "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
                                    fileName
                                );
                                sendBroadcast(intentLoad);
                            }
                        } else {
                            // A null result without cancellation still broadcasts; the STATUS
                            // extra set by loadPlaylist tells receivers why: STALE, NOT_FOUND,
                            // ERROR_LOADING, or LOADING when the store reported a failure without
                            // throwing.
                            Intent intentNoLoad = new Intent();
                            intentNoLoad.setAction(
                                "com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                            );
                            intentNoLoad.addCategory(Intent.CATEGORY_DEFAULT);
                            intentNoLoad.putExtra(
                                "com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS",
                                status.name()
                            );
                            intentNoLoad.putExtra(
                                "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
                                fileName
                            );
                            sendBroadcast(intentNoLoad);
                        }
                    }
                }
            } else if ("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                String fileName = null;
                boolean saveAfterExpanding = false;
                Playlist objectPlaylist = null;
                // Expansion works on whatever currentPlaylist holds; with none set it skips to
                // ERROR_EXPANDING below, with no file name or id.
                Playlist playlist = currentPlaylist;
                Resources resources = null;
                if (playlist != null) {
                    final String id = playlist.getId();
                    // Each of the four resource ids defaults to 0 when its extra is absent, and
                    // all four are passed to getStringArray, so a caller supplies every one.
                    final int filesResId = intent.getIntExtra(
                        "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID",
                        0
                    );
                    final int titlesResId = intent.getIntExtra(
                        "com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID",
                        0
                    );
                    final int descriptionsResId = intent.getIntExtra(
                        "com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        0
                    );
                    final int typesResId = intent.getIntExtra(
                        "com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        0
                    );
                    fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
                    // A null file name passes this test, so saveAfterExpanding can be true with no
                    // name; savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(fileName)) {
                        saveAfterExpanding = intent.getBooleanExtra(
                            "com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false
                        );
                    }
                    // A cancel that arrived before building returns here, before any builder is
                    // created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else {
                        if (playlist != null) {
                            resources = getResources();
                            if (resources != null) {
                                // The builder is stored in the field before work starts so a
                                // CANCEL or onDestroy can call cancel on it.
                                expander = new PlaylistBuilder(
                                    playlist.getId(),
                                    playlist.getName()
                                );
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] types = resources.getStringArray(typesResId);
                                    // The builder starts from the current playlist's id, name,
                                    // description, tracks, link and image, then takes the four
                                    // resource arrays through addTracks; build's result is
                                    // null-checked below.
                                    objectPlaylist =
                                        expander
                                            .setDescription(playlist.getDescription())
                                            .setTracks(playlist.getTracks())
                                            .setLink(playlist.getLink())
                                            .setImage(playlist.getImage())
                                        .addTracks(files, titles, descriptions, types)
                                        .build();
                                }
                            }
                        }
                    }
                    // Both the service flag and the builder's own state are checked again after
                    // building, since a cancel can arrive while build runs.
                    if (cancelled || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else {
                        if (objectPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent intentExpand = new Intent();
                                intentExpand.setAction(
                                    "com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                                );
                                intentExpand.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the shared one before
                                // PLAYLIST_EXPANDED is sent.
                                currentPlaylist = objectPlaylist;
                                intentExpand.putExtra(
                                    "com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID",
                                    objectPlaylist.getId()
                                );
                                sendBroadcast(intentExpand);
                            }
                            // Saving follows the expand broadcast, so the status moves from
                            // EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(objectPlaylist, fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, id);
                        }
                    }
                } else {
                    // Reached when no current playlist was set; the error broadcast has neither a
                    // file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.action.SAVE".equals(action)) {
                // Set before savePlaylist checks its input, so even a missing playlist or name
                // passes through SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, fileName);
            } else if ("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Handle app initiated cancellation for Intents targeting onStartCommand.
     *
     * @param intent Intent
     * @param flags Integer
     * @param startId Integer
     * @return Integer indicating the service start state
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Runs on the main thread before super queues the intent, so the flags are set while
            // the worker may still be busy with an earlier intent.
            if ("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                // The store's state is set directly; the builder is told through cancel.
                if (store != null) store.state = TaskState.CANCELLED;
                if (expander != null) expander.cancel();
                // stopSelf without a start id stops the service, which leads to onDestroy and its
                // own cancel checks.
                stopSelf();
            }
        }
        // The CANCEL intent still goes to super and reaches onHandleIntent, which does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
