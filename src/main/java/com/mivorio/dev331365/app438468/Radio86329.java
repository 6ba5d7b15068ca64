/*
 * Lists one radio playlist and drives the bound AudioService by sending it play, pause, stop,
 * previous and next intents through startService. Three receivers feed results back: audio state
 * updates the title, time, seek bar and buttons through the package-visible setters here, and
 * playlist manager results replace the playlist and reconcile it with the service through
 * syncPlaylist. Track details flow from a context menu choice through progress dialog 3, which
 * starts a loading task, to dialog 2, which is filled from the info fields. List scroll position,
 * playlist mode and repeat mode persist in SharedPreferences.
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
 * List activity for one radio playlist, with play, pause and stop controls. While started it binds
 * to AudioService and registers receivers for the audio, ringtone and playlist manager broadcasts;
 * onStop undoes all of this. The playlist is built from resource arrays, or, when those arrays
 * name an expandable folder, loaded or expanded through Radio86329_PlaylistManager.
 */
public class Radio86329 extends SherlockListActivity implements View.OnClickListener
{
    // Theme helper
    private static ThemeHelper themeHelper = new ThemeHelper();

    private static boolean enabled = true;

    // Action bar theme
    int actionBarTheme = -1;

    // Player type
    private PlayerType playerType = PlayerType.STREAM;

    // Toast
    private Toast toast = null;

    // Service and related objects
    AudioService audioService;
    /**
     * Direct cache service reference. While it is null, the context menu cache actions fall back
     * to sending intents to AudioCacheService, and isCached reports false.
     */
    AudioCacheService audioCacheService;
    /**
     * playTrack binds only while this is false. onStop unbinds when either this or bindRequested
     * is set, then clears both.
     */
    boolean serviceBound = false;
    /**
     * Set before each bindService call so that onStart does not issue a second bind while one is
     * outstanding.
     */
    private boolean bindRequested = false;
    /**
     * Each receiver field is null outside onStart and onStop. onStart registers a receiver only
     * when its field is null, and onStop unregisters it and nulls the field, so each receiver is
     * registered once per start.
     */
    private Radio86329$AudioServiceReceiver audioReceiver;
    private Radio86329$SetRingtoneReceiver ringtoneReceiver;
    private Radio86329$PlaylistManagerReceiver playlistReceiver;

    boolean playerReady;
    /**
     * The activity's own playlist. It counts as the playing one only when it isSameAs the
     * service's playlist.
     */
    Playlist playlist;
    PendingTask backgroundTask;

    // List and adapter
    private Parcelable listState;
    /**
     * Added to list positions to form playlist indices in the click and context menu handlers; for
     * example, position 4 with offset 0 is index 4.
     */
    private int listOffset;

    // Set while the activity retains its instance across a configuration change
    private boolean retainingConfig;

    // Play/pause and stop button clicks
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    // Seek bar
    SeekBar seekBar;

    // Seek bar time display
    TextView timeCurrentView;
    /**
     * Looked up lazily by setTrackTitle. playTrack and onStop null it, which also makes
     * refreshPlaybackUi rewrite the title from the service.
     */
    private TextView trackTitleView;

    // Dialogs
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Dialog ids for showDialog: 3 is the progress dialog shown while tags load, 2 is the filled
     * track info dialog, and 0 is the error dialog from DialogFactory.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    private static final int DIALOG_ERROR = 0;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. The receivers
     * compare it with the no_track string, and it is saved as StatusText.
     */
    String statusText;
    /**
     * Root of the dialog 2 layout, captured in onCreateDialog and filled in onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info text. It is read from the scroll view in onSaveInstanceState
     * and restored in onCreate.
     */
    int trackInfoScrollY;

    // TrackInfo displayed
    boolean showingTrackInfo;
    /**
     * Values shown by dialog 2. A null or empty value hides that section together with its heading
     * and line.
     */
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    String infoTitle;
    /**
     * Item whose details are being fetched. It is set by the info menu choice, saved as
     * GettingTrackInfo, and cleared by applyInfoFields, onDestroy or an asset open failure.
     */
    AudioItem pendingTrackItem;

    // Permissions
    private boolean ringtoneAllowed = false;
    /**
     * These four flags are private and only read in this class. With ringtone, notification and
     * alarm off and share on, the context menu shows the info and share entries, and groups 1 to 3
     * do nothing.
     */
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;

    // Share action
    private boolean shareAvailable = false;

    // Track information
    TrackInfoTask infoLoadTask;

    boolean shouldRefresh = false;

    // Refresh action item
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the refresh menu item exists. onCreateOptionsMenu
     * starts the spinner when it finds this set, and the flag is saved across recreation.
     */
    private boolean showRefreshProgress;
    /**
     * Decides whether the refresh item stays in the options menu; it is true for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * Set from Playlist.isExpandable in onCreate. When true, onRestart reloads or re-expands the
     * playlist and onStop saves it.
     */
    private boolean playlistExpandable;

    // Cache refresh task
    private CacheRefreshAltTask cacheRefreshTask;

    // Auto start flag
    boolean restoreSelectionPending;

    // Background image
    private ImageView backgroundImage;
    /**
     * Main-thread handler that onPrepareDialog uses to post follow-up runnables, so they run after
     * the current dialog preparation has returned.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation recorded at the end of onCreate; it is -1 until then.
     */
    private int lastRotation = -1;

    /**
     * Connections passed to bindService. audioConnection is also the one onStop unbinds.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection2(this);

    private ServiceConnection playlistConnection = new CacheServiceConnection8(this);

    /**
     * The ticker wraps a BlinkRunnable6. startProgressTicker stops its blinking and
     * stopProgressTicker starts it.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable6(this));
    /**
     * Posted with a 1000 ms delay by refreshPlaybackUi while the service plays.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable4(this);

    /**
     * Ends the blinking and makes the elapsed time visible. It does nothing until the time view
     * has been looked up.
     */
    static void startProgressTicker(Radio86329 radio86329)
    {
        if (radio86329.progressTicker != null && radio86329.timeCurrentView != null) {
            radio86329.progressTicker.stopBlinking();
            radio86329.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the elapsed time blinking, which is used for the paused state.
     */
    static void stopProgressTicker(Radio86329 radio86329)
    {
        if (radio86329.progressTicker != null) {
            radio86329.progressTicker.startBlinking();
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * True only when both the service and the playlist exist and this activity's playlist isSameAs
     * the service's. The receivers and the prev/next buttons treat false as another playlist
     * playing.
     */
    final boolean isPlayingPlaylist()
    {
        if (audioService != null && playlist != null) {
            Playlist radio86329Playlist = audioService.getPlaylist();
            if (playlist.isSameAs(radio86329Playlist)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The mode comes from the activity playlist, else from the service, else SEQUENTIAL. For
     * example, before any playlist loads and with no service, shuffle reads as off.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else if (audioService != null) {
                result = audioService.getPlaylistMode();
            } else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE returns false,
     * which blocks setting a ringtone and hides the ringtone menu entry.
     */
    private boolean hasTelephony()
    {
        // Check for phone
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a share line for an item: the title, then the non-empty album, year and artist in
     * brackets separated by commas, then the URI when shouldShareUri is set. For example, title
     * Song, album A, no year and artist B gives "Song (A, B)". Without a title only the URI is
     * used, and a null item gives an empty string. The result is always wrapped in the
     * listening_to format.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String nowPlaying = "";

        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String date = item.getAlbum();
                String year = item.getYear();
                String shoutcast = item.getArtist();
                boolean isDate = date != null && date.length() > 0;
                boolean isYear = year != null && year.length() > 0;
                boolean isShoutcast = shoutcast != null && shoutcast.length() > 0;
                if (isDate || isYear || isShoutcast) {
                    nowPlaying += " (";
                    if (isDate) {
                        nowPlaying += date;
                        if (isYear) {
                            nowPlaying += ", " + year;
                        }
                        if (isShoutcast) {
                            nowPlaying += ", " + shoutcast;
                        }
                    } else if (isYear) {
                        nowPlaying += year;
                        if (isShoutcast) {
                            nowPlaying += ", " + shoutcast;
                        }
                    } else if (isShoutcast) {
                        nowPlaying += shoutcast;
                    }
                    nowPlaying += ")";
                }
                // The URI is appended only on the titled path, because the untitled path already
                // uses the URI alone.
                if (item.shouldShareUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int typeId)
    {
        String name = "";

        switch (typeId) {
            case RingtoneManager.TYPE_RINGTONE: {
                name = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                name = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                name = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + typeId);
            }
        }

        return name;
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid, that the item is not a live stream and, for TYPE_RINGTONE only, that there is a
     * phone. Each failure shows a long toast. On success the item, the playlist folder and the
     * type are sent to SetRingtoneService.
     */
    private void setRingtone(int index, int typeId)
    {
        String extStorageState = Environment.getExternalStorageState();
        // The literal equals Environment.MEDIA_MOUNTED, so read-only, removed or unmounted storage
        // takes the else branch.
        if ("mounted".equals(extStorageState)) {
            // Check to make sure playlist not null
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    TrackType uriHandler = item.getTrackType();
                    if (!uriHandler.isLiveStream()) {
                        // Show message and return if no telephony
                        if (!hasTelephony() && typeId == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(Radio86329.this,
                                    R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Start service
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE", typeId);
                        startService(intent);
                    } else {
                        String typeName = getRingtoneTypeName(typeId);
                        Toast.makeText(Radio86329.this,
                                getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Radio86329.this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio86329.this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getRingtoneTypeName(typeId);
            Toast.makeText(Radio86329.this,
                    getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Radio86329_PlaylistManager to load the saved JSON playlist with the given maximum age.
     * onCreate passes 0 while track info was active, and 24 * 3600 * 1000 = 86,400,000 ms
     * otherwise. PlaylistManagerReceiver handles the LOADED and NOT_LOADED broadcasts.
     */
    private void requestPlaylistLoad(long maxAgeMillis)
    {
        Intent intent = new Intent(
                "com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.action.LOAD", null, Radio86329.this,
                Radio86329_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86329_playlist.json");
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Saves to the same JSON file that loading reads. The static reference is set before
     * startService, so it is already in place when the intent is handled.
     */
    final void requestPlaylistSave()
    {
        Intent intent = new Intent(
                "com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.action.SAVE", null, Radio86329.this,
                Radio86329_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86329_playlist.json");
        // Set static reference to current playlist
        Radio86329_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Points the list at the current playlist, creating the adapter on the first call and reusing
     * it afterwards, then restores the row and offset that savePreferences stored. A null ListView
     * skips everything, including the auto start.
     */
    void updateList(ListView l)
    {
        if (l != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Radio86329.this, playlist, R.layout.audio_list_row_radio86329));
            } else {
                // Reuse the existing adapter
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Auto start?
            if (restoreSelectionPending && playlist != null && audioService != null) {
                Playlist radio86329Playlist = audioService.getPlaylist();
                boolean isPlaying = playlist.isSameAs(radio86329Playlist);
                // && binds tighter than ||, so track 0 plays when the service is idle, or when it
                // is active on a different playlist. A service active on this same playlist is
                // left alone.
                if (audioService.isIdle() || audioService.isActive() && !isPlaying) {
                    playTrack(0);
                }
                // Cleared even when nothing started, so each armed auto start is tried at most
                // once.
                restoreSelectionPending = false;
            }
        }
    }

    /**
     * Applies the mode to both the activity playlist and the service's playlist, then stores it
     * under PLAYLIST_MODE in the AudioActivity preferences file. A null or empty feedback, which
     * the options menu passes, shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String feedback)
    {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist radio86329Playlist = null;
        if (audioService != null) {
            radio86329Playlist = audioService.getPlaylist();
        }
        if (radio86329Playlist != null) {
            radio86329Playlist.setPlaylistMode(mode);
        }
        // Save playlist mode
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        // Show feedback if not null
        if (feedback != null && feedback.length() > 0) {
            showToast(feedback);
        }
    }

    /**
     * Same steps as setPlaylistMode, but the repeat mode is set on the service itself rather than
     * on its playlist. The stored REPEAT_MODE is the value the repeat indicator cycles from.
     */
    private void setRepeatMode(RepeatMode mode, String feedback)
    {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        // Save repeat mode
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        // Show feedback if not null
        if (feedback != null && feedback.length() > 0) {
            showToast(feedback);
        }
    }

    /**
     * One Toast is created lazily and reused. Each call replaces its text and shows it, and empty
     * feedback is ignored.
     */
    private void showToast(String feedback)
    {
        if (feedback != null && feedback.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Radio86329.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(feedback);
                toast.show();
            }
        }
    }

    /**
     * Stores the first visible row and the top pixel offset of that row; for example, row 12
     * scrolled 30 px above the top stores 12 and -30, which updateList passes to
     * setSelectionFromTop. When a playlist exists, the player state and current index are stored
     * too. This runs on every onPause and before a refresh.
     */
    private void savePreferences()
    {
        // Save position and offset in preferences
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child at 0, so the offset falls back to 0.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", index);
                prefsEditor.putInt("listTop", top);
                if (playlist != null) {
                    // Save player state and current track
                    prefsEditor.putString("playerState", playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    /**
     * Pause is shown and play hidden only when isPlaying is true and this activity's playlist is
     * the service's; any other case shows play. The button views are looked up on first use.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects the index in the playlist, hands the playlist to the service with auto play off, and
     * sends the play action with TRACK_INDEX. getListAdapter() is dereferenced directly, so the
     * adapter must already exist. A null item or a null service sends nothing, though the index is
     * still set.
     */
    void playTrack(int index)
    {
        // Set current track
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshState();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, Radio86329.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", index);
            startService(intent);
            // Force the track title to be looked up again
            trackTitleView = null;
            // Before the connection is up, the same play intent is used to bind; once bound, the
            // UI is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Makes the service adopt playlist while keeping its position. If the service has no playlist,
     * playlist is handed over directly. If the service's playlist matches, only the playback state
     * is copied. If it isSameAs but does not match, the current index is carried over. A different
     * playlist returns without handing anything over.
     */
    static void syncPlaylist(Radio86329 radio86329, Playlist playlist)
    {
        if (radio86329.audioService != null) {
            if (playlist != null) {
                Playlist radio86329Playlist = radio86329.audioService.getPlaylist();
                if (radio86329Playlist != null) {
                    // The matches test uses the activity field. The receivers pass that same field
                    // as playlist, so both refer to one object there.
                    if (radio86329Playlist.matches(radio86329.playlist) != true) {
                        if (radio86329Playlist.isSameAs(playlist)) {
                            int idx = radio86329Playlist.getCurrentIndex();
                            // The service's index is kept while it still points at the service's
                            // current item. Otherwise the item is searched for in the new
                            // playlist, first as an item and then by URI. For example, service
                            // index 3 whose current item now sits at 5 becomes 5. No match gives
                            // -1, and the index is then left as it was.
                            if (idx == -1 ||
                                    !AudioItem.isSameItem(radio86329Playlist.getItem(idx),
                                            radio86329.audioService.getCurrentItem())) {
                                AudioItem item = radio86329.audioService.getCurrentItem();
                                if (item != null) {
                                    idx = playlist.indexOfItem(item);
                                    if (idx == -1) {
                                        idx = playlist.indexOfUri(item.getUri());
                                    }
                                } else {
                                    idx = -1;
                                }
                            }
                            if (playlist.isValidIndex(idx)) {
                                playlist.setCurrentIndex(idx);
                            }
                        } else {
                            return;
                        }
                    }
                    // Reached in both the matching and the carried-over cases, so the new playlist
                    // shows the service's current state.
                    playlist.setPlaybackState(radio86329.audioService.getState());
                }
                radio86329.audioService.setPlaylist(playlist);
                radio86329.audioService.refreshState();
            }
        }
    }

    /**
     * Finds the time view lazily. With no such view in the layout, the text is dropped.
     */
    void setCurrentTime(String ts)
    {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(ts);
        }
    }

    /**
     * statusText is updated before the view lookup, so it holds the title even when no view
     * exists.
     */
    void setTrackTitle(String newTitle)
    {
        statusText = newTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(newTitle);
        }
    }

    /**
     * True only when a cache service exists, the URI is non-empty, and a file exists at the cache
     * path for that URI.
     */
    static boolean isCached(Radio86329 radio86329, String uri)
    {
        return radio86329.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio86329.audioCacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Looks up the seek bar if needed and moves it and the time text back to zero. The text is
     * reset even when there is no seek bar.
     */
    static void resetSeekBar(Radio86329 radio86329)
    {
        if (radio86329.seekBar == null) {
            radio86329.seekBar = (SeekBar)radio86329.findViewById(R.id.seekbar);
        }
        if (radio86329.seekBar != null) {
            radio86329.seekBar.setProgress(0);
        }
        radio86329.setCurrentTime("0:00");
    }

    /**
     * Does nothing unless this playlist is the service's. The title is rewritten only when
     * trackTitleView is null, as after playTrack or onStop. Position -1 shows 0:00, and a playing
     * service restarts the one-second progress updates on the time view.
     */
    final void refreshPlaybackUi()
    {
        // Refresh track title and buttons from audioService
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int duration = audioService.getCurrentPosition();
                String text;
                if (duration != -1) {
                    text = TimeFormatter.format(duration);
                } else {
                    text = "0:00";
                }
                setCurrentTime(text);
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Start UI progress update again
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * With a track in the service, the share text is its now-playing text plus the URI for
     * shouldShareUri items. Otherwise it comes from the playlist's current item, and if that
     * leaves nothing, from the action bar title. The no_track placeholder is not used as the
     * service title.
     */
    private Intent createShareIntent()
    {
        String listening = "";
        if (audioService != null && audioService.hasTrack()) {
            // Track loaded in the service
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                listening = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                boolean isShoutcast = item.shouldShareUri();
                if (isShoutcast) {
                    if (listening.length() > 0) {
                        listening += " ";
                    }
                    listening += item.getUri();
                }
            }
        } else {
            // Use the playlist's current track
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                listening = buildNowPlayingText(item);
            } else {
                listening = "";
            }
        }
        if (listening.length() == 0) {
            listening = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listening);

        return intent;
    }

    /**
     * Builds an empty playlist with the same id, modes and owner as onCreate and publishes it as
     * the manager's current playlist. It then asks the manager to fill it from the four resource
     * arrays and save it to the JSON file. The spinner starts here and is stopped by
     * PLAYLIST_EXPANDED or an expansion error. If the builder returns null, the existing list is
     * shown and nothing is sent.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent(
                "com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio86329_PlaylistManager.class);

        // Build playlist for expansion
        Playlist expandingPlaylist = new PlaylistBuilder(this)
                .setId("Radio86329/radio_playlist_438468_331365_86329")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (expandingPlaylist != null) {
            // Set static reference to playlist
            Radio86329_PlaylistManager.setCurrentPlaylist(expandingPlaylist);
        } else {
            Toast.makeText(Radio86329.this,
                    R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
            return;
        }

        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio86329_track_files);
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio86329_track_titles);
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio86329_track_descriptions);
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio86329_track_types);
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
                "Radio86329_playlist.json");
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        // Start service to expand folder and save playlist
        startService(intent);

        startRefreshAnimation();
    }

    /**
     * Before the menu item exists, only the flag is set, and onCreateOptionsMenu calls back here
     * once the refresh item is found.
     */
    private void startRefreshAnimation()
    {
        if (refreshMenuItem != null) {
            MenuItem item = refreshMenuItem;
            // Set action view to animated progress bar indeterminate
            item.setActionView(R.layout.actionbar_indeterminate_progress);
            showRefreshProgress = false;
        } else {
            // Start once the refresh action exists
            showRefreshProgress = true;
        }
    }

    /**
     * Also clears the deferred flag, so a stop that comes before the menu exists cancels the
     * pending spinner.
     */
    final void stopRefreshAnimation()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showRefreshProgress = false;
    }

    /**
     * The controls are inflated before the buttons are looked up. Saved state is read before
     * deciding how to get the playlist, because active track info changes the load's maximum age.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        View v;
        ViewStub stub;

        // Inflate playback controls
        stub = (ViewStub)findViewById(R.id.music_controls);
        // The stub is replaced by radio_controls, and NO_ID lets the inflated root keep its own
        // id. A null inflate result hides the stub.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            v = stub.inflate();
            if (v != null) {
                TextView textView = (TextView)v.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // A colour that cannot be parsed throws IllegalArgumentException, and the
                        // layout's colour stays.
                        int textColor = ColorParser.parseColor("#bebebe");
                        textView.setTextColor(textColor);
                    } catch (IllegalArgumentException e) {
                        // Leave current color
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }
        // Setup playback controls
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Set action bar theme
        if (actionBarTheme == -1) {
            // Resolved only while still -1, that is, once per object.
            actionBarTheme = ActionBarHelper.getThemeId(this);
        }
        // Customize action bar
        ActionBar ab = getSupportActionBar();
        // A null action bar skips both the button_grid configuration and the theme.
        if (ab != null) {
            ActionBarHelper.configure(ab, false,
                    themeHelper.getDrawable(this, "button_grid"));
            ActionBarHelper.applyTheme(this, ab, actionBarTheme);
        }

        ListView l = getListView();

        // onCreateContextMenu fills the menu for each long-pressed row.
        registerForContextMenu(l);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            // The scaled background image is released again in onDestroy.
            ImageLoader.loadScaledImage(backgroundImage, getResources(), R.drawable.radio86329_background_image);
        }
        View backgroundFrosting;
        backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // ARGB colour with alpha 0x7f (127 of 255) over grey 0x33, giving a half-transparent
            // dark layer above the background image.
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        // Restore instance state
        boolean trackInfoActive;
        // trackInfoActive is true when a fetch was pending or dialog 2 was showing.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoActive = pendingTrackItem != null ? true : showingTrackInfo;
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoActive = false;
        }

        // Auto start is disarmed on every creation.
        restoreSelectionPending = false;

        // When the manager is idle, the playlist source is decided here. Otherwise no load is
        // started, and only the flags are restored or computed.
        if (!Radio86329_PlaylistManager.isLoadingOrExpanding(this)) {
            // Check for associated folder
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio86329_track_types, R.array.Radio86329_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Kick off loading of playlist file
                long maxAgeMillis = 0;
                // maxAgeMillis stays 0 when track info was showing or pending, and is 24 * 3600 *
                // 1000 = 86,400,000 ms otherwise.
                if (!showingTrackInfo && !trackInfoActive) {
                    maxAgeMillis = 24 * 3600 * 1000;
                }

                requestPlaylistLoad(maxAgeMillis);
            } else {
                // A playlist that cannot be expanded is built straight from the four resource
                // arrays and shown at once, without going through the manager.
                playlist = new PlaylistBuilder(this)
                        .setId("Radio86329/radio_playlist_438468_331365_86329")
                        .setResources(this, R.array.Radio86329_track_files, R.array.Radio86329_track_titles,
                                R.array.Radio86329_track_descriptions, R.array.Radio86329_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateList(l);
            }
        } else {
            // On a fresh start the flags are computed here; after recreation they were already
            // restored from the bundle.
            if (savedInstanceState == null) {
                // Check for associated folder
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio86329_track_types, R.array.Radio86329_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion makes the spinner request now, and it is applied once the menu
            // exists.
            if (Radio86329_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        AppSetup.init(this);

        // The current display rotation is kept in lastRotation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * After super.onDestroy, any running info task is cancelled, and the service and pending item
     * references are cleared, so later code sees no service. The background drawables are then
     * released.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService ps = audioService;

        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            // Release background drawable
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches by view id. Play, pause and stop need audioService and do nothing while it is
     * null.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null) {
            int id = v.getId();

            // Play hands the playlist to the service again and starts it at the playlist's current
            // index, or at 0 without a playlist. It sends PLAYER_TYPE 3, the same value onStart
            // binds with.
            if (id == R.id.play) {
                // Play button clicked
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshState();

                    Intent intent = new Intent(audioService.getPlayAction(), null, Radio86329.this,
                            audioService.getClass());
                    // getCurrentIndex can be -1, as createShareIntent checks, and that value is
                    // sent unchanged.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                // Pause button clicked
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, Radio86329.this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                // Stop button clicked
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Radio86329.this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous button clicked
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, Radio86329.this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    // Without this playlist playing, only the local cursor moves and the rows are
                    // redrawn; nothing starts playing. Next works the same way.
                    if (playlist != null) {
                        playlist.movePrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Radio86329.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Next button clicked
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, Radio86329.this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Radio86329.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle state clicked
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    // Toggles between SEQUENTIAL and SHUFFLE based on getPlaylistMode, with a
                    // toast naming the new state.
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat state clicked
                SharedPreferences prefs = getSharedPreferences(
                        "com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF from the value setRepeatMode stored,
                // using OFF when nothing is stored. A stored name that is not a RepeatMode
                // constant makes valueOf throw.
                RepeatMode currentRepeatMode = RepeatMode.valueOf(
                        prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (currentRepeatMode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The item id carries the list position from onCreateContextMenu, and the group id carries the
     * action. Known groups return true even when their action is skipped, while an unknown group
     * or id -1 goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = false;
        int index = item.getItemId();
        if (index != -1) {
            // The position plus listOffset gives the playlist index.
            index += listOffset;
            switch (item.getGroupId()) {
                // Groups 1 to 3 each need their flag, and setRingtone then makes its own checks.
                case 1: {
                    // Set as ringtone
                    if (ringtoneAllowed) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    // Set as notification sound
                    if (notificationAllowed) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    // Set as alarm sound
                    if (alarmAllowed) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                // Share builds the text for the chosen row, not for the playing track, and starts
                // ACTION_SEND directly.
                case 4: {
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(index);
                            if (trackItem != null) {
                                String listening = buildNowPlayingText(trackItem);
                                if (listening.length() == 0) {
                                    listening = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, actionBarTheme));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, listening);
                            } else {
                                Toast.makeText(Radio86329.this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Radio86329.this,
                                    R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                // Info only records the item and shows dialog 3; onPrepareDialog starts the
                // loading.
                case 6: {
                    // Show info
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            trackItem.getTrackType().isLiveStream();
                            pendingTrackItem = trackItem;

                            // Show dialog
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                // Download acts only on cacheable, non-live items. With a cache service the call
                // is direct; otherwise an intent goes to AudioCacheService with AUTOPLAY true here
                // and false in group 12.
                case 11: {
                    // Download for cache and play
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            if (trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(trackItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI",
                                            trackItem.getUri());
                                    intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);

                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                // Same as group 11, but the track does not play after the download.
                case 12: {
                    // Download for cache
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            if (trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(trackItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI",
                                            trackItem.getUri());
                                    intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);

                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                // Cancelling needs the cache service, and without it nothing happens.
                case 13: {
                    // Cancel caching
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the chosen row.
                case 14: {
                    // Play track
                    playTrack(index);
                    break;
                }
                case 15: {
                    playTrack(index);
                    break;
                }
                // Pause, and stop in group 17, act only when the row is the current index of the
                // playlist the service is playing; other rows are ignored.
                case 16: {
                    // Pause playing item
                    boolean playItem = false;
                    if (audioService != null && playlist != null) {
                        Playlist radio86329Playlist = audioService.getPlaylist();
                        playItem = playlist.isSameAs(radio86329Playlist);
                        if (playItem) {
                            playItem = playlist.isCurrentIndex(index);
                        }
                    }
                    if (playItem) {
                        audioService.refreshState();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, Radio86329.this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case 17: {
                    // Stop playing item
                    boolean playItem = false;
                    if (audioService != null && playlist != null) {
                        Playlist radio86329Playlist = audioService.getPlaylist();
                        playItem = playlist.isSameAs(radio86329Playlist);
                        if (playItem) {
                            playItem = playlist.isCurrentIndex(index);
                        }
                    }
                    if (playItem) {
                        audioService.refreshState();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, Radio86329.this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                // For the current playing row, the track is released before its cache progress is
                // set to 0, while other rows only reset their progress. The list is redrawn when
                // either happened.
                case 18: {
                    // Delete from cache and stop playing if needed
                    boolean updateDisplay = false;
                    if (audioService != null && playlist != null) {
                        boolean stopPlaying = playlist.isSameAs(audioService.getPlaylist());
                        if (stopPlaying) {
                            stopPlaying = playlist.isCurrentIndex(index);
                        }
                        if (stopPlaying) {
                            audioService.refreshState();
                            audioService.setAutoPlay(false);
                            audioService.releaseTrack();
                            if (audioCacheService != null) {
                                String uriHandler = playlist.getTrackUri(index);
                                audioCacheService.setProgress(uriHandler, 0);
                            }
                            updateDisplay = true;
                        } else if (audioCacheService != null) {
                            String uriHandler = playlist.getTrackUri(index);
                            audioCacheService.setProgress(uriHandler, 0);
                            updateDisplay = true;
                        }
                    }
                    if (updateDisplay) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                // The cached file is deleted directly, or by intent when there is no cache
                // service.
                case 19: {
                    // Delete from cache
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(trackItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev331365.app438468.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI",
                                        trackItem.getUri());

                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Only rows with a valid playlist index get a menu. Each entry uses the row position as id and
     * the action number as group, matching onContextItemSelected, and the ringtone entry also
     * needs a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on the ListView, registered in onCreate, supplying
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The Activity creates each managed dialog once per id and keeps it, so content that changes
     * from one showing to the next is set in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id) {
            case DIALOG_ERROR: {
                dialog = DialogFactory.create(this);
                break;
            }
            case (DIALOG_TRACK_INFO): {
                LayoutInflater factory = LayoutInflater.from(this);
                // trackInfoView keeps the inflated layout so that onPrepareDialog and
                // onSaveInstanceState can reach its views.
                trackInfoView = factory.inflate(
                        R.layout.audio_track_info,
                        null);
                // Build dialog
                dialog = new AlertDialog.Builder(Radio86329.this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkAltListener(this))
                        .setOnCancelListener(new DialogCancelAltListener(this))
                        .create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to CancelPendingAltListener.
                progressDialog.setOnCancelListener(new CancelPendingAltListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * Runs before every showing. For dialog 2 it fills each section from the info fields; for
     * dialog 3 it starts the loading task that matches pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                // Populate layout
                View v = trackInfoView;
                if (v != null) {
                    TextView titleTextView;
                    titleTextView = (TextView)v.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        // A missing title shows track_has_no_title rather than hiding the row.
                        if (infoTitle != null && infoTitle.length() > 0) {
                            titleTextView.setText(infoTitle);
                        } else {
                            titleTextView.setText(getString(R.string.track_has_no_title));
                        }

                    }
                    View artistHeading = v.findViewById(R.id.artist_heading);
                    View artistLine = v.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView)v.findViewById(R.id.artist_text);
                    // Artist, album, year, shoutcast and description each show heading, line and
                    // text together, or hide all three when the value is empty.
                    if (infoArtist != null && infoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(infoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = v.findViewById(R.id.album_heading);
                    View albumLine = v.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView)v.findViewById(R.id.album_text);
                    if (infoAlbum != null && infoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(infoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = v.findViewById(R.id.year_heading);
                    View yearLine = v.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView)v.findViewById(R.id.year_text);
                    if (infoYear != null && infoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(infoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }
                    View scHeading = v.findViewById(R.id.shoutcast_heading);
                    View scLine = v.findViewById(R.id.shoutcast_line);
                    TextView scTextView = (TextView)v.findViewById(R.id.shoutcast_text);
                    if (infoShoutcast != null && infoShoutcast.length() > 0) {
                        if (scHeading != null) {
                            scHeading.setVisibility(View.VISIBLE);
                        }
                        if (scLine != null) {
                            scLine.setVisibility(View.VISIBLE);
                        }
                        if (scTextView != null) {
                            scTextView.setText(infoShoutcast);
                            scTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (scHeading != null) {
                            scHeading.setVisibility(View.GONE);
                        }
                        if (scLine != null) {
                            scLine.setVisibility(View.GONE);
                        }
                        if (scTextView != null) {
                            scTextView.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = v.findViewById(R.id.description_heading);
                    View descriptionLine = v.findViewById(R.id.description_line);
                    TextView textView = (TextView)v.findViewById(R.id.description_text);
                    if (infoDescription != null && infoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(infoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The scroll restore is posted, so it runs after this preparation
                            // rather than inside it.
                            ScrollView sv = (ScrollView)v.findViewById(R.id.scrollview);
                            if (sv != null) {
                                sv.post(new ScrollToPositionAltRunnable(this, sv));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Live streams use RemoteTrackInfoTask with the URI, assets use AssetLoadTask on an
            // opened file descriptor, and anything else uses StreamLoadTask with the URI.
            if (pendingTrackItem != null) {
                AudioItem item = pendingTrackItem;
                TrackType uriHandler = item.getTrackType();
                if (uriHandler.isLiveStream()) {
                    pendingTrackItem = item;
                    ShoutcastMetadataCallback callback = new ShoutcastMetadataCallback(this, item);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                    infoLoadTask = task;
                    task.execute(new String[]{item.getUri()});
                } else {
                    pendingTrackItem = item;
                    TrackInfoCallbackAlt3 callback = new TrackInfoCallbackAlt3(this, item);
                    if (item.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(callback);
                        infoLoadTask = task;
                        try {
                            String uri = item.getUri();
                            // The playlist folder prefixes asset paths; for example, folder tracks
                            // and URI a.mp3 open tracks/a.mp3. A null or empty folder leaves the
                            // URI unchanged.
                            String basefolder = (playlist != null) ? playlist.getFolder() : null;
                            if (basefolder != null && !"".equals(basefolder)) {
                                uri = basefolder + "/" + uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task is dropped and the item is
                            // shown through ShowTrackAltRunnable once this callback returns.
                            e.printStackTrace();
                            // Can't reach audio track callback
                            infoLoadTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackAltRunnable(this, item));
                            }
                        }
                    } else {
                        StreamLoadTask task = new StreamLoadTask(callback);
                        infoLoadTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // Without a pending item, an error runnable is posted instead.
                if (handler != null) {
                    handler.post(new TrackInfoErrorAltRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react. An EXPANDED status runs expansion again, a SAVED status
     * reloads with a maximum age of 86,400,000 ms (24 hours), and other statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio86329_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // This updates the playlist display
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // This updates the playlist display
                long maxAgeMillis = 86400000;
                requestPlaylistLoad(maxAgeMillis);
            }
        }
    }

    /**
     * The list state is only stored here; onResume applies it once and then clears it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    /**
     * A negative index plays nothing, and the superclass is still called.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Add offset
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stop, share, repeat, refresh and go-to-current report handled. Shuffle choices leave result
     * false, so ActionBarHelper and then the superclass also see them. Repeat choices count as
     * handled only with a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                // Received menu stop intent
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Radio86329.this,
                            audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            }
            case R.id.share: {
                startActivity(createShareIntent());
                result = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                // Shuffle pressed
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                // Shuffle pressed
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                // Repeat off pressed
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                // Repeat current track pressed
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                // Repeat all tracks pressed
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            }
            // The scroll position is saved before expansion, so updateList can return to it after
            // the new list arrives.
            case R.id.refresh: {
                // Refresh the list
                savePreferences();
                // Expand playlist
                expandPlaylist();
                result = true;
                break;
            }
            // Go-to-current only shows the no_current_track toast.
            case R.id.goto_current_track: {
                Toast.makeText(Radio86329.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }
        }
        if (result || ActionBarHelper.handleOptionsItem(this, item)) {
            return true;
        } else {
            // Return super
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves the list state and every key onCreate reads back. GettingTrackInfo is written only
     * while a fetch is pending, and the scroll offset only while dialog 2 shows with its view.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * onPause resets this flag to false.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Inflates the radio menu and then the default menu into the same Menu. The share item is
     * removed unless shareAvailable is set. The refresh item is kept and remembered only when
     * needRefreshAction is set, and a deferred spinner request starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate menu and add items
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareAvailable) {
            MenuItem mi = menu.findItem(R.id.share);
            if (mi != null) {
                // Initialize the action provider with its history file
                ShareActionProvider mShareActionProvider = (ShareActionProvider)mi.getActionProvider();
                mShareActionProvider.a("share_history.xml");
                // Set the intent
                mShareActionProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Inflate menu and add items
        inflater.inflate(R.menu.default_options_menu, menu);

        // Add playlist refresh
        if (needRefreshAction) {
            // Keeping the item lets start and stopRefreshAnimation swap its action view later.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showRefreshProgress) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Saves the list position on every pause, so a later updateList returns to the same row.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();

        savePreferences();

        retainingConfig = false;
    }

    /**
     * Binds with the START action and PLAYER_TYPE 3 unless a bind is done or pending. It then
     * registers the three receivers and refreshes the playback UI.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), actionBarTheme);

        // Refresh player type from preferences
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Start service and bind
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev331365.app438468.audio.action.START", null,
                    Radio86329.this, AudioService.class);
            intent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            // Set up a new intent filter for broadcasts from the audio service
            IntentFilter iFilter = new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
            iFilter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
            iFilter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
            iFilter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
            iFilter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Create object if needed
            audioReceiver = new Radio86329$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver,  iFilter);
            }
        }

        if (ringtoneReceiver == null) {
            // Set up a new intent filter for broadcasts from set ringtone service
            IntentFilter iFilter = new IntentFilter(
                    "com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
            iFilter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Create object if needed
            ringtoneReceiver = new Radio86329$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver,  iFilter);
            }
        }

        if (playlistReceiver == null) {
            // Set up a new intent filter for broadcasts from playlist manager service
            IntentFilter iFilter = new IntentFilter(
                    "com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.broadcast.PLAYLIST_LOADED");
            iFilter.addAction("com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            iFilter.addAction("com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.broadcast.PLAYLIST_SAVED");
            iFilter.addAction("com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            iFilter.addAction("com.mivorio.dev331365.app438468.Radio86329.PlaylistManager.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Create object if needed
            playlistReceiver = new Radio86329$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver,  iFilter);
            }
        }

        // With audioService still null this does nothing.
        refreshPlaybackUi();
    }

    /**
     * Reverses onStart. It saves an expandable playlist unless the manager is busy, cancels the
     * cache refresh task, unbinds, unregisters all three receivers, drops view references and
     * stops the spinner.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable) {
            if (!Radio86329_PlaylistManager.isSavingOrExpanding(this)) {
                // Kick off saving of playlist file
                requestPlaylistSave();
            }
        }

        // Cancel
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Detach from service
        if (serviceBound || bindRequested) {
            // A completed or still pending bind is undone here.
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // Unregister broadcast receiver
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        // Unregister ringtone broadcast receiver
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        // Unregister playlist manager broadcast receiver
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The title and seek bar references are dropped so that the next lookup finds the current
        // views. Dropping trackTitleView also lets refreshPlaybackUi rewrite the title.
        trackTitleView = null;
        // Release
        seekBar = null;

        stopRefreshAnimation();

        ActivityTracker.onStop(this);
    }

    // The helpers typed for this screen reach its state through these members.
    static String formatTime(int millis) {
        // Formats the value through TimeFormatter, as the progress code does for positions.
        return TimeFormatter.format(millis);
    }

    static void setTimeText(Radio86329 radio, String text) {
        radio.setCurrentTime(text);
    }

    static void showPausedState(Radio86329 radio) {
        // Gives the paused look, with the elapsed time blinking.
        stopProgressTicker(radio);
    }

    static void restoreSelection(Radio86329 radio) {
        // Reapplies the playlist and the saved scroll position, and runs the auto start check if
        // it is armed.
        radio.updateList(radio.getListView());
    }

    static void resetCacheUi(Radio86329 radio) {
        // With no cache service, isCached returns false and the cache menu actions go through
        // intents.
        radio.audioCacheService = null;
    }

    static boolean isItemBusy(Radio86329 radio, String key) {
        // Delegates to isCached, so true here means a cached file exists for the key.
        return isCached(radio, key);
    }

    static void stopInfoTask(Radio86329 radio) {
        // Delegates to refreshPlaybackUi.
        radio.refreshPlaybackUi();
    }

    static void resetInfoLoad(Radio86329 radio) {
        // Stops the refresh spinner and clears its deferred flag.
        radio.stopRefreshAnimation();
    }

    static void applyInfoFields(Radio86329 radio) {
        // Clears the pending item and the task reference without calling cancel, which onDestroy
        // does.
        radio.pendingTrackItem = null;
        radio.infoLoadTask = null;
    }
}
