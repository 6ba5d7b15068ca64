/*
 * Shows a list of radio tracks with player controls while audio plays in AudioService, reached
 * through a bound connection and through start intents carrying an action and track index. The
 * playlist is built from resource arrays in onCreate or, when expandable, loaded or expanded by
 * Radio86319_PlaylistManager, whose broadcasts return through the receiver classes and the static
 * helpers here. onStart binds the service and registers three receivers; onStop saves the
 * playlist, unbinds, unregisters them and drops cached views, so those are live only between the
 * two calls. The receivers share the playlist, audioService and statusText fields, and views are
 * found when first needed.
 */
package com.mivorio.dev331365.app438468;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Provides a scrollable list of radio stations and player controls.
 * Playback itself runs in the background in AudioService.
 */
public class Radio86319 extends SherlockListActivity implements View.OnClickListener {

    private static boolean enabled = true;

    /**
     * Shared by every instance; onCreate uses it to fetch the drawable for the action bar home
     * button.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Name of the shared preferences file holding the shuffle and repeat modes. List position and
     * player state go instead to the activity's private getPreferences file, so the two groups of
     * settings live in different files.
     */
    private static final String AudioActivity_Preferences = "com.mivorio.dev331365.app438468.AudioActivity";

    /**
     * Keys in the activity's private preferences; savePosition writes them on pause and before a
     * refresh, and refreshList reads the index and top offset back.
     */
    private static final String AUDIO_ACTIVITY_LIST_INDEX = "listIndex";
    private static final String AUDIO_ACTIVITY_LIST_TOP = "listTop";
    private static final String AUDIO_ACTIVITY_PLAYER_STATE = "playerState";
    private static final String AUDIO_ACTIVITY_CURRENT_TRACK = "currentTrack";

    /**
     * Keys in the named preferences file. Each mode is stored as its enum name() and parsed back
     * with valueOf, so a stored name that no longer matches a constant throws
     * IllegalArgumentException when read.
     */
    private static final String AUDIO_ACTIVITY_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String AUDIO_ACTIVITY_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Dialog ids passed to showDialog; onCreateDialog builds each dialog once, and onPrepareDialog
     * fills or starts it on every showing.
     */
    static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Maximum age passed to loadPlaylist: 24*60*60*1000 = 86,400,000 ms, which fits in an int and
     * widens to the long parameter.
     */
    static final int AUTO_REFRESH_INTERVAL = 24*60*60*1000; // 24 hours

    private Radio86319$PlaylistManagerReceiver playlistReceiver;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask2 infoTask;

    /**
     * Inflated in onCreateDialog for the track info dialog; onPrepareDialog fills its fields and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info dialog, saved in the bundle under TrackInfoScrollY;
     * clearInfoScrollY resets it to 0.
     */
    int infoScrollY;
    /**
     * Track info texts kept across recreation under the TrackInfo bundle keys; a null or empty
     * value hides its section in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /** Item which track info is being retrieved for, if any */
    AudioItem pendingItem;
    /** The running track info task, if any */
    TrackInfoTask pendingTask;

    /**
     * True when the resource arrays describe a playlist that must be expanded. It selects loading
     * or expanding over a direct build in onCreate, and gates the reload in onRestart and the save
     * in onStop.
     */
    private boolean playlistExpandable;
    /**
     * When true, refreshList starts track 0 if the service is stopped or busy with another
     * playlist. It is cleared there only once both playlist and service exist, so it can stay
     * pending.
     */
    boolean needsSync;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * List view state held from onRestoreInstanceState until onResume applies it and clears it.
     */
    private Parcelable listState;

    /**
     * The refresh menu item, or null before the menu exists and when the item was removed.
     */
    private MenuItem refreshItem;
    /**
     * Set when showRefreshSpinner runs before the menu item exists; onCreateOptionsMenu then
     * starts the spinner. It is also saved in the bundle so the spinner survives recreation.
     */
    private boolean refreshSpinning;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; it is set for expandable playlists and
     * saved in the bundle.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is showing; saved in the bundle, and in onCreate it forces
     * a maximum age of 0 for the saved playlist.
     */
    boolean showingTrackInfo;

    /**
     * Added to list positions to get playlist indices in the click and context menu handlers.
     */
    private int listOffset;

    /**
     * The activity's playlist, or null until it is built or delivered by the playlist manager; the
     * playlist receiver replaces it as a whole.
     */
    Playlist playlist;
    TrackInfoTask taskAlt;

    /**
     * Nulled in onStop; resetProgress looks it up again, and the audio receiver skips seek updates
     * while it is null.
     */
    SeekBar seekBar;
    TextView timeView;
    private TextView titleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Text last given to setTrackTitle, kept even when the title view is missing; saved in the
     * bundle and compared with the no_track string by the audio receiver.
     */
    String statusText;

    /**
     * The bound player service, or null before connection and after onDestroy; playback paths
     * check it before use.
     */
    AudioService audioService;

    /** Receives broadcasts from the audio service */
    private Radio86319$AudioServiceReceiver audioReceiver;

    boolean cacheReady;

    /**
     * The cache service, or null; download and delete actions fall back to start intents for
     * AudioCacheService while it is null.
     */
    AudioCacheService cacheService;

    /** Receives broadcasts when a ringtone is set */
    private Radio86319$SetRingtoneReceiver ringtoneReceiver;

    /**
     * -1 means not read yet; onCreate fills it from ActionBarHelper, and it is used again for the
     * theme refresh in onStart and for the app title in share text.
     */
    int themeId = -1;

    /** Keeps track of the currently selected player type */
    private PlayerType playerType = PlayerType.STREAM;

    /** Toast used for displaying various messages */
    private Toast statusToast = null;

    /**
     * onStart binds only when neither flag is set, playTrack binds whenever serviceBound is false,
     * and onStop unbinds if either is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /** Whether "set as ringtone" is offered on the context menu */
    private boolean ringtoneMenu = false;
    /** Whether "set as notification sound" is offered on the context menu */
    private boolean notificationMenu = false;
    /** Whether "set as alarm sound" is offered on the context menu */
    private boolean alarmMenu = false;
    /** Whether "share" is offered on the context menu */
    private boolean shareMenu = true;
    /**
     * Whether onCreateOptionsMenu keeps the share action item.
     */
    private boolean shareEnabled = false;
    boolean trackInfoEnabled = false;

    /** Needed for posting runnables to the UI thread */
    private final Handler uiHandler = new Handler();

    /** Last known surface rotation */
    private int lastRotation = -1;

    /** Handles connection to AudioService */
    private ServiceConnection playerConnection = new PlayerServiceConnectionAlt(this);

    /** Handles connection to AudioCacheService */
    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);

    /** Blinks the time text while playback is paused. */
    ProgressTicker progressUpdater = new ProgressTicker(new BlinkRunnableAlt(this));
    /**
     * Posted on timeView one second after refreshPlaybackUi finds the service playing.
     */
    Runnable progressRunnable = new ProgressUpdaterAlt(this);

    /**
     * Formats a playback position for the time view; the audio receiver uses it for position
     * broadcasts.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds "title (artist, album, year)" from only the non-empty parts joined by ", ", appends
     * the uri when the item asks to share it, and wraps the result in the listening_to string. For
     * example, title "Jazz", no artist, album "Live" and year "1999" give "Jazz (Live, 1999)".
     * Without a title only the uri is used, or "" if that is empty too; a null item also yields
     * listening_to around "".
     */
    private String describeItem(AudioItem item) {
        String msg = "";
        if (item != null) {
            String s1,s2,s3;
            msg = item.getTitle();
            if (msg != null && msg.length() > 0) {
                s1 = item.getArtist();
                s2 = item.getAlbum();
                s3 = item.getYear();
                boolean include1 = s1 != null && s1.length() > 0;
                boolean include2 = s2 != null && s2.length() > 0;
                boolean include3 = s3 != null && s3.length() > 0;
                if (include1 || include2 || include3) {
                    msg += " (";
                    if (include1) {
                        msg += s1;
                        if (include2) {
                            msg += ", " + s2;
                        }
                        if (include3) {
                            msg += ", " + s3;
                        }
                    } else if (include2) {
                        msg += s2;
                        if (include3) {
                            msg += ", " + s3;
                        }
                    } else if (include3) {
                        msg += s3;
                    }
                    msg += ")";
                }
                // The uri follows the title part after one space, and only items with a title
                // reach this step.
                if (item.shouldShareUri()) {
                    if (msg.length() > 0) {
                        msg += " ";
                    }
                    msg += item.getUri();
                }
            } else {
                msg = item.getUri();
                if (msg == null || msg.length() <= 0) {
                    msg = "";
                }
            }
        }
        msg = getString(R.string.listening_to, msg);
        return msg;
    }

    /** Sets the given list item as the ringtone/notification/alarm sound **/
    private void setAsRingtone(int position, final int type) {
        // Checks run in order and each failure shows its own long toast: external storage mounted,
        // a playlist present, a valid index with a non-null item, not a live stream, and a phone
        // for the ringtone type. Only when all pass is SetRingtoneService started with the item,
        // the playlist folder and the type.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                Radio86319.this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds are allowed without telephony; only
                        // TYPE_RINGTONE needs a phone, and hasTelephony counts a missing
                        // TelephonyManager as one.
                        if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                            // the service sets the ringtone in the background
                            Intent intent = new Intent(Radio86319.this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(
                                    Radio86319.this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();

                        }
                    }
                } else {
                    Toast.makeText(
                            Radio86319.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                        Radio86319.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    Radio86319.this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /** Creates and sends an intent to load the saved playlist */
    private void loadPlaylist(long maxAge) {
        // Asks the playlist manager to load the saved JSON playlist with the given maximum age in
        // milliseconds; the result returns as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the
        // playlist receiver.
        Intent serviceIntent = new Intent(
                "com.mivorio.dev331365.app438468.Radio86319.PlaylistManager.action.LOAD",
                null,
                this,
                Radio86319_PlaylistManager.class);
        serviceIntent.putExtra(
                "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
                "Radio86319_playlist.json");
        serviceIntent.putExtra(
                "com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(serviceIntent);
    }

    /** Refreshes the given list with track info and reflects any playback info */
    private void refreshList(ListView listView) {
        // A null list view makes the whole method do nothing, including the sync step below.
        if (listView != null) {
            // The first call creates the adapter; later calls hand the current playlist to the
            // existing one, which assumes the adapter is a PlaylistAdapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                        Radio86319.this,
                        playlist,
                        R.layout.audio_list_row_radio86319));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // restore list position
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt(AUDIO_ACTIVITY_LIST_INDEX, 0);
                int top = prefs.getInt(AUDIO_ACTIVITY_LIST_TOP, 0);
                // The saved position is applied to getListView rather than the passed view, and
                // defaults to row 0 with offset 0.
                getListView().setSelectionFromTop(listIndex, top);
            }
            // If the service is stopped, track 0 starts; if it is neither stopped nor idle and
            // holds a different playlist, track 0 also starts; an idle service, or one already on
            // this playlist and not stopped, is left as it is.
            if (needsSync && playlist != null && audioService != null) {
                boolean ok = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(0);
                } else if (!audioService.isIdle() && !ok) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    /**
     * Static bridge used by the playlist receiver to refresh the list.
     */
    static void refreshListOf(Radio86319 radio, ListView listView) {
        radio.refreshList(listView);
    }

    /**
     * The activity's playlist and the service's own playlist object each get the mode, since they
     * can be different instances. The mode is then persisted with a synchronous commit, and the
     * optional message is shown.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        final AudioService svc = audioService;
        Playlist svcPlaylist = null;
        if (svc != null) {
            svcPlaylist = svc.getPlaylist();
        }
        if (svcPlaylist != null) {
            svcPlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(AudioActivity_Preferences, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(AUDIO_ACTIVITY_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Same order as setPlaylistMode, but the service takes the repeat mode through its own setter.
     * onClick reads the stored value back to cycle modes, so the commit finishes before the next
     * tap can read it.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(AudioActivity_Preferences, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(AUDIO_ACTIVITY_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * One toast is reused, so quick repeated toggles replace its text rather than queueing several
     * toasts; null or empty messages show nothing.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /** Updates the play/pause buttons based on the specified boolean value. */
    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when playing is true and the service is on this playlist;
        // otherwise the play button shows. For example, playing true while the service plays
        // another playlist still shows play. Once both are found, exactly one is visible.
        final boolean visible = playing && isPlaybackActive();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Always returns false.
     */
    static boolean showsAlbumArt() {
        return false;
    }

    /** Returns true if the cache service holds a downloaded file for the given uri. */
    static boolean isCached(Radio86319 radio, String uri) {
        // True only when the service exists, the uri is non-empty and a file exists at the
        // service's cache path for that uri.
        return radio.cacheService != null && uri != null && uri.length() > 0
                && new File(radio.cacheService.getCacheFilePath(uri)).exists();
    }

    /** Begins playing the track with the specified index. */
    private void playTrack(int trackIndex) {
        // set the track index of the playlist first, so it's set properly in the audio service
        if (playlist != null) {
            playlist.setCurrentTrack(trackIndex);
        }
        // Needs a non-null adapter item at trackIndex and a bound service; otherwise only the
        // playlist's current track changes. The service first takes the playlist with its new
        // current track, auto resume is turned off, and a play intent with the index is started;
        // the same intent is then used to bind when no binding exists yet.
        if ((AudioItem)getListAdapter().getItem(trackIndex) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshState();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            titleView = null; // reset so refresh will display track by default
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Keeps the current track and player state of the service's playlist when the
     * service is switched over to the given playlist.
     */
    static void syncServicePlaylist(Radio86319 radio, Playlist newPlaylist) {
        // Without a service or a new playlist nothing happens. A service with no playlist just
        // receives the new one. If the service's playlist neither matches the activity's playlist
        // nor is the same as the new one, the method returns and leaves the service on its own
        // playlist.
        if (radio.audioService != null && newPlaylist != null) {
            Playlist origPlaylist = radio.audioService.getPlaylist();
            if (origPlaylist != null) {
                if (!origPlaylist.matches(radio.playlist)) {
                    if (!origPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept only if it still points at the item the
                    // service is playing; otherwise that item is looked up in the new playlist,
                    // first as an item and then by uri. For example, an item at index 3 in the old
                    // list found at index 5 in the new one makes 5 current. An index of -1 or out
                    // of range leaves the new playlist's current track alone.
                    int existingIndex = origPlaylist.getCurrentTrack();
                    if (existingIndex == -1
                            || !AudioItem.isSame(origPlaylist.getItem(existingIndex), radio.audioService.getCurrentItem())) {
                        AudioItem item = radio.audioService.getCurrentItem();
                        if (item != null) {
                            existingIndex = newPlaylist.indexOfItem(item);
                            if (existingIndex == -1) {
                                existingIndex = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            existingIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(existingIndex)) {
                        newPlaylist.setCurrentTrack(existingIndex);
                    }
                }
                // The service's player state is copied whenever the service had a playlist,
                // including when index recovery was skipped because the playlists matched.
                newPlaylist.setPlayerState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refreshState();
        }
    }

    /**
     * Static bridge used by the receivers to update the play and pause buttons.
     */
    static void updatePlayPauseButtonsOf(Radio86319 radio, boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    /** Sets the text of the current time view. */
    private void setTimeText(String text) {
        // Looked up on first use and cached; nothing is shown when the layout has no time_current
        // view.
        if (timeView == null) {
            timeView = (TextView)findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * Always returns true.
     */
    static boolean isRadio() {
        return true;
    }

    /** Returns text describing the specified ringtone type */
    private String ringtoneTypeLabel(int type) {
        // Only the three RingtoneManager types are accepted; any other value throws
        // IllegalArgumentException, so callers must pass one of those constants.
        String text;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                text = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                text = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                text = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return text;
    }

    /** Stores the status text and shows it in the track title view. */
    private void setTrackTitle(String title) {
        // statusText is stored before the view lookup, so the text is kept for the bundle even
        // when the title view is missing. The view stays cached until onStop or playTrack clears
        // it.
        statusText = title;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Always returns true.
     */
    static boolean showsNowPlayingText() {
        return true;
    }

    /**
     * Clears the field and returns the cleared value, so a caller can use it in an expression.
     */
    static AudioItem clearPendingItem(Radio86319 radio) {
        radio.pendingItem = null;
        return null;
    }

    /**
     * Always returns false.
     */
    static boolean isCachingEnabled() {
        return false;
    }

    /**
     * Resets the saved dialog scroll offset and returns the new value, 0.
     */
    static int clearInfoScrollY(Radio86319 radio) {
        radio.infoScrollY = 0;
        return 0;
    }

    /**
     * Repeat mode given to every loaded or expanded playlist, always OFF.
     */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Clears the field and returns the cleared value.
     */
    static TrackInfoTask clearPendingTask(Radio86319 radio) {
        radio.pendingTask = null;
        return null;
    }

    /**
     * The empty playlist built below, with a fixed id and the current shuffle mode, becomes the
     * manager's current playlist; the manager fills it from the resource arrays sent as extras and
     * saves it after expanding. The field is not replaced here: the local variable shadows it, and
     * the playlist receiver installs the result on PLAYLIST_EXPANDED. The spinner starts now and
     * the receiver hides it.
     */
    final void expandPlaylist() {
        // the playlist manager expands the playlist and broadcasts when it's done
        Intent serviceIntent = new Intent(
                "com.mivorio.dev331365.app438468.Radio86319.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio86319_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).
                setId("Radio86319/radio_playlist_438468_331365_86319").
                setExpandMode(ExpandMode.AUTOMATIC).
                setPlaylistMode(currentPlaylistMode()).
                setRepeatMode(RepeatMode.OFF).
                setOwner(getClass().getName()).
                build();
        if (playlist != null) {
            Radio86319_PlaylistManager.setCurrentPlaylist(playlist);

            serviceIntent.putExtra(
                    "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio86319_track_files);
            serviceIntent.putExtra(
                    "com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio86319_track_titles);
            serviceIntent.putExtra(
                    "com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio86319_track_descriptions);
            serviceIntent.putExtra(
                    "com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio86319_track_types);
            serviceIntent.putExtra(
                    "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
                    "Radio86319_playlist.json");
            serviceIntent.putExtra(
                    "com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(serviceIntent);
            showRefreshSpinner();
        } else {
            // When the builder returns null, a toast appears and the list is refreshed with the
            // existing playlist.
            Toast.makeText(
                    this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }

    }

    final PlaylistMode currentPlaylistMode() {
        // Precedence is the activity's playlist, then the service, then the stored preference with
        // SEQUENTIAL as default; a stored name that is not a constant throws from valueOf.
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                SharedPreferences prefs = getSharedPreferences(AudioActivity_Preferences, Context.MODE_PRIVATE);
                mode = PlaylistMode.valueOf(prefs.getString(AUDIO_ACTIVITY_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
            }
        }
        return mode;
    }

    /** Saves the last visited position in the list */
    private void savePosition() {
        // Saves the first visible row and the pixel offset of its top edge; for example, row 12
        // scrolled 30 pixels up saves 12 and -30, which setSelectionFromTop in refreshList
        // restores. With no child views the offset is 0. Player state and current track are
        // written only when a playlist exists.
        int index = getListView().getFirstVisiblePosition();
        View top = getListView().getChildAt(0);
        int offset = top == null ? 0 : top.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(AUDIO_ACTIVITY_LIST_INDEX, index);
                editor.putInt(AUDIO_ACTIVITY_LIST_TOP, offset);
                if (playlist != null) {
                    editor.putString(AUDIO_ACTIVITY_PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(AUDIO_ACTIVITY_CURRENT_TRACK, playlist.getCurrentTrack());
                }
                editor.commit();
            }
        }
    }

    /**
     * Static bridge used by the receivers; it also updates statusText.
     */
    static void setTrackTitleOf(Radio86319 radio, String title) {
        radio.setTrackTitle(title);
    }

    /**
     * Static bridge used by the audio receiver for the time text.
     */
    static void setTimeTextOf(Radio86319 radio, String text) {
        radio.setTimeText(text);
    }

    /** Returns true if the audio service is playing this activity's playlist. */
    final boolean isPlaybackActive() {
        // True only when service and playlist both exist and the service's playlist isSameAs this
        // one; the audio receiver ignores broadcasts unless this holds.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /** Stops blinking the time text and leaves it visible. */
    static void stopTimeBlink(Radio86319 radio) {
        // While timeView is still null, both the ticker and the view are left as they are.
        if (radio.progressUpdater != null && radio.timeView != null) {
            radio.progressUpdater.stopBlinking();
            radio.timeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasTelephony() {
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE reports no telephony.
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Generates a share intent with the standard "Listening to ..." message.
     */
    private Intent buildShareIntent() {
        // Message priority: the service's now-playing text unless empty or equal to no_track,
        // followed by the item's uri when shareable; else the activity playlist's current item
        // through describeItem; else listening_to around the app title when the message is still
        // empty.
        String msg = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                msg = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (msg.length() > 0) {
                    msg += " ";
                }
                msg += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentTrack() != -1) {
            msg = describeItem(playlist.getCurrentItem());
        }
        if (msg.length() == 0) {
            msg = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
        return intent;
    }

    private void showRefreshSpinner() {
        // With the menu item present the spinner view is set and the pending flag cleared; without
        // it the flag is set so onCreateOptionsMenu starts the spinner later.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        } else {
            refreshSpinning = true; // start it once the menu item exists
        }
    }

    static void resetProgress(Radio86319 radio) {
        // Looks the seek bar up again after onStop nulled it, then zeroes it and sets the time
        // text to 0:00.
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    final void hideRefreshSpinner() {
        // Clears the pending flag too, so a spinner requested before the menu existed does not
        // appear later.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshSpinning = false;
    }

    /**
     * Updates the views from the currently playing audio, if any.
     */
    final void refreshPlaybackUi() {
        // Acts only when the service is on this playlist. The title is taken from the service only
        // when titleView is null, as after playTrack or onStop, so titles set by broadcasts are
        // not overwritten. A position of -1 shows 0:00, and the buttons follow svc.isPlaying.
        AudioService svc = audioService;
        if (svc != null && isPlaybackActive()) {
            if (svc.hasCurrentTrack()) {
                if (titleView == null) {
                    setTrackTitle(svc.getNowPlayingText());
                }
                int position = svc.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }

                // restarts updates if the service is already playing when this activity starts
                if (svc.isPlaying() && timeView != null) {
                    timeView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(svc.isPlaying());
        }
    }

    /**
     * The manager's current playlist is set before the SAVE intent starts, so the manager writes
     * this activity's playlist to the JSON file.
     */
    final void savePlaylist() {
        Intent serviceIntent = new Intent(
                "com.mivorio.dev331365.app438468.Radio86319.PlaylistManager.action.SAVE",
                null,
                this,
                Radio86319_PlaylistManager.class);
        serviceIntent.putExtra(
                "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
                "Radio86319_playlist.json");
        Radio86319_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    /** Starts blinking the time text, used while paused. */
    static void startTimeBlink(Radio86319 radio) {
        // Unlike stopTimeBlink, this does not depend on timeView being found.
        if (radio.progressUpdater != null) {
            radio.progressUpdater.startBlinking();
        }
    }

    /**
     * Static bridge that starts the first track.
     */
    static void playFirstTrack(Radio86319 radio) {
        radio.playTrack(0);
    }

    /**
     * Clears the flag and returns the new value, false.
     */
    static boolean clearNeedsSync(Radio86319 radio) {
        radio.needsSync = false;
        return false;
    }

    /**
     * Clears the field and returns the cleared value.
     */
    static TrackInfoTask clearTaskAlt(Radio86319 radio) {
        radio.taskAlt = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is told before the default handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles clicking of any of the player control buttons.
     */
    @Override
    public void onClick(View v) {
        // Null views are ignored; each case matches a control id from the controls layout or an
        // indicator box.
        if (v != null)
        {
            switch (v.getId())
            {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refreshState();
                        final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // Plays the playlist's current track, or index 0 without a playlist, after
                        // handing the service the activity's playlist and refreshing its state.
                        intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrack() : 0);
                        intent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.prev:
                    // When the service is on this playlist, the step goes through a service
                    // intent; otherwise the playlist's pointer moves locally and the list redraws,
                    // and without a playlist a toast appears.
                    if (isPlaybackActive())
                    {
                        final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null) {
                        // if audio service isn't playing this playlist, we have to move through the playlist directly
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                Radio86319.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    // Same three cases as previous, with the local move marked as a manual
                    // advance.
                    if (isPlaybackActive())
                    {
                        final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null) {
                        // if audio service isn't playing this playlist, we have to advance the playlist directly
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                Radio86319.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    // Toggles between SEQUENTIAL and SHUFFLE according to currentPlaylistMode,
                    // with a toast naming the new state.
                    if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else
                    {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat_box:
                    // The repeat mode is read from the named preferences rather than the playlist
                    // and cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF; for example, a stored
                    // ONE_TRACK becomes ALL_TRACKS with the repeating_all_songs toast. A missing
                    // value counts as OFF.
                    final RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(AudioActivity_Preferences, Context.MODE_PRIVATE)
                            .getString(AUDIO_ACTIVITY_REPEAT_MODE, RepeatMode.OFF.name()));
                    switch (mode) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        // The item id carries the list position given in onCreateContextMenu, and listOffset is
        // added here to get the playlist index; the group id picks the action. A known group
        // reports handled even when its flag is off or a check fails, while an unknown group or an
        // id of -1 goes to the superclass.
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                // Groups 1 to 3 match the group ids used in onCreateContextMenu for the ringtone,
                // notification and alarm entries.
                case 1:
                    if (ringtoneMenu) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationMenu) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmMenu) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares the chosen item's description as plain text; a missing playlist or item
                // shows a toast and starts nothing.
                case 4:
                    if (shareMenu) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null) {
                                String msg = describeItem(selectedItem);
                                if (msg.length() == 0) {
                                    msg = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // The item is stored as pendingItem and the progress dialog is shown;
                // onPrepareDialog then starts the matching load task.
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLiveStream();
                            pendingItem = selectedItem;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                // Downloads only downloadable items that are not live streams, through the bound
                // cache service or, without one, a DOWNLOAD start intent; group 11 asks for
                // autoplay and group 12 does not.
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                // Pause and stop act only when the service is on this playlist and the selected
                // index is its current track.
                case 16:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
                            audioService.refreshState();
                            audioService.setAutoResume(false);
                            final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
                            audioService.refreshState();
                            audioService.setAutoResume(false);
                            final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // For the current track of the active playlist the service releases it and, with a
                // cache service, the cached progress resets to 0; for any other track only the
                // progress resets, which needs the cache service. The list redraws when either
                // happened.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean needNotify = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
                            audioService.refreshState();
                            audioService.setAutoResume(false);
                            audioService.releaseTrack();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getCacheKey(position), 0);
                            }
                            needNotify = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getCacheKey(position), 0);
                            needNotify = true;
                        }
                        if (needNotify) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the item's cached file through the service, or through a DELETE start
                // intent when it is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(selectedItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev331365.app438468.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * The views are built first, then saved state is restored, then the playlist source is chosen.
     * The restore must come before that choice, because showingTrackInfo and the pending item set
     * the maximum age passed to loadPlaylist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated != null) {
                TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A parse failure leaves the layout's own text color.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // just ignore
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }

        // Buttons found here are cached in the fields, which updatePlayPauseButtons then reuses.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupHome(actionBar, false, themeHelper.getDrawable(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // load background image
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadScaledImage(backgroundImage, getResources(), R.drawable.radio86319_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }

        boolean trackInfoPending;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as pending when an item was still being fetched or the dialog was
            // showing.
            trackInfoPending = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The restored title is shown at once, before any service broadcast arrives.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        needsSync = false;

        // With the manager idle, an expandable playlist is loaded from its saved file, and any
        // other playlist is built directly from the four resource arrays and shown. With the
        // manager busy, its result arrives through the playlist receiver, and only the refresh
        // action and spinner are set up here.
        if (!Radio86319_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio86319_track_types, R.array.Radio86319_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // don't refresh the saved playlist while track info is shown or pending
                loadPlaylist((!showingTrackInfo && !trackInfoPending) ? AUTO_REFRESH_INTERVAL : 0);
            } else {
                playlist = new PlaylistBuilder(this).
                        setId("Radio86319/radio_playlist_438468_331365_86319").
                        setTracks(this,
                            R.array.Radio86319_track_files,
                            R.array.Radio86319_track_titles,
                            R.array.Radio86319_track_descriptions,
                            R.array.Radio86319_track_types).
                        setExpandMode(ExpandMode.AUTOMATIC).
                        setPlaylistMode(currentPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setOwner(this.getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // After recreation these flags come from the bundle, so they are recomputed only on a
            // fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio86319_track_types, R.array.Radio86319_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio86319_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        AppSetup.init(this);

        Display disp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (disp != null) {
            lastRotation = disp.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Lookups add listOffset, but each entry's id is the unadjusted list position;
        // onContextItemSelected adds the offset again, so both sides must stay in step. Nothing is
        // added without a playlist or for an invalid index, and the track info entry appears only
        // for a non-null item.
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                final int TRACK_INFO_MENU = 6;
                menu.add(TRACK_INFO_MENU, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs both its flag and telephony; the other entries depend only
            // on their flags.
            if (ringtoneMenu && hasTelephony()) {
                final int RINGTONE_MENU = 1;
                menu.add(RINGTONE_MENU, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenu) {
                final int NOTIFICATION_MENU = 2;
                menu.add(NOTIFICATION_MENU, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenu) {
                final int ALARM_MENU = 3;
                menu.add(ALARM_MENU, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenu) {
                final int SHARE_MENU = 4;
                menu.add(SHARE_MENU, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 comes from DialogFactory, and the two track info ids are built here; every other id
        // goes to the superclass.
        Dialog dialog = null;

        switch(id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case TRACK_INFO_DIALOG: {
                final LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                // The OK button and cancelling both go to listeners that receive this activity.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new FlagResetClickListener(this))
                        .setOnCancelListener(new FlagResetCancelListener(this))
                        .create();
                break;
            }
            case GETTING_TRACK_INFO_DIALOG: {
                ProgressDialog gtiDialog = new ProgressDialog(this);
                dialog = gtiDialog;
                gtiDialog.setMessage(getString(R.string.getting_track_info));
                gtiDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to CancelTaskCancelListener with this
                // activity.
                gtiDialog.setOnCancelListener(new CancelTaskCancelListener(this));
                break;
            }
            default:
                return super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item is kept only when sharing is enabled, and its intent is built once here,
        // so it reflects the track at menu creation. The refresh item is kept when needed, and a
        // spinner requested before the menu existed starts now.
        MenuInflater inflater = this.getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
                actionProvider.a("share_history.xml");
                actionProvider.a(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels the running track info task and drops references; the background view's
        // drawables are detached so it no longer refers to the loaded image. The service binding
        // is released in onStop.
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Handles the user clicking on one of the list items by playing that track.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // A negative index from listOffset plus position is ignored; otherwise the tapped track
        // plays.
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Handles the selection of an options menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        // Items that set handled skip ActionBarHelper and the superclass. The shuffle items do not
        // set it, so after changing the mode they are also passed on, and the repeat items count
        // as handled only with a playlist.
        boolean handled = false;
        switch (mi.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The list position is saved before expanding so the rebuilt list returns to the
                // same row.
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                startActivity(buildShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService svc = audioService;
                }
                // This item always shows the no_current_track toast.
                Toast.makeText(
                        Radio86319.this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, mi);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(mi);
        }
        return handled;
    }

    @Override
    protected void onPause()
    {
        // The list position is saved on every pause, and retainingConfig goes back to false.
        ActivityTracker.onPause(this);
        super.onPause();

        // Remember the last visited position in the list
        savePosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For the track info dialog, the artist, album, year, shoutcast and description sections
        // each show their heading, line and text when the value is non-empty, and hide all three
        // otherwise; an empty title shows track_has_no_title.
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scrolling is posted so it runs after the scroll view lays out the
                            // new description.
                            scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
            // A loader is picked for the pending item: live streams use RemoteTrackInfoTask,
            // assets an AssetLoadTask on the opened asset file, and other items a StreamLoadTask
            // on the uri. The task is kept in pendingTask so onDestroy can cancel it.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    pendingItem = item;
                    NowPlayingMetadataListenerAlt listener = new NowPlayingMetadataListenerAlt(this, item);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
                    pendingTask = task;
                    task.execute(new String[]{item.getUri()});
                } else {
                    pendingItem = item;
                    RadioTrackInfoListener listener = new RadioTrackInfoListener(this, item);
                    if (item.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(listener);
                        pendingTask = task;
                        try {
                            String name = item.getUri();
                            // Asset paths are folder/uri when a folder is set. For example, folder
                            // "audio" and uri "a.mp3" give "audio/a.mp3".
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                name = folder + '/' + name;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(name);
                            task.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new RadioTrackInfoUpdater(this, item));
                            }
                        }
                    } else {
                        StreamLoadTask task = new StreamLoadTask(listener);
                        pendingTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // Without a pending item an error toast is posted.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorToast(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // Expandable playlists are checked again on restart: an EXPANDED status starts a new
        // expansion, a SAVED status reloads the file with the 24-hour maximum age, and any other
        // status does nothing.
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio86319_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(AUTO_REFRESH_INTERVAL);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied after super.onResume and then cleared, so the saved list state is used once.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the instance as retained; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Each key written here is read back in onCreate or onRestoreInstanceState, so the names
        // must match. The dialog scroll offset is captured only while the dialog is showing.
        super.onSaveInstanceState(state);
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

        if (pendingItem != null) {
            state.putParcelable("GettingTrackInfo", pendingItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                infoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);

        state.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service, registers the broadcast receivers
     * and refreshes the player controls.
     */
    @Override
    protected void onStart()
    {
        // Binds once with the START action and player type 3, registers each receiver only when
        // its field is null, then refreshes the player views; that refresh does nothing while
        // audioService is still null.
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

        // The player type is read from preferences on every start.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            final Intent classIntent = new Intent("com.mivorio.dev331365.app438468.audio.action.START", null, this, AudioService.class);
            classIntent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
            bindService(classIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio86319$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio86319$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.Radio86319.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev331365.app438468.Radio86319.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev331365.app438468.Radio86319.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev331365.app438468.Radio86319.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev331365.app438468.Radio86319.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio86319$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        refreshPlaybackUi();
    }

    /**
     * Saves the playlist if needed, unbinds from the audio service
     * and unregisters the broadcast receivers.
     */
    @Override
    protected void onStop() {
        // The playlist is saved only when expandable and the manager is neither saving nor
        // expanding. Afterwards the info task is cancelled, the service is unbound if bound or
        // requested, and the receivers are unregistered and nulled so onStart registers new ones.
        super.onStop();

        if (playlistExpandable) {
            if (!Radio86319_PlaylistManager.isSavingOrExpanding(this)) {
                // only if we're not actively expanding it
                savePlaylist();
            }
        }

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Clearing these makes the next refreshPlaybackUi take the title from the service, and
        // makes resetProgress look the seek bar up again.
        titleView = null;
        seekBar = null;

        // Also clears the pending spinner flag.
        hideRefreshSpinner();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
