/*
 * A list screen that shows the radio playlist and controls playback through a bound AudioService,
 * using start intents whose actions the service supplies. In onCreate it either builds the
 * playlist straight from resource arrays or, when the playlist is expandable, asks
 * Radio86327_PlaylistManager to load a saved JSON copy. Results return through the playlist
 * manager receiver, which replaces the playlist field and passes it to the service. onStart binds
 * the service and registers three receivers; onStop unregisters them, unbinds and saves the
 * playlist, so UI callbacks arrive only while the activity is started. The playlist, audioService,
 * the cached views, statusText and the refresh flags are the state shared across these paths.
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
import android.content.res.AssetManager;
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
 * A list activity that shows the radio playlist and controls its playback.
 */
public class Radio86327 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Replaced as a whole by the playlist manager receiver and null until a build, load or
     * expansion supplies it, so each use checks it first.
     */
    Playlist playlist;
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume, which then
     * clears it.
     */
    private Parcelable listState;
    /**
     * A single toast that showToast reuses, so repeated mode changes replace its text instead of
     * queuing new toasts.
     */
    private Toast toast = null;

    private Radio86327$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * True when the playlist comes from the manager through load or expand rather than being built
     * directly. It controls saving in onStop, reloading in onRestart and the refresh menu item. It
     * survives recreation through the saved bundle.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * When true, the next refreshList that finds both a playlist and a service may start track 0.
     * onCreate always resets it to false.
     */
    boolean pendingSync;

    /**
     * The refresh action item. It is null before the options menu is built or when refresh was
     * removed; in that case showRefreshProgress only records progressPending.
     */
    private MenuItem refreshMenuItem;
    /**
     * progressPending means the spinner should appear once the refresh item exists. refreshPending
     * keeps the refresh item in the options menu. Both are written to the saved bundle.
     */
    private boolean progressPending, refreshPending;

    private ImageView backgroundImage;

    /**
     * True while the track info dialog is showing. onPrepareDialog fills that dialog only when
     * this is set.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * The item whose info the progress dialog is fetching. It is saved in the bundle so a
     * recreated activity keeps it, and onDestroy clears it.
     */
    AudioItem trackInfoItem;
    private TrackInfoTask pendingTask;
    /**
     * Fields shown by the track info dialog. They are saved and restored through the bundle, so a
     * rotated screen can show them again without another lookup.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
            trackInfoShoutcast, trackInfoDescription;
    /**
     * The running info lookup. onDestroy cancels it, and an asset that cannot be opened clears it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Scroll offset of the info dialog, saved only while that dialog shows and reapplied by
     * RadioScrollRestorer.
     */
    int trackInfoScrollY;

    boolean pendingCacheFlag;
    PendingTask pendingLoader;

    /**
     * Set through the service connection. It is null before binding and after onDestroy, so
     * callers check it before use.
     */
    AudioService audioService;
    boolean serviceBound = false;
    /**
     * bindingRequested prevents a second bindService call from onStart or playTrack before the
     * connection reports back. onStop unbinds when either flag is set and then clears both.
     */
    private boolean bindingRequested = false;
    private Radio86327$AudioServiceReceiver audioServiceReceiver;
    /**
     * Package-visible so the audio receiver can move it. onStop sets it to null, and resetPosition
     * looks it up again.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The last text passed to setTrackTitle, stored even when no title view exists. It is saved in
     * the bundle, and the receivers compare it with the no-track string.
     */
    String statusText;
    /**
     * Reloaded from preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Radio86327$SetRingtoneReceiver setRingtoneReceiver;

    private static boolean sEnabled = true;

    boolean unusedFlag = false;

    private static ThemeHelper sActionBarStyler = new ThemeHelper();
    /**
     * Decide which context menu entries are offered and acted on. Ringtone, notification, alarm
     * and the share action provider start off; the share context entry starts on.
     */
    private boolean ringtoneMenuEnabled = false, notificationMenuEnabled = false,
            alarmMenuEnabled = false, shareMenuEnabled = true, shareActionEnabled = false;
    /**
     * -1 means not yet set. onCreate fills it from ActionBarHelper.getThemeId before styling the
     * action bar, and later calls reuse it.
     */
    int gridColumns = -1;
    /**
     * Created with the activity, so onPrepareDialog can post its error and no-info tasks to the UI
     * thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation taken at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Added to list positions to get playlist indexes. It stays at its default of 0 in this class,
     * so list position and playlist index are the same.
     */
    private int listOffset;

    /**
     * May be null. Cache actions in the context menu then fall back to start intents where they
     * have one.
     */
    AudioCacheService audioCacheService;

    /**
     * Created once per activity instance, so onStop unbinds with the same connection object that
     * bindService received.
     */
    private ServiceConnection audioServiceConnection = new RadioAudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new RadioCacheServiceConnection(this);

    // UI update tickers/timers
    ProgressTicker progressTicker;
    /**
     * Posted one second ahead by updateNowPlayingUi while the service is playing.
     */
    Runnable positionUpdater;

    /**
     * Constructs the object and sets up the UI update handlers
     */
    public Radio86327() {
        // Built in the constructor, so progressTicker and positionUpdater exist before onCreate
        // and before any receiver callback.
        progressTicker = new ProgressTicker(new RadioProgressTickHandler(this));
        positionUpdater = new RadioPositionUpdater(this);
    }

    /**
     * Builds the "listening to" text. It uses the title, then whichever of the album, artist and
     * year tags exist in parentheses, then the URI if the item asks for it. When the title is empty,
     * only the URI is used. Example: title "Show", album "Ep 1", no artist, year "1999" gives "Show
     * (Ep 1, 1999)". A null item is formatted with an empty description.
     */
    private String buildTrackDescription(AudioItem item) {
        String desc = "";

        if (item != null) {
            desc = item.getTitle();
            // A null title counts as empty. The URI then replaces the title and no tags are added.
            // If the URI is also null or empty, the description is "".
            if (desc == null || desc.length() <= 0) {
                desc = item.getUri();
                if (desc != null && desc.length() > 0)
                    desc = item.getUri();
                else
                    desc = "";
            } else {
                // Add the album, artist and year tags if present
                String title = item.getAlbum();
                String artist = item.getArtist();
                String album = item.getYear();

                boolean useTitle = (title != null && title.length() > 0);
                boolean useArtist = (artist != null && artist.length() > 0);
                boolean useAlbum = (album != null && album.length() > 0);

                // The parentheses appear only if at least one field is present. The order is
                // always album, artist, year, separated by commas.
                if (useTitle || useArtist || useAlbum) {
                    desc += " (";
                    if (useTitle) {
                        desc += title;
                        if (useArtist)
                            desc += ", " + artist;
                        if (useAlbum)
                            desc += ", " + album;
                    } else if (useArtist) {
                        desc += artist;
                        if (useAlbum)
                            desc += ", " + album;
                    } else {    // useAlbum
                        desc += album;
                    }
                    desc += ")";
                }
                // The URI is added after the tags with a single space. For example, title "Show",
                // album "Ep 1" and URI u give "Show (Ep 1) u".
                if (item.shouldShowUri()) {
                    if (desc.length() > 0)
                        desc += " ";
                    desc += item.getUri();
                }
            }
        }

        // Every path, including a null item, fills the listening_to string resource with the
        // description as its argument.
        return getString(R.string.listening_to, desc);
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, index valid, item not
     * a live stream, and a phone radio for the ringtone type. The first check that fails shows a
     * long toast. When all pass, SetRingtoneService starts with the item, the playlist folder and
     * the type. getRingtoneTypeName throws for an unknown type, but this method only calls it on
     * the failure paths.
     */
    private void setTrackAsRingtone(int index, int ringtoneType) {
        boolean haveExternalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (haveExternalStorage) {
            if (playlist != null) {
                AudioItem item = null;
                // Checking the index before getItem turns an out-of-range index into the "could
                // not get selected item" toast.
                if (playlist.isValidIndex(index))
                    item = playlist.getItem(index);
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if ((!hasCellularNetwork()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        serviceIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(serviceIntent);
                    }
                } else {
                    String message = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                String message = getString(R.string.error_no_playlist);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } else {
            String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
            String message = getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the playlist from a local file
     */
    private void loadPlaylist(long maxAgeMs) {
        // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the receiver
        // registered in onStart. The file name matches the one in savePlaylist and expandPlaylist,
        // so all three use the same saved copy. maxAgeMs limits how old that copy may be; this
        // class passes 86400000 (one day) or 0.
        Intent getPlaylistIntent = new Intent("com.mivorio.dev331365.app438468.Radio86327.PlaylistManager.action.LOAD",
                null, this, Radio86327_PlaylistManager.class);
        getPlaylistIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
                "Radio86327_playlist.json");
        getPlaylistIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMs);
        startService(getPlaylistIntent);
    }

    /**
     * Makes sure the list is notified when there's new data and its scroll position is
     * restored.
     *
     * @param list The list to be updated
     */
    void refreshList(ListView list) {
        if (list != null) {
            // The first call creates the adapter. Later calls only give the existing adapter the
            // current playlist, so the adapter instance stays the same.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio86327));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // Restore scroll position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Reads the first visible row and its pixel offset written by savePlayerState.
                // Without saved values this scrolls to row 0 at offset 0.
                int firstVisibleItem = prefs.getInt("listIndex", 0);
                int topItemY = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(firstVisibleItem, topItemY);
            }

            // Track 0 starts only when the service is idle, or paused on a playlist from another
            // source. A service playing anything, or paused on this playlist, is left alone. The
            // flag is cleared whenever this check runs.
            if (pendingSync && playlist != null && audioService != null) {
                boolean audioServiceIsOurs = playlist.hasSameSource(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPaused() && !audioServiceIsOurs))
                    playTrack(0);
                pendingSync = false;
            }
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, which can be
     * separate objects. It then stores the mode name under PLAYLIST_MODE in the shared
     * AudioActivity preferences. A null or empty message shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode,
                                 String message) {
        if (playlist != null)
            playlist.setPlaylistMode(mode);
        Playlist p = (audioService != null)
                ? audioService.getPlaylist() : null;
        if (p != null)
            p.setPlaylistMode(mode);

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                // commit writes the preference synchronously before the toast appears.
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Gives the mode to the service and the activity's playlist, then stores it under REPEAT_MODE.
     * onClick reads that value back to choose the next mode in the cycle.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Ignores empty messages. The first call creates the toast and later calls only change its
     * text and show it again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // A playing service counts only when it plays this playlist. While another playlist plays,
        // the play button stays visible. Exactly one of the two buttons is visible whenever both
        // exist.
        boolean playing = isPlaying && isPlayingThisPlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the playlist's current index first, so even without a service the selection moves. The
     * item comes from the list adapter, so the adapter must already be set. When the item or the
     * service is missing, nothing else happens.
     */
    void playTrack(int track) {
        if (playlist != null)
            playlist.setCurrentIndex(track);

        AudioItem item = (AudioItem) getListAdapter().getItem(track);
        if (item != null) {
            if (audioService != null) {
                // The service receives the playlist before the start intent, so TRACK_INDEX refers
                // to this playlist. Auto-play is switched off before the explicit play request.
                audioService.setPlaylist(playlist);

                audioService.applyPlaylist();
                audioService.setAutoPlay(false);

                // Start it playing. Will create the service if needed.
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                // The start intent carries the service's own play action and class, as the
                // buttons' intents do.
                serviceIntent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", track);
                startService(serviceIntent);

                // Make sure UI knows it's not showing an old track
                trackTitleView = null;

                // Bind to the new service if we need to listen for its events
                if (!serviceBound) {
                    // Binds with the same play intent. bindingRequested stays set until onStop,
                    // which keeps onStart from binding a second time.
                    bindingRequested = true;
                    bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    // Because trackTitleView was just set to null, updateNowPlayingUi reads the
                    // title from the service again instead of keeping the old one.
                    updateNowPlayingUi();
                }
            }
        }
    }

    /**
     * Looks up the time view lazily and caches it. Without that view the text is dropped.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(text);
    }

    /**
     * Maps the three RingtoneManager types to their display strings. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String result;

        switch (ringtoneType) {

            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return result;
    }

    void setTrackTitle(String title) {
        // statusText is updated before the view lookup, so onSaveInstanceState still saves the
        // latest title when no title view exists.
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Reacts to button clicks
     *
     * @param v The view that was clicked
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                // Play hands the current playlist to the service again and plays its current
                // index, or 0 without a playlist. PLAYER_TYPE 3 is the same value onStart sends.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    Intent in = new Intent(audioService.getPlayAction(), null, Radio86327.this,
                            audioService.getClass());
                    if (in != null) {
                        in.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                        in.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
                        startService(in);
                    }
                }
            } else if (viewId == R.id.pause) {
                // Pause and stop only send the service's action and do not check which playlist it
                // holds.
                if (audioService != null) {
                    Intent in = new Intent(audioService.getPauseAction(), null, Radio86327.this,
                            audioService.getClass());
                    if (in != null)
                        startService(in);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent in = new Intent(audioService.getStopAction(), null, Radio86327.this,
                            audioService.getClass());
                    if (in != null)
                        startService(in);
                }
            } else if (viewId == R.id.prev) {
                // When the service plays this playlist it moves to the previous track. Otherwise
                // only the local index moves and the list redraws, without starting playback.
                // isPlayingThisPlaylist being true means audioService is non-null.
                if (isPlayingThisPlaylist()) {
                    Intent in = new Intent(audioService.getPreviousAction(), null, Radio86327.this,
                            audioService.getClass());
                    if (in != null)
                        startService(in);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                } else {
                    String message = getString(R.string.error_no_playlist);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                // Same split as previous; the local move passes AdvanceReason.MANUAL.
                if (isPlayingThisPlaylist()) {
                    Intent in = new Intent(audioService.getNextAction(), null, Radio86327.this,
                            audioService.getClass());
                    if (in != null)
                        startService(in);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                } else {
                    String message = getString(R.string.error_no_playlist);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes
                // SEQUENTIAL, each with its toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
                // stored preference rather than the playlist. For example, a stored ONE_TRACK
                // becomes ALL_TRACKS with the "repeating all songs" toast. A stored value that is
                // not a RepeatMode name makes valueOf throw.
                SharedPreferences prefs = getSharedPreferences(
                        "com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE);
                RepeatMode mode = RepeatMode.valueOf(
                        prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reacts to selection of context menu items.
     *
     * @param item The item that was selected
     * @return True if we consumed the click, false if we want it handled by subclasses
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean retVal = true;

        // The item ID holds the list position that onCreateContextMenu used. Adding listOffset
        // gives the playlist index. An ID of -1 goes to super.
        if (itemId != -1) {
            int selectedId = listOffset + itemId;

            // The group ID selects the action. onCreateContextMenu in this class adds group 6 for
            // info, 1 to 3 for the ringtone types and 4 for share.
            switch (item.getGroupId()) {
                case 14:
                    playTrack(selectedId);
                    break;

                case 15:
                    playTrack(selectedId);
                    break;

                // Pauses only when the service plays this playlist and the chosen row is its
                // current track; otherwise nothing happens.
                case 16:
                    if (audioService != null && playlist != null &&
                            playlist.hasSameSource(audioService.getPlaylist()) &&
                            playlist.isCurrent(selectedId)) {
                        audioService.applyPlaylist();
                        audioService.setAutoPlay(false);
                        Intent in = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        if (in != null)
                            startService(in);
                    }
                    break;

                // Stop follows the same rule as pause: only the current track of this playlist in
                // the service is stopped.
                case 17:
                    if (audioService != null && playlist != null &&
                            playlist.hasSameSource(audioService.getPlaylist()) &&
                            playlist.isCurrent(selectedId)) {
                        audioService.applyPlaylist();
                        audioService.setAutoPlay(false);
                        Intent in = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        if (in != null)
                            startService(in);
                    }
                    break;

                // Resets the stored playback position of the chosen track to 0 in the cache
                // service. For the current track of a service playing this playlist, the service
                // releases the track first. Without a cache service, only that current-track case
                // counts as a change, and the list redraws only after a change.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.hasSameSource(audioService.getPlaylist()) &&
                                playlist.isCurrent(selectedId)) {
                            audioService.applyPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.releaseTrack();
                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getTrackUri(selectedId), 0);
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getTrackUri(selectedId), 0);
                            changed = true;
                        } else
                            changed = false;
                        if (changed) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null)
                                listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // Each ringtone action checks its enabled flag again here, matching the check used
                // when the menu is built.
                case 1:
                    if (ringtoneMenuEnabled)
                        setTrackAsRingtone(selectedId, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    if (notificationMenuEnabled)
                        setTrackAsRingtone(selectedId, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    if (alarmMenuEnabled)
                        setTrackAsRingtone(selectedId, RingtoneManager.TYPE_ALARM);
                    break;

                // The share text is the item's description, or the listening_to text with the app
                // title when the description is empty. A missing playlist or item shows an error
                // toast and shares nothing.
                case 4:
                    if (shareMenuEnabled) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(selectedId);
                            if (selectedItem != null) {
                                String desc = buildTrackDescription(selectedItem);
                                String body = desc.length() == 0
                                        ? getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, gridColumns))
                                        : desc;

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                if (shareIntent != null) {
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                                }
                            } else {
                                String message = getString(R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String message = getString(R.string.error_no_playlist);
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;

                // Both branches store the item and open dialog 3. onPrepareDialog then chooses the
                // lookup by stream type.
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedId);
                        if (selectedItem != null) {
                            boolean isStreaming = selectedItem.getType().isLiveStream();
                            if (isStreaming) {
                                trackInfoItem = selectedItem;
                                showDialog(3);
                            } else {
                                trackInfoItem = selectedItem;
                                showDialog(3);
                            }
                        }
                    }
                    break;

                // Starts a download only for cacheable items that are not live streams. With a
                // bound cache service it calls download directly; otherwise a DOWNLOAD intent
                // starts the service with AUTOPLAY true.
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedId);
                        if (selectedItem != null && selectedItem.isCacheable()) {
                            boolean isStreaming = selectedItem.getType().isLiveStream();
                            if (!isStreaming) {
                                if (audioCacheService != null)
                                    audioCacheService.download(selectedItem.getUri(), false, true);
                                else {
                                    Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI",
                                            selectedItem.getUri());
                                    intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                // Same as the case above but with auto-play false in both paths.
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedId);
                        if (selectedItem != null && selectedItem.isCacheable()) {
                            boolean isStreaming = selectedItem.getType().isLiveStream();
                            if (!isStreaming) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(selectedItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI",
                                            selectedItem.getUri());
                                    intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                // Deletes the cached copy through the bound service, or through a DELETE intent
                // when the service is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedId);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(selectedItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI",
                                        selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Cancelling needs a bound cache service; this case has no intent fallback.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(selectedId);
                        if (selectedItem != null)
                            audioCacheService.cancelDownload(selectedItem.getUri());
                    }
                    break;

                default:
                    retVal = super.onContextItemSelected(item);
                    break;
            }
        } else
            retVal = super.onContextItemSelected(item);

        return retVal;
    }

    /**
     * Initializes the UI and sets up standard event handlers
     *
     * @param icicle The saved state if we're returning after having left earlier
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        // Replaces the stub with the radio controls layout. NO_ID lets the inflated root keep its
        // own ID. When inflation gives no view, the stub is hidden.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(View.NO_ID);
            View controlsView = controls.inflate();
            if (controlsView != null) {
                TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // If parsing throws IllegalArgumentException, the title keeps its color
                        // from the layout.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Oh well... use default color
                    }
                }
            } else
                controls.setVisibility(View.GONE);
        }

        // These lookups run after the controls are inflated, so the button IDs can be found. Each
        // button then sends its clicks to onClick.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        // Filled before the action bar is styled, because applyStyle uses it.
        if (gridColumns == -1)
            gridColumns = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false,
                    sActionBarStyler.lookup(this, "button_grid"));
            ActionBarHelper.applyStyle(this, actionBar, gridColumns);
        }

        ListView list = getListView();
        // Long presses on rows then call onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.loadScaledImage(backgroundImage, getResources(),
                    R.drawable.radio86327_background_image);

        View frostingView = findViewById(R.id.background_frosting);
        // ARGB value: alpha 0x7f, about half opaque, over gray 0x333333, laid over the background
        // image.
        if (frostingView != null)
            frostingView.setBackgroundColor(0x7f333333);

        boolean justStarted = false;
        // justStarted is true when the info dialog was showing or an info lookup was under way at
        // save time. It chooses the zero-age load below.
        if (icicle != null) {
            justStarted = showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null)
                justStarted = true;
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

            // The saved title is shown again at once, before any service broadcast arrives.
            statusText = icicle.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            progressPending = icicle.getBoolean("StartProgressWhenActionReady");
            refreshPending = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
        pendingSync = false;

        // See if the Playlist Manager's still running and loading the playlist
        if (!Radio86327_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio86327_track_types,
                    R.array.Radio86327_track_files);
            // refreshPending keeps the refresh item in the options menu for expandable playlists.
            if (playlistExpandable) {
                refreshPending = true;
                // Accept a saved playlist up to one day old unless restoring track info
                loadPlaylist(justStarted ? 0L : 86400000L);
            } else {
                // A playlist that cannot be expanded is built directly from the resource arrays,
                // with repeat OFF and the current mode, and shown at once without the manager.
                playlist = new PlaylistBuilder(this).setName("Radio86327/radio_playlist_438468_331365_86327")
                        .setResources(this, R.array.Radio86327_track_files,
                                R.array.Radio86327_track_titles,
                                R.array.Radio86327_track_descriptions,
                                R.array.Radio86327_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(list);
            }
        } else {
            // A fresh start while the manager is busy works out the flags again. A recreated
            // activity keeps the values restored from the bundle.
            if (icicle == null) {
                playlistExpandable = refreshPending = Playlist.isExpandable(this,
                        R.array.Radio86327_track_types,
                        R.array.Radio86327_track_files);
            }

            // If we're expanding or saving, reconstruct the refresh progress display
            // if we left while it was working.
            if (Radio86327_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // Volume keys then control the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        AppSetup.init(this);

        // Remember the current orientation
        Display dsp = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // Records the rotation only when the display can be obtained; otherwise it stays -1.
        if (dsp != null)
            displayRotation = dsp.getRotation();
    }

    /**
     * Supports ringtone/notification/alarm setting and gets textual description of selected item
     *
     * @param menu         The ContextMenu object that the user's selecting from
     * @param v            The view the user is pressing
     * @param menuInfoBase Metadata about the list that's being right-clicked
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    android.view.ContextMenu.ContextMenuInfo menuInfoBase) {
        super.onCreateContextMenu(menu, v, menuInfoBase);

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoBase;
        // The playlist index is position plus listOffset. Menu items store the unshifted position,
        // and onContextItemSelected adds listOffset again.
        int actualPosition = menuInfo.position + listOffset;

        // With no playlist or an invalid index, this method adds no header and no items.
        if (playlist != null && playlist.isValidIndex(actualPosition)) {
            AudioItem selectedItem = playlist.getItem(actualPosition);
            if (selectedItem != null) {
                String title = selectedItem.getTitle();
                menu.setHeaderTitle(title);
                // The info entry appears only when the item exists; otherwise the generic title is
                // used.
                menu.add(6, menuInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            // The ringtone entry also needs a phone radio, matching the check in
            // setTrackAsRingtone.
            if (ringtoneMenuEnabled && hasCellularNetwork()) {
                menu.add(1, menuInfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, menuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, menuInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, menuInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;

        switch (id) {
            // Dialog 3 is the spinner shown while info is fetched. Its cancel listener is
            // RadioGettingInfoCancelListener.
            case 3:    // getting track info
                ProgressDialog pd = new ProgressDialog(this);
                if (pd != null) {
                    pd.setMessage(getString(R.string.getting_track_info));
                    pd.setIndeterminate(true);
                    pd.setOnCancelListener(new RadioGettingInfoCancelListener(this));
                }
                dlg = pd;
                break;

            case 0:    // about
                dlg = DialogFactory.create(this);
                break;

            case 2:    // track info
                LayoutInflater factory = LayoutInflater.from(this);
                if (factory != null) {
                    // The inflated view is kept in trackInfoView so onPrepareDialog and
                    // onSaveInstanceState can reach its fields.
                    trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                    dlg = new AlertDialog.Builder(this)
                            .setTitle(R.string.track_info_dialog_title)
                            .setView(trackInfoView)
                            .setPositiveButton(android.R.string.ok,
                                    new RadioTrackInfoOkListener(Radio86327.this))
                            .setOnCancelListener(new RadioTrackInfoCancelListener(this)).create();
                }
                break;

            default:
                dlg = super.onCreateDialog(id);
                break;
        }

        return dlg;
    }

    /**
     * Creates the standard option menu items
     *
     * @param menu The menu to inflate
     * @return True if all went well
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        if (inflater != null) {
            inflater.inflate(R.menu.radio_list_options_menu, menu);
            // The share action provider is set up only when shareActionEnabled is on, which it is
            // not at start. Otherwise the share item is removed.
            if (shareActionEnabled) {
                MenuItem item = menu.findItem(R.id.share);
                if (item != null) {
                    ShareActionProvider shareProvider =
                            (ShareActionProvider) item.getActionProvider();
                    shareProvider.a("share_history.xml");
                    shareProvider.a(createShareIntent());
                }
            } else
                menu.removeItem(R.id.share);
            inflater.inflate(R.menu.default_options_menu, menu);
            // The refresh item stays only when refreshPending is set. A spinner that was requested
            // before the menu existed appears now.
            if (refreshPending) {
                refreshMenuItem = menu.findItem(R.id.refresh);
                if (progressPending)
                    showRefreshProgress();
            } else {
                refreshMenuItem = null;
                menu.removeItem(R.id.refresh);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;
        // Cancels the running lookup and drops the service reference, so later callbacks find
        // null.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        // Discard background images
        if (backgroundImage != null) {
            // Clears both drawables so this view no longer holds the background bitmap.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Plays the track that was clicked in the list.
     *
     * @param l        The list that was clicked
     * @param v        The view that was clicked
     * @param position The index of the item in the list that was clicked
     * @param id       The ID of that list item
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int actualPosition = listOffset + position;

        // Only non-negative playlist indexes start playback; super is still called.
        if (actualPosition >= 0) {
            playTrack(actualPosition);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Reacts to selection of standard options menu items.
     *
     * @param item The item that was selected
     * @return True if we consumed the click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent in = new Intent(audioService.getStopAction(), null, Radio86327.this,
                            audioService.getClass());
                    if (in != null)
                        startService(in);
                }
                itemHandled = true;
                break;

            // Saves the scroll position and player state before asking the manager to expand.
            case R.id.refresh:
                savePlayerState();
                expandPlaylist();
                itemHandled = true;
                break;

            case R.id.share:
                itemHandled = true;
                startActivity(createShareIntent());
                break;

            // The shuffle items leave itemHandled false, so they also go to ActionBarHelper and
            // then possibly super.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            // Each repeat item counts as handled only when a playlist exists.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    itemHandled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    itemHandled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    itemHandled = true;
                }
                break;

            // Always ends with the no_current_track toast and counts as handled.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                itemHandled = true;
                break;
        }

        // Unhandled items try ActionBarHelper first and then super. An item handled by this method
        // or by ActionBarHelper returns true.
        if (!itemHandled && !ActionBarHelper.handleOptionsItem(this, item)) {
            itemHandled = super.onOptionsItemSelected(item);
        } else
            itemHandled = true;

        return itemHandled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        // Saving on every pause keeps the scroll position and current track for refreshList after
        // any departure.
        savePlayerState();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dlg) {
        super.onPrepareDialog(id, dlg);

        // For artist, album, year, shoutcast and description, a null or empty value hides the
        // heading, divider and text together. A missing title shows track_has_no_title instead.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                            tv.setText(trackInfoTitle);
                        else
                            tv.setText(getString(R.string.track_has_no_title));
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (android.widget.ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            // The scroll restore is posted rather than run directly, so it runs
                            // after the current UI work finishes.
                            if (scrollView != null)
                                scrollView.post(new RadioScrollRestorer(
                                        this, scrollView));
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem pr = trackInfoItem;
            if (pr != null) {
                if (pr.getType().isLiveStream()) {
                    trackInfoItem = pr;
                    RadioStreamInfoCallback taskCallback = new RadioStreamInfoCallback(this, pr);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(taskCallback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[]{pr.getUri()});
                } else {
                    trackInfoItem = pr;
                    RadioFileInfoCallback taskCallback = new RadioFileInfoCallback(this, pr);
                    if (pr.isAsset()) {
                        AssetLoadTask assetTask = new AssetLoadTask(taskCallback);
                        trackInfoTask = assetTask;
                        try {
                            AssetFileDescriptor fd;
                            String path = pr.getUri();
                            String audioFolder = (playlist != null) ? playlist.getFolder() : null;
                            // A non-empty playlist folder is prefixed. For example, folder "audio"
                            // and URI "t1" give "audio/t1".
                            if (audioFolder != null && !"".equals(audioFolder))
                                path = audioFolder + "/" + path;
                            AssetManager manager = getAssets();
                            fd = manager.openFd(path);
                            assetTask.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null)
                                uiHandler.post(new RadioTrackInfoErrorTask(this, pr));
                        }
                    } else {
                        StreamLoadTask streamTask = new StreamLoadTask(taskCallback);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{pr.getUri()});
                    }
                }
            } else {
                // A null item posts RadioNoTrackInfoTask instead of starting any lookup.
                if (uiHandler != null)
                    uiHandler.post(new RadioNoTrackInfoTask(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists reload. EXPANDED status expands again, SAVED reloads with the
        // one-day limit, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio86327_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume applies it to the list.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the configuration change; onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Taken here and also stored in the field.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the dialog shows. Otherwise onCreate reads the
        // default of 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // These flags let onCreate and onCreateOptionsMenu rebuild the refresh item and spinner
        // after recreation.
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, gridColumns);

        // Re-read on each start so preference changes made elsewhere apply.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // If we aren't bound to the audio service, bind to it now
        if (!serviceBound) {
            // Binds once. The START intent makes sure the service exists, and PLAYER_TYPE 3
            // matches the play button's intent.
            if (!bindingRequested) {
                bindingRequested = true;

                // Make sure we have an audio service
                Intent serviceIntent = new Intent("com.mivorio.dev331365.app438468.audio.action.START", null,
                        this, AudioService.class);
                serviceIntent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
                bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }

        // Make sure we've registered for audio service events
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio86327$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio86327$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }

        // Listen for playlist manager events
        if (playlistManagerReceiver == null) {
            IntentFilter managerFilter = new IntentFilter(
                    "com.mivorio.dev331365.app438468.Radio86327.PlaylistManager.broadcast.PLAYLIST_LOADED");
            managerFilter.addAction("com.mivorio.dev331365.app438468.Radio86327.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            managerFilter.addAction("com.mivorio.dev331365.app438468.Radio86327.PlaylistManager.broadcast.PLAYLIST_SAVED");
            managerFilter.addAction("com.mivorio.dev331365.app438468.Radio86327.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            managerFilter.addAction("com.mivorio.dev331365.app438468.Radio86327.PlaylistManager.broadcast.ERROR");
            managerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio86327$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, managerFilter);
        }

        // Update the UI from any current player status
        updateNowPlayingUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the playlist unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Radio86327_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        // Unbinds when a bind is pending or complete, because bindService was called in either
        // case.
        if (serviceBound || bindingRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped, so setTrackTitle and resetPosition look them up again.
        // updateNowPlayingUi also reloads the title from the service.
        trackTitleView = null;
        seekBar = null;

        // Also clears progressPending, so a spinner requested earlier is not shown after a
        // restart.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    final boolean isPlayingThisPlaylist() {
        // True only when both objects exist and the service's playlist has the same source; they
        // need not be the same object.
        boolean result = audioService != null && (playlist != null) &&
                playlist.hasSameSource(audioService.getPlaylist());
        return result;
    }

    /**
     * @return the playlist mode to use for the current activity instance
     */
    final PlaylistMode getPlaylistMode() {

        PlaylistMode result = null;

        // result starts as null, so this block always runs. The mode comes from the activity's
        // playlist, then from the service, then defaults to SEQUENTIAL.
        if (result == null) {
            if (playlist != null)
                result = playlist.getPlaylistMode();
            else if (audioService != null)
                result = audioService.getPlaylistMode();
            else
                result = PlaylistMode.SEQUENTIAL;
        }

        return result;
    }

    final void expandPlaylist() {
        Intent getPlaylistIntent = new Intent("com.mivorio.dev331365.app438468.Radio86327.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio86327_PlaylistManager.class);
        // Create a dummy playlist with the parms we need
        Playlist p = new PlaylistBuilder(this).setName("Radio86327/radio_playlist_438468_331365_86327")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        // The manager starts from the static playlist slot. savePlaylist fills the same slot, and
        // the receiver reads it back with getCurrentPlaylist.
        if (p != null) {
            Radio86327_PlaylistManager.setCurrentPlaylist(p);
            getPlaylistIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio86327_track_files);
            getPlaylistIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio86327_track_titles);
            getPlaylistIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio86327_track_descriptions);
            getPlaylistIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio86327_track_types);
            getPlaylistIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
                    "Radio86327_playlist.json");
            // The manager saves after expanding into the same JSON file that loadPlaylist reads.
            getPlaylistIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(getPlaylistIntent);
            // Shows the spinner now, or defers it through progressPending until the menu exists.
            showRefreshProgress();
        } else {
            // If the builder returns null, a toast appears and the current playlist is shown
            // again.
            String message = getString(R.string.unable_to_expand_playlist);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    private void savePlayerState() {
        // Stores the first visible row and its pixel offset, which refreshList reads back. For
        // example, row 5 scrolled 12 px up gives listIndex 5 and listTop -12. An empty list gives
        // top 0.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", index);
                prefsEditor.putInt("listTop", top);
                // Player state and current track are added only when a playlist exists; the scroll
                // values are always written.
                if (playlist != null) {
                    prefsEditor.putString("playerState",
                            playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack",
                            playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    /**
     * Returns true unless the telephony service reports PHONE_TYPE_NONE. If that service cannot be
     * obtained, it also returns true.
     */
    private boolean hasCellularNetwork() {
        boolean result = false;
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
                result = true;
        } else
            result = true;
        return result;
    }

    private Intent createShareIntent() {
        String shareText = "";

        // An active service takes priority: its now-playing text is used unless empty or equal to
        // no_track, and its item's URI is added when the item asks for it.
        if (audioService != null && audioService.isActive()) {
            String desc = audioService.getNowPlayingText();
            if (desc != null && desc.length() > 0 &&
                    !(desc.equals(getString(R.string.no_track)))) {
                shareText = getString(R.string.listening_to,
                        desc);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.shouldShowUri()) {
                    if (shareText.length() > 0)
                        shareText += " ";
                    shareText += item.getUri();
                }
            }

        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = buildTrackDescription(playlist.getCurrentItem());
        }

        // When neither source gives text, the listening_to text uses the app title, so the shared
        // text is never left blank by this method.
        if (shareText.length() == 0)
            shareText = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, gridColumns));

        Intent intent = new Intent(Intent.ACTION_SEND);
        if (intent != null) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
        }

        return intent;
    }

    private void showRefreshProgress() {
        // Without the menu item, the request waits in progressPending until onCreateOptionsMenu
        // runs.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else
            progressPending = true;
    }

    final void hideRefreshProgress() {
        // Safe to call before the menu exists; it always clears the deferred request.
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    final void updateNowPlayingUi() {
        if (audioService != null) {
            // Nothing changes unless the service plays this playlist.
            if (isPlayingThisPlaylist()) {
                if (audioService.isActive()) {
                    // The title is read from the service only when the cached view is null, which
                    // happens after playTrack or onStop.
                    if (trackTitleView == null) {
                        String currentTitle = audioService.getNowPlayingText();
                        setTrackTitle(currentTitle);
                    }
                    int pos = audioService.getPosition();
                    // A position of -1 shows 0:00.
                    if (pos != -1)
                        setTimeText(TimeFormatter.format(pos));
                    else
                        setTimeText("0:00");
                    // The position updater is posted once, one second ahead, only while the
                    // service plays and the time view is known.
                    if (audioService.isPlaying()) {
                        if (timeCurrentView != null)
                            timeCurrentView.postDelayed(positionUpdater, 1000L);
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Asks the Playlist Manager to save the current playlist.
     */
    final void savePlaylist() {
        Intent savePlaylistIntent = new Intent(
                "com.mivorio.dev331365.app438468.Radio86327.PlaylistManager.action.SAVE",
                null, this, Radio86327_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
                "Radio86327_playlist.json");
        // The static slot is filled before the service starts, because the manager reads the
        // playlist from there. It is set even when playlist is null.
        Radio86327_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    /**
     * @return True if the audio cache holds a file for the given URI
     */
    boolean isTrackCached(String uri) {
        // False when no cache service is bound or the URI is null or empty; otherwise it checks
        // whether the cache file exists on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Hands the new playlist to the audio service, carrying over the service's current
     * track and state when both playlists come from the same source.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Compares with the playlist field; both callers in this code pass that field as
                // newPlaylist. When the service's playlist already equals it, no index is carried
                // over.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // A service playlist from another source ends the method, and the new playlist
                    // is not handed over.
                    if (!servicePlaylist.hasSameSource(newPlaylist))
                        return;
                    // The service's index is reused when it still points at the item being played;
                    // for example, index 3 holding that item gives 3. Otherwise the item is looked
                    // up in the new playlist by item, then by URI, giving -1 when it is not found
                    // or no item is playing.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(item.getUri());
                        } else
                            index = -1;
                    }
                    // Only a valid index is applied, so a missing item leaves the new playlist's
                    // own index.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // Whenever the service has a playlist, its playback state is copied onto the new
                // one.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Reached when the service has no playlist or the sources match.
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }

    void startProgressTicker() {
        // Stops the blinking and shows the time text. Nothing happens until the time view has been
        // looked up.
        if (progressTicker != null && timeCurrentView != null) {
            progressTicker.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void stopProgressTicker() {
        // Blinking marks the paused state.
        if (progressTicker != null)
            progressTicker.startBlinking();
    }

    void resetPosition() {
        // Looks up the seek bar again after onStop dropped it, then zeroes both the seek bar and
        // the time text.
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

}
