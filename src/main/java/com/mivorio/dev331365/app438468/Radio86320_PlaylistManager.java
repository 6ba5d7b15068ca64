/*
 * Handles playlist load, expand and save requests in turn on the IntentService worker thread and
 * announces each result by broadcast. A load reads a stored playlist through PlaylistStore and
 * keeps it only if it is recent enough. An expand rebuilds the current playlist with
 * PlaylistBuilder, adding tracks taken from four string-array resources, and can save it
 * afterwards. A save writes the current playlist through PlaylistStore. Expand and save both begin
 * from the static current playlist, so a load or setCurrentPlaylist has to happen first. Each step
 * stores its PlaylistStatus in a field and in private SharedPreferences, which readStatus lets
 * other components poll.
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
public class Radio86320_PlaylistManager extends IntentService {
    /**
     * Actions handled by onHandleIntent; ACTION_CANCEL is also caught in onStartCommand so that it
     * acts before the worker thread reaches it in the queue.
     */
    public static final String ACTION_LOAD =
            "com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE =
            "com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND =
            "com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL =
            "com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.action.CANCEL";

    /**
     * Result broadcasts, each sent with CATEGORY_DEFAULT; the error and not-loaded ones include
     * the status name under EXTRA_STATUS so receivers learn the reason.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =
            "com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.broadcast.ERROR";

    /**
     * The extra keys leave out the Radio86320 segment, so they match the strings that
     * Radio86319_PlaylistManager uses, while the action and broadcast names differ.
     */
    public static final String EXTRA_FILENAME =
            "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev331365.app438468.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS =
            "com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS";

    /**
     * Preferences file holding only the last status; its name includes Radio86320, so this
     * manager's status stays separate from the other manager's.
     */
    private static final String PREFS_NAME =
            "com.mivorio.dev331365.app438468.Radio86320.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000; this is the age limit used when a load intent
     * omits EXTRA_MAX_AGE_MILLISECS.
     */
    private static final long MILLISECONDS_IN_ONE_DAY = 86400000L;

    /**
     * In-memory copy of the last status, read by onDestroy and by the broadcasts; it is volatile
     * because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store of the most recent load or save, replaced by each one; the main thread cancels it by
     * writing its state field directly.
     */
    private volatile PlaylistStore store;
    /**
     * Builder of the most recent expand; the main thread may call cancel() on it, and
     * onHandleIntent checks isCancelled() after build.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set by a cancel intent, and nothing in this class resets it, so later loads and expands in
     * the same service instance also end as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Process-wide playlist, assigned by a successful load or expand or by setCurrentPlaylist, and
     * used as input by expand and save.
     */
    private static Playlist currentPlaylist;

    public Radio86320_PlaylistManager() {
        super("Radio86320_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the status last persisted by setStatus, or UNKNOWN if none has been stored; any
     * context works, since only the preferences file is needed.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus state = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains(PREF_KEY_STATUS))) {
            String value = prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            // Enum.valueOf throws IllegalArgumentException if the stored text names no
            // PlaylistStatus constant.
            state = PlaylistStatus.valueOf(value);
        }

        return state;
    }

    /**
     * Based on the persisted status, so callers do not need a reference to the running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus state = readStatus(context);
        return ((state == PlaylistStatus.LOADING) || (state == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * True for the two states during which the current playlist may be replaced or written out.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus state = readStatus(context);
        return ((state == PlaylistStatus.SAVING) || (state == PlaylistStatus.EXPANDING));
    }

    /**
     * Lets callers provide the playlist that a later expand or save will start from, without a
     * load.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is allowed to finish when the service is destroyed; only a store task
        // that is pending or running under any other status is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((store != null) && ((store.isPending()) || (store.isRunning()))) {
                store.state = TaskState.CANCELLED;
            }
        }

        // An unfinished expansion is cancelled regardless of status, so the worker thread's later
        // isCancelled() check reports CANCELLED_EXPANDING.
        if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as soon as the intent arrives, so the cancel
        // reaches a task already running on the worker thread rather than queuing behind it.
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;

            if (store != null) {
                store.state = TaskState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // Stops the service, which triggers the cleanup in onDestroy.
            stopSelf();
        }

        // The cancel intent is still queued, and onHandleIntent ignores it; every other action is
        // queued here for the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: with no extra, the limit is 86,400,000 ms, so a store written more than
                // a day earlier loads as STALE.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        MILLISECONDS_IN_ONE_DAY);

                // A null or empty filename never touches the store and reports ERROR_LOADING.
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Get cancelled flag in case it was set for this thread. Broadcast
                    // appropriately.
                    if ((cancelled) || ((store != null) && (store.isCancelled())) ||
                            ((expander != null) && (expander.isCancelled()))) {
                        // Cancellation takes priority over the load result: even a playlist that
                        // was read is discarded, and CANCELLED_LOADING is broadcast with the
                        // filename.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // Broadcast "not loaded" message with status already set appropriately
                        // as well as filename.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This is the status loadPlaylist last set: STALE, NOT_FOUND or
                        // ERROR_LOADING, or still LOADING when the store reported failure without
                        // throwing.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    } else {
                        // Broadcast "loaded" with filename and keep the playlist in the
                        // static field.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Success leaves the status at FRESH, set in loadPlaylist; the static
                        // field is assigned before broadcasting, so receivers calling
                        // getCurrentPlaylist get the new playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // An expand needs a current playlist; without one, it ends in ERROR_EXPANDING and
                // an error broadcast with no filename or id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    String playlistId = playlist.getId();
                    // A missing resource id extra defaults to 0 and reaches getStringArray below
                    // unchanged, so callers must pass all four ids.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Will be true when non-blank filename is passed in and the
                    // EXTRA_SAVE_AFTER_EXPANDING flag is set to true.
                    final boolean saveAfterExpanding = (!"".equals(filename)) &&
                            (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // Get cancelled flag in case it was set for this thread. Broadcast error
                    // appropriately if needed.
                    Playlist expandedPlaylist = null;
                    // Only a cancel received before this point is detected here; the early return
                    // skips expansion and any save.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so that onStartCommand and onDestroy can cancel it
                            // during build.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                // The arrays are passed to addTracks in the order files, titles,
                                // descriptions, track types; PlaylistBuilder decides how their
                                // entries line up.
                                String[] allAltSourceIds =
                                        resources.getStringArray(filesResId);

                                String[] allAltTitlesIds =
                                        resources.getStringArray(titlesResId);

                                String[] allAltDescriptionsIds =
                                        resources.getStringArray(descriptionsResId);

                                String[] allAltTrackTypeIds =
                                        resources.getStringArray(trackTypesResId);

                                // The result carries the old id, name, tracks, image, description
                                // and link, plus whatever addTracks adds from the four arrays.
                                expandedPlaylist = expander.setTracks(playlist.getTracks())
                                        .setImage(playlist.getImage())
                                        .setDescription(playlist.getDescription())
                                        .setLink(playlist.getLink())
                                        .addTracks(allAltSourceIds,
                                                allAltTitlesIds,
                                                allAltDescriptionsIds,
                                                allAltTrackTypeIds).build();
                            }
                        }
                    }

                    // Get cancelled flag again in case it was set for this thread. Broadcast
                    // appropriately if it was.
                    if ((expander != null) && (expander.isCancelled())) {
                        // After building, only the builder's own cancel flag is checked; if it is
                        // set, an already built playlist is thrown away.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // EXPANDED is set before broadcasting, so a receiver calling readStatus
                        // sees the final state.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast "expanded" with playlist id and keep the playlist in the
                        // static field.
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the shared playlist, so a following save or expand uses the
                            // expanded version.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // The save runs on this same thread after the expanded broadcast, taking
                        // the status on to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            // Do the saving now.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // A null result from build, or no Resources, ends in ERROR_EXPANDING and
                        // keeps the original playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whichever playlist is current when this intent is handled, not when it was
                // sent; savePlaylist reports an error if the playlist or filename is missing.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing - handled via onStartCommand.
            }
        }
    }

    /**
     * Handle action Load in the provided background thread with the provided
     * parameters.
     */
    private Playlist loadPlaylist(final String filename, long maxAgeInMillisecs) {
        // Returns the playlist only when it is fresh; every other outcome returns null after
        // recording a status that explains why.
        Playlist playlist = null;

        store = new PlaylistStore();
        if (store != null) {
            try {
                // Grab current time.
                final long currentTime = System.currentTimeMillis();

                // This does the reading from local storage.
                store.load(this, filename);

                // If reading was cancelled or failed, silently return null.
                if ((store.isCancelled()) || (store.isFailed())) {
                    // The status is not changed here, so the caller sees LOADING unless a cancel
                    // flag is set.
                    return playlist;
                }

                // A non-positive maximum age means the cached copy never goes stale.
                long diffMillis = currentTime - store.timestamp;
                // Example with the default 86,400,000 ms: a store stamped 90,000,000 ms ago is
                // over the limit and STALE; one stamped 1,000 ms in the future gives a negative
                // difference and is STALE too; a maximum of 0 makes every successful read FRESH.
                if ((maxAgeInMillisecs > 0) && ((diffMillis > maxAgeInMillisecs) ||
                        (diffMillis < 0l))) {
                    // A stale store produces no playlist, so the caller broadcasts NOT_LOADED with
                    // status STALE.
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Build the playlist from the data that was read.
                    playlist = store.getPlaylist(this);
                    // Set after getPlaylist returns, so an exception thrown there never leaves
                    // FRESH recorded.
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // Caught ahead of IOException because FileNotFoundException is a subclass of it;
                // swapping the two catches would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Output detailed message on log before returning null.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Handle action Save in the provided background thread with the provided
     * parameters.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips storage and falls through to
        // ERROR_SAVING.
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);

            // Putting the new store in the field lets onStartCommand cancel it; onDestroy leaves
            // it running while the status is SAVING.
            store = new PlaylistStore(playlist);
            if (store == null) {
                return;
            }
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast "saved" with filename
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
                // Returning here avoids the error report below, which all other paths reach.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Also reached after an IOException from save; the error broadcast then includes the
        // filename.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus newStatus) {
        // The field is updated before the preferences write, so a broadcast built just after this
        // call uses the new status.
        status = newStatus;

        // Persist in SharedPreferences as well so readStatus() can see it.
        SharedPreferences prefs =
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_KEY_STATUS, newStatus.name());
                // commit() writes synchronously, so readStatus elsewhere sees the status as soon
                // as this returns, at the cost of disk I/O on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * Sends BROADCAST_ERROR with the current status name, so it must follow setStatus; a null
     * filename or id is simply omitted.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename!= null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

}
