/*
 * Radio86315 is a list activity that shows a playlist of radio tracks with a control bar, and it
 * drives a separate player service by starting it with action intents. On create it either builds
 * the list straight from resource arrays or, for expandable lists, asks the playlist manager
 * service to load a saved JSON file. An expansion follows when loading fails, and results arrive
 * through the playlist receiver. onStart binds the player service and registers three receivers;
 * onStop saves, unbinds, unregisters and drops cached views, so code that uses the services must
 * cope with null references. Shuffle and repeat choices persist in a shared preferences file, and
 * the list scroll position in the activity's own preferences.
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

public class Radio86315 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Bundle keys for state written in onSaveInstanceState and read back in onCreate and
     * onRestoreInstanceState.
     */
    private static final String SAVED_STATE_LISTVIEW = "listState";
    private static final String SAVED_STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String SAVED_STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SAVED_STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String SAVED_STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String SAVED_STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String SAVED_STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String SAVED_STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String SAVED_STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String SAVED_STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String SAVED_STATE_SHOW_REFRESH_AS_READY = "StartProgressWhenActionReady";
    private static final String SAVED_STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String SAVED_STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String SAVED_STATE_TRACK_INFO_STATUS_TEXT = "StatusText";

    /**
     * File name passed to the playlist manager for every load and save of this playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio86315_playlist.json";
    /**
     * Sent to the manager as MAX_AGE_MILLISECS for normal loads; onCreate sends 0 instead while
     * track info is being shown or fetched.
     */
    private static final long PLAYLIST_FILE_LIFETIME_MILLISECS = 86400000L; // 24 hours

    /**
     * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and the action bar
     * and share text use it.
     */
    int actionBarStyle = -1;

    private PlayerType sourceType = PlayerType.STREAM;
    /**
     * True when the track arrays can be expanded. It decides whether the list goes through the
     * playlist manager, and whether onRestart reloads it and onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * Whether the options menu keeps the refresh item; saved across recreation and set for
     * expandable lists.
     */
    private boolean needRefreshAction;
    /**
     * Records a spinner that was requested before the refresh menu item existed, so
     * onCreateOptionsMenu can start it later.
     */
    private boolean refreshInProgress;

    /**
     * Gates for the context-menu entries and their handlers; as initialised, only sharing is
     * enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareProviderEnabled = false;

    boolean cacheServiceEnabled;
    /**
     * onStart binds only when neither serviceBound nor connecting is set, and onStop unbinds and
     * clears both when either is set.
     */
    boolean serviceBound = false;
    private boolean connecting = false;
    /**
     * When true, the next refreshList that finds a playlist and a service may start track 0;
     * onCreate clears it.
     */
    boolean needsListRestore;
    /**
     * Added to adapter positions to turn them into playlist indexes in the click and context-menu
     * handlers.
     */
    private int listOffset;
    private boolean retainingConfig;

    private static ThemeHelper styleHelper = new ThemeHelper();
    private static boolean playerEnabled = true;

    /**
     * Track info dialog state. The strings and scroll offset are saved in onSaveInstanceState so
     * the dialog can be refilled after recreation.
     */
    boolean showingTrackInfo;
    /**
     * Item whose details are being fetched for progress dialog 3. A non-null value restored in
     * onCreate makes the playlist load with a maximum age of 0.
     */
    AudioItem pendingTrackInfoItem;
    private View trackInfoView;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist;
    String trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    int trackInfoScrollY;

    private ImageView backgroundImage;
    private ImageButton playButton, pauseButton, stopButton;
    private TextView titleTextView;
    TextView elapsedTextView;
    private MenuItem refreshMenuItem;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; the receivers
     * compare it with the no_track string.
     */
    String statusText;

    /**
     * Cancelled in onStop. ringtoneTask holds whichever info task onPrepareDialog started and is
     * cancelled in onDestroy.
     */
    private CacheSyncTask trackInfoTask;
    TrackInfoTask ringtoneTask;
    /**
     * List scroll state from the saved bundle; onResume applies it once and then clears it.
     */
    private Parcelable listState;
    SeekBar seekBar;
    private Radio86315$AudioServiceReceiver audioServiceReceiver;
    private Radio86315$SetRingtoneReceiver ringtoneReceiver;
    private Radio86315$PlaylistManagerReceiver playlistReceiver;

    PendingTask expandTask;
    boolean hasPlaybackQueue = false;
    /**
     * Created when the activity is constructed, so posted tasks run on that thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Reused by showMessage, so a new message replaces the text of the same toast instead of
     * creating another.
     */
    private Toast toast = null;

    /**
     * Service references are null until the connection supplies them, and audioService is null
     * again after onDestroy; callers test them before use.
     */
    AudioCacheService cacheService;
    AudioService audioService;
    Playlist playlist;

    private ServiceConnection playerConnection = new RadioServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    /**
     * The ticker blinks the elapsed time while paused. progressUpdater is posted on the elapsed
     * view one second later by updatePlaybackUi while playing.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkTask(this));
    Runnable progressUpdater = new ProgressUpdater(this);

    private String describeNowPlaying(AudioItem trackItem) {
        // Builds the "listening to" text. The title comes first, with any artist, album and year
        // in brackets; for example title "T", artist "A", no album and year "Y" gives "T (A, Y)".
        // When the item asks for its URI to be shared, the URI is appended after a space. Without
        // a title the URI alone is used, and a null item or one with neither title nor URI formats
        // an empty string into listening_to.
        String nowPlaying = "";
        if (trackItem != null) {
            String title = trackItem.getTitle();
            if (title != null && title.length() > 0) {
                nowPlaying = title;
                String artist = trackItem.getArtist();
                String album = trackItem.getAlbum();
                String year = trackItem.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += (", " + album);
                        }
                        if (hasYear) {
                            nowPlaying += (", " + year);
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += (", " + year);
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                if (trackItem.shouldShareUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += trackItem.getUri();
                }
            } else {
                title = trackItem.getUri();
                if (title != null && title.length() > 0) {
                    nowPlaying = trackItem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Make the track at the current list position the new system
     * ringtone, notification sound, or alarm.
     *
     * @param position  the position of the track in the list
     * @param soundType an integer value ({@link android.media.RingtoneManager#TYPE_RINGTONE},
     *                  {@link android.media.RingtoneManager#TYPE_NOTIFICATION}, or
     *                  {@link android.media.RingtoneManager#TYPE_ALARM}) that indicates
     *                  the sound to set (ringtone, notification sound, or alarm)
     */
    private void setAsSound(int position, int soundType) {
        // Refuses with a toast, checked in this order: external storage not mounted, no playlist,
        // an index out of range or a null item, a live stream, or a ringtone on a device where
        // isPhoneIdle is false. Otherwise it passes the item, the playlist folder and the type to
        // SetRingtoneService. getTypeLabel, used only in two refusal messages, throws for a type
        // other than the three RingtoneManager values.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem trackItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    trackItem = playlist.getItem(position);
                }
                if (trackItem != null) {
                    if (trackItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getTypeLabel(soundType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhoneIdle() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();

                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM",
                                trackItem);
                        intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE",
                                soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeLabel(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Load the track information for the playlist. Creates an intent and
     * uses it to start the {@link Radio86315_PlaylistManager}, which loads the
     * tracks file.
     *
     * @param maxAgeMillisecs the maximum time allowed since the playlist
     *                        was saved as a JSON file
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        // The result comes back as playlist manager broadcasts, which
        // Radio86315$PlaylistManagerReceiver handles only while it is registered between onStart
        // and onStop.
        Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.action.LOAD",
                null, this, Radio86315_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Refresh the {@link android.widget.ListView}. Create a new {@link PlaylistAdapter}
     * if necessary, or hand the current playlist to the existing adapter.
     * Restore the saved list position and, if the list was waiting to be restored,
     * start playing the first track when the service asks for it.
     */
    void refreshList(ListView listView) {
        // Does nothing for a null list view.
        if (listView != null) {
            // The first call creates the adapter; later calls hand the current playlist, possibly
            // null, to the existing adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Radio86315.this, playlist,
                        R.layout.audio_list_row_radio86315));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Scroll to the first visible row and its pixel offset saved by savePreferences; the
            // defaults 0 and 0 show the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Start track 0 only when the service is preparing, or when it auto-plays and is not
            // holding this list. The flag is cleared once this check runs, so the start happens at
            // most once per flag.
            if (needsListRestore && playlist != null && audioService != null) {
                boolean serviceHasList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.getState() == PlaybackState.Preparing || (audioService.isAutoPlay() && !serviceHasList)) {
                    playTrack(0);
                }
                needsListRestore = false;
            }
        }
    }

    /**
     * Reorder the playlist so its tracks are in sequential or shuffle mode,
     * and show a toast message describing the change.
     *
     * @param mode the mode (SEQUENTIAL or SHUFFLE) to use
     * @param message the message to display as a toast (no toast is displayed if
     *                message is null or empty)
     */
    private void applyPlaybackOrder(PlaylistMode mode, String message) {
        // The mode is set on both the activity's list and the service's list, because
        // updateServicePlaylist can leave the service holding a different object. The mode is then
        // stored under PLAYLIST_MODE in the shared AudioActivity preferences file, which is
        // separate from the getPreferences(MODE_PRIVATE) file used for the list position.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Sets the repeat mode on the service and on the activity's list, stores its name under
     * REPEAT_MODE in the shared file that the repeat indicator reads back, and shows the message
     * if one is given. Lists built or loaded elsewhere in this class start with RepeatMode.OFF
     * whatever is stored here.
     */
    private void applyRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            // A single Toast is created on first use and reused; calling show again with new text
            // updates the same toast.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shows the Pause button while this playlist is playing, otherwise the Play button.
     */
    void updatePlayPauseButtons(boolean nowPlaying) {
        // Pause is shown only when the caller reports playing and the service holds this playlist;
        // otherwise Play is shown. For example, a service playing another activity's list still
        // leaves Play visible here. Buttons are looked up lazily when not cached.
        boolean showingThisPlayer = (nowPlaying && isPlayingThisPlaylist());

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showingThisPlayer) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showingThisPlayer) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Whether the cache service holds a downloaded file for the given URI.
     */
    boolean isCached(String uri) {
        // The chain short-circuits, so getCachedFilePath is called only with a cache service and a
        // non-empty URI; the answer is whether that path exists on disk.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Select the track at the given position and tell the player service to play it,
     * binding to the service if it is not bound yet.
     *
     * @param position  the list position of the audio item: 0 is the first item, and so on.
     */
    void playTrack(int position) {
        // Select the track first, so the list handed to the service already points at it.
        if (playlist != null) {
            playlist.setCurrentTrack(position);
        }
        // The item is read through the list adapter, so refreshList must have created the adapter
        // before this is called.
        AudioItem selectedTrackItem = (AudioItem)getListAdapter().getItem(position);
        if (selectedTrackItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, Radio86315.this,
                        audioService.getClass());
                // The play intent carries the index as TRACK_INDEX, and the same intent is reused
                // for binding below.
                intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached title view makes updatePlaybackUi set the title from the
                // service again, because it only calls setTrackTitle while titleTextView is null.
                titleTextView = null;
                // If not bound yet, bind with the play intent and mark connecting so that onStop
                // will unbind; otherwise only refresh the controls.
                if (!serviceBound) {
                    connecting = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // Service is bound just need to update the Play and Pause buttons and track title
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Hand a newly loaded playlist to the player service, keeping the track the
     * service is playing selected in the new list.
     */
    void updateServicePlaylist(Playlist newList) {
        // Keeps the service's selected track in a freshly loaded list. If the service's list does
        // not match the activity's current one and is a different playlist, the method returns
        // without touching the service. If it is the same playlist, the old index is kept while it
        // still holds the playing item; otherwise the item is looked up in newList, first by item
        // and then by URI. For example, old index 3 holding a different item while the playing
        // item sits at index 5 of newList selects 5, and a result of -1 leaves the selection
        // unchanged.
        if (audioService != null && newList != null) {
            Playlist oldList = audioService.getPlaylist();
            if (oldList != null) {
                if (!oldList.matches((Object) playlist)) {
                    if (!oldList.isSamePlaylist(newList)) {
                        return;
                    }
                    int newTrackIndex = oldList.getCurrentTrack();
                    if (newTrackIndex == -1 || !AudioItem.isSame(
                            oldList.getItem(newTrackIndex), audioService.getCurrentItem())) {
                        AudioItem nowPlaying = audioService.getCurrentItem();
                        if (nowPlaying != null) {
                            newTrackIndex = newList.indexOf(nowPlaying);
                            if (newTrackIndex == -1) {
                                newTrackIndex = newList.indexOfUri(nowPlaying.getUri());
                            }
                        } else {
                            newTrackIndex = -1;
                        }
                    }
                    if (newList.isValidIndex(newTrackIndex)) {
                        newList.setCurrentTrack(newTrackIndex);
                    }
                }
                // Copy the service's playback state onto the new list before the service receives
                // it.
                newList.setPlaybackState(audioService.getState());
            }
            // With no list in the service, the new list is handed over directly.
            audioService.setPlaylist(newList);
            audioService.syncPlaylist();
        }
    }

    void setElapsedText(String elapsedTimeString) {
        // The view is cached on first use; onStop clears titleTextView and seekBar but not this
        // reference.
        if (elapsedTextView == null) {
            elapsedTextView = (TextView)findViewById(R.id.time_current);
        }
        if (elapsedTextView != null) {
            elapsedTextView.setText(elapsedTimeString);
        }
    }

    private String getTypeLabel(int type) {
        String label;
        // Only the three RingtoneManager types have labels; any other value throws
        // IllegalArgumentException.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Set the title of the track that is currently playing.
     *
     * @param string the description of the track currently playing, to display at the top of the
     *               control bar
     */
    void setTrackTitle(String string) {
        // statusText is updated even when the view is missing, so onSaveInstanceState and the
        // receivers see the latest text.
        statusText = string;
        if (titleTextView == null) {
            titleTextView = (TextView)findViewById(R.id.track_title);
        }
        if (titleTextView != null) {
            titleTextView.setText(string);
        }
    }

    /**
     * Ask the playlist manager to expand the track list from the resource arrays
     * and save it afterwards.
     */
    final void expandPlaylist() {
        // Builds a playlist with the same id and modes as onCreate's but without the track arrays,
        // and publishes it through the manager's static holder before starting the manager. The
        // manager is then asked to fill it from the four resource arrays and save it to
        // PLAYLIST_FILENAME. The playlist receiver handles the PLAYLIST_EXPANDED reply and an
        // ERROR carrying ERROR_EXPANDING, and both hide the spinner.
        Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio86315_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setId("Radio86315/radio_playlist_438468_331365_86315")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio86315_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio86315_track_files);
            intent.putExtra(
                    "com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio86315_track_titles);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio86315_track_descriptions);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio86315_track_types);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // If the refresh menu item does not exist yet, the spinner is only recorded in
            // refreshInProgress for onCreateOptionsMenu.
            showRefreshSpinner();
        } else {
            // When the builder returns null, report the failure and redraw the list with whatever
            // playlist is current.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Get the playback order, using mode value if it is not null, the mode of the current
     * playlist if there is one, or the default order if these are both null
     *
     * @return the track order to use when playing the playlist
     */
    final PlaylistMode getPlaybackOrder() {
        // The stored PLAYLIST_MODE name takes precedence, then the activity's list, then the
        // service's, then SEQUENTIAL. A stored name that is not a PlaylistMode makes valueOf
        // throw.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
        String savedMode = (prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null);
        PlaylistMode mode = (savedMode != null ? PlaylistMode.valueOf(savedMode) : null);
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Save the position of the top track, the state of the playlist
     * (were we stopped, playing, or paused?),
     * and the position of the current track.
     */
    private void savePreferences() {
        // Saves the first visible row and its top offset in pixels; for example, row 12 scrolled
        // up by 30 px is stored as listIndex 12 and listTop -30, which refreshList passes to
        // setSelectionFromTop.
        int savedListIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child at 0, so the offset falls back to 0.
        int savedListTop = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", savedListIndex);
                editor.putInt("listTop", savedListTop);
                // playerState and currentTrack are written only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState",
                            playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrack());
                }
                editor.commit();
            }
        }
    }

    /**
     * Determine whether THIS playlist is the same as the playlist playing
     * in the media player service that is bound to this activity.
     *
     * @return true if the media player is playing this playlist,
     * false if the player is not playing anything, or is playing a
     * different playlist
     */
    final boolean isPlayingThisPlaylist() {
        // False whenever the service or the activity's list is null; otherwise the two lists are
        // compared with isSamePlaylist.
        return (audioService != null &&
                playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean isPhoneIdle() {
        // Returns false only when the telephony service reports PHONE_TYPE_NONE. A missing
        // TelephonyManager and every other phone type give true, and setAsSound and the ringtone
        // menu entry both use this test.
        boolean phoneIdle = true;
        TelephonyManager telephonyManager =
                (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                phoneIdle = false;
            }
        }
        return phoneIdle;
    }

    private Intent createShareIntent() {
        // The service's current track is preferred, using its now-playing text unless that is
        // empty or the no_track placeholder, with the URI added when the item asks for it. Without
        // a track, the selected list item is described instead. If both give nothing, the app name
        // is used rather than an empty message.
        String nowPlaying = "";
        if (audioService != null && audioService.hasTrack()) {
            // Now playing track
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0) {
                if (!title.equals(getString(R.string.no_track))) {
                    nowPlaying = getString(R.string.listening_to, title);
                }
            }
            AudioItem trackItem = audioService.getCurrentItem();
            if (trackItem != null) {
                if (trackItem.shouldShareUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += trackItem.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentTrack() != -1) {
            // Selected track, not yet playing
            AudioItem trackItem = playlist.getCurrentItem();
            nowPlaying = describeNowPlaying(trackItem);
        }
        if (nowPlaying.length() == 0) {
            // No track playing or selected track--just show application name
            String appName = ActionBarHelper.getAppName(this, actionBarStyle);
            nowPlaying = getString(R.string.listening_to, appName);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }

    /**
     * Starts the refresh spinner if the refresh menu
     * item is valid, or notes that the spinner should be started when it exists.
     */
    private void showRefreshSpinner() {
        // refreshInProgress records only a pending spinner. Showing the spinner clears it, and
        // onCreateOptionsMenu calls back here when it finds the flag set.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Cancels the refresh spinner.
     */
    final void hideRefreshSpinner() {
        // Clearing the flag also cancels a spinner that was waiting for the menu item.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Update the track title and playback progress according to the
     * playback state of the service. Also update the status of the
     * playback buttons.
     */
    final void updatePlaybackUi() {
        // Update the track title and progress
        if (audioService != null && isPlayingThisPlaylist()) {
            // Without a track, only the time is reset to 0:00; the buttons are still updated
            // below.
            if (audioService.hasTrack()) {
                // The title is set here only when the cached view is null, which happens after
                // onStop and playTrack, so ordinary title changes come from the
                // NOW_PLAYING_TEXT_CHANGED broadcast.
                if (titleTextView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // Update the ticker with the current position
                int seekPosition = audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (seekPosition != -1) {
                    setElapsedText(TimeFormatter.format(seekPosition));
                } else {
                    setElapsedText("0:00");
                }
                // If we are playing, schedule the next progress update.
                if (audioService.isPlaying()) {
                    // The next update is posted on the elapsed-time view after 1000 ms, so a
                    // layout without that view gets no periodic updates.
                    if (elapsedTextView != null) {
                        elapsedTextView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setElapsedText("0:00");
            }
            // Nothing runs when the service is missing or holds another playlist, so the controls
            // keep their last state.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Save the playlist as a JSON file.
     */
    final void savePlaylistToFile() {
        // Publishes the activity's playlist through the manager's static holder and asks the
        // manager to write PLAYLIST_FILENAME; the playlist receiver ignores the PLAYLIST_SAVED
        // reply.
        Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.action.SAVE", null, this,
                Radio86315_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        Radio86315_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    //**************************** Activity Methods ********************************************//

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is notified before the default handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handle button clicks: play, pause, stop, previous track, next track,
     * shuffle and repeat indicators.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands the current list to the service and asks it to play the selected index.
            // The index is 0 when there is no playlist, and getCurrentTrack's -1, when nothing is
            // selected, is passed on unchanged.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, Radio86315.this,
                            audioService.getClass());
                    int selectedTrack = 0;
                    if (playlist != null) {
                        selectedTrack = playlist.getCurrentTrack();
                    }
                    intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", selectedTrack);
                    intent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Radio86315.this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Radio86315.this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only while it plays this list;
                // otherwise they move the list's own selection and redraw the rows.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, Radio86315.this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, Radio86315.this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.indicator_shuffle_box) {
                // The toggle works from the resolved order, so with nothing stored and a
                // SEQUENTIAL list the first click turns shuffle on.
                if (getPlaybackOrder() == PlaylistMode.SEQUENTIAL) {

                    applyPlaybackOrder(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    applyPlaybackOrder(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
                String savedRepeat = (repeatPrefs != null ? repeatPrefs.getString("REPEAT_MODE", null) : null);
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from
                // the stored REPEAT_MODE, with no stored value counting as OFF. A stored name that
                // is not a RepeatMode makes valueOf throw.
                switch (savedRepeat != null ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }

            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        // Item ids carry the row's adapter position, as set in onCreateContextMenu; an id of -1
        // and any unknown group go to the default handling.
        if (itemId != -1) {
            // Adds the offset that onCreateContextMenu left out of the id, giving a playlist
            // index.
            int position = itemId + listOffset;

            switch (item.getGroupId()) {
                case 1:
                    // Groups 1 to 3 set the row as ringtone, notification or alarm only when that
                    // gate is open, but each is reported as handled either way.
                    if (ringtoneAllowed) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4:
                    // Shares a description of the chosen row, not of the playing track; an empty
                    // description falls back to the app name.
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(position);
                            if (trackItem != null) {
                                String nowPlaying = describeNowPlaying(trackItem);
                                if (nowPlaying.length() == 0) {
                                    String appName = ActionBarHelper.getAppName(this, actionBarStyle);
                                    nowPlaying = getString(R.string.listening_to, appName);
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
                case 6:
                    if (playlist != null) {
                        // Remembers the row for the info fetch and shows progress dialog 3;
                        // onPrepareDialog for that dialog starts the fetch task.
                        AudioItem trackToQuery = playlist.getItem(position);
                        if (trackToQuery != null) {
                            trackToQuery.getTrackType().isLiveStream();
                            pendingTrackInfoItem = trackToQuery;
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                case 11:
                case 12:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            // Groups 11 and 12 both download a cacheable, non-live track, and only
                            // 11 asks for auto-play. Without a bound cache service, the download
                            // is requested by starting AudioCacheService with the URI.
                            if (trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream()) {
                                boolean autoPlay = (item.getGroupId() == 11);
                                if (cacheService != null) {
                                    cacheService.download(trackItem.getUri(), false, autoPlay);
                                } else {
                                    // No cache service: create intent to run it and download the track
                                    Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI",
                                            trackItem.getUri());
                                    intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY",
                                            autoPlay);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                case 13:
                    // Cancelling needs both a playlist and a bound cache service; otherwise the
                    // item is only reported as handled.
                    if (playlist != null && cacheService != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            cacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                case 14:
                case 15:
                    playTrack(position);
                    handled = true;
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        // Pause only when the row is the current track of the playlist the service
                        // is playing; other rows are ignored.
                        if (isPlaying && playlist.isCurrentTrack(position)) {
                            // Playing the target track--just pause
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, Radio86315.this,
                                    audioService.getClass()));
                        }
                    }
                    handled = true;
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        // Same test as pause: only the playing row of this playlist is stopped.
                        if (isPlaying && playlist.isCurrentTrack(position)) {
                            // Playing the target track--just stop
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, Radio86315.this,
                                    audioService.getClass()));
                        }
                    }
                    handled = true;
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        // A playing row first has its track released by the service, and then its
                        // saved progress reset to 0. Any other row only gets its progress reset,
                        // which needs the cache service. The rows are redrawn only when something
                        // changed.
                        if (isPlaying && playlist.isCurrentTrack(position)) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            audioService.releaseTrack();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getTrackUri(position), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getTrackUri(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            // Deletion goes through the bound cache service, or else by starting
                            // AudioCacheService with the item's URI.
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(trackItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DELETE"
                                        , null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI",
                                        trackItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Create the UI (call setContentView()), and initialize
     * various variables.
     *
     * @param savedState data saved in a previous incarnation of the activity
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.audio_list);

        // Inflate the controls
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            // NO_ID keeps the inflated controls' own root id; if inflation yields no view, the
            // stub is hidden.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A parse failure leaves the theme's default title color.
                        int color = ColorParser.parse("#bebebe");
                        titleView.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // Leave as default color
                    }
                }
            }
        }
        // Set control buttons to this activity
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        // Only play, pause and stop get this activity as their click listener here.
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

        // Resolved only while still -1, so the style is looked up once per instance.
        if (actionBarStyle == -1) {
            actionBarStyle = ActionBarHelper.getStyle(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean displayHomeAsUp = false;
            ActionBarHelper.setupHome(actionBar, displayHomeAsUp, styleHelper.getDrawable(this, "button_grid"));
            ActionBarHelper.applyStyle(this, actionBar, actionBarStyle);
        }

        ListView listView = getListView();
        // A long press on a row opens the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadScaledImage(backgroundImage, getResources(), R.drawable.radio86315_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // Semi-transparent grey over the background image: alpha 0x7F is 127 of 255, roughly
            // half opacity.
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        // Restore the dialog and refresh state; the status text is applied at once so the title
        // survives recreation.
        if (savedState != null) {
            showingTrackInfo = savedState.getBoolean(SAVED_STATE_SHOWING_TRACK_INFO);
            pendingTrackInfoItem =
                    (AudioItem)savedState.getParcelable(SAVED_STATE_GETTING_TRACK_INFO);

            trackInfoTitle = savedState.getString(SAVED_STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedState.getString(SAVED_STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedState.getString(SAVED_STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedState.getString(SAVED_STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedState.getString(SAVED_STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedState.getString(SAVED_STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedState.getInt(SAVED_STATE_TRACK_INFO_SCROLL_Y, 0);

            statusText = savedState.getString(SAVED_STATE_TRACK_INFO_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshInProgress = savedState.getBoolean(SAVED_STATE_SHOW_REFRESH_AS_READY);
            needRefreshAction = savedState.getBoolean(SAVED_STATE_NEED_REFRESH_ACTION);
            playlistExpandable = savedState.getBoolean(SAVED_STATE_PLAYLIST_EXPANDABLE);
        }

        needsListRestore = false;

        // Build the playlist here or let the playlist manager load it
        if (!Radio86315_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this, R.array.Radio86315_track_types, R.array.Radio86315_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Maximum age 0 while track info was showing or being fetched, otherwise 24 hours;
                // for example, a rotation during an info fetch passes 0.
                loadPlaylist(showingTrackInfo || pendingTrackInfoItem != null ?
                        0 : PLAYLIST_FILE_LIFETIME_MILLISECS);
            } else {
                // A list that cannot be expanded is built synchronously from the four arrays and
                // shown at once.
                playlist = new PlaylistBuilder(this)
                        .setId("Radio86315/radio_playlist_438468_331365_86315")
                        .setTrackArrays(this, R.array.Radio86315_track_files,
                                R.array.Radio86315_track_titles,
                                R.array.Radio86315_track_descriptions,
                                R.array.Radio86315_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClassName(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // Only a fresh start recomputes expandability; a recreated activity keeps the flags
            // restored from the bundle.
            if (savedState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this, R.array.Radio86315_track_types, R.array.Radio86315_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Show the spinner again if an expansion is still running.
            if (Radio86315_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // Set the hardware volume keys to control the music stream volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        AppSetup.init(this);
        // The current display rotation is stored in lastRotation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast relies on the menu coming from the list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;

        // The menu ids store acmi.position without the offset, and onContextItemSelected adds
        // listOffset back.
        int position = acmi.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem trackItem = playlist.getItem(position);
            if (trackItem != null) {
                menu.setHeaderTitle(trackItem.getTitle());
                // The info entry is offered only when the item exists; the gated sound and share
                // entries follow for any valid index.
                menu.add(6, acmi.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed) {
                // The ringtone entry also requires isPhoneIdle, the same test setAsSound applies.
                if (isPhoneIdle()) {
                    menu.add(1, acmi.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
            }

            if (notificationAllowed) {
                menu.add(2, acmi.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(3, acmi.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog 0 comes from DialogFactory, 2 shows track info, and 3 is an indeterminate
        // progress dialog whose preparation starts the info fetch.
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                // load the layout
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .create();
                break;
            case 3:
                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setOnCancelListener(new TaskCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share entry is removed unless the share provider is enabled.
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider)shareItem.getActionProvider();
                shareProvider.a("share_history.xml");
                shareProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set. Keeping its reference lets
        // a spinner requested earlier start here.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService player = audioService;

        // Cancel any running info task and drop the service and image references; unbinding from
        // the service happens in onStop.
        if (ringtoneTask != null) {
            ringtoneTask.cancel(true);
            ringtoneTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            // Clearing the drawables drops the view's references to the scaled background image.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view,
                                   int position, long id) {
        // when user clicks a list item, play the selected track
        int listIndex = position + listOffset;
        // The list index is the row position plus listOffset; a negative index is ignored.
        if (listIndex >= 0) {
            playTrack(listIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        // Items left unhandled fall through to ActionBarHelper and then to the superclass; the two
        // shuffle items apply their mode but stay unhandled.
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Radio86315.this,
                            audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                savePreferences();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                applyPlaybackOrder(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyPlaybackOrder(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat items act only when a playlist exists; otherwise they fall through to
                // the default handling.
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService player = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

        // The list position is saved on every pause so that refreshList can restore it.
        savePreferences();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 fills each section from the saved track info fields. A section with an empty
        // value has its heading, divider and text hidden, while an empty title shows
        // track_has_no_title instead.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                // Display the track info
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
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
                        ScrollView scrollView =
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scroll once the view has been laid out
                            scrollView.post(new ScrollRunnable(Radio86315.this, scrollView));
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
        } else if (id == 3) {
            // Start getting info for the selected track
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                // Live streams go to a remote info task, asset files to an asset task fed by a
                // file descriptor from the package assets, and other items to a stream task.
                // Whichever task starts is stored in ringtoneTask so onDestroy can cancel it.
                if (audioItem.getTrackType().isLiveStream()) {
                    // Live stream
                    pendingTrackInfoItem = audioItem;
                    LiveStreamCallback callback = new LiveStreamCallback(Radio86315.this,
                            audioItem);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                    ringtoneTask = remoteTask;
                    remoteTask.execute(audioItem.getUri());
                } else {
                    // asset file or stream
                    pendingTrackInfoItem = audioItem;
                    TrackInfoCallback callback = new TrackInfoCallback(Radio86315.this, audioItem);
                    if (audioItem.isAsset()) {
                        // track is a file in the assets
                        AssetLoadTask assetTask = new AssetLoadTask(callback);
                        ringtoneTask = assetTask;
                        try {
                            String filePath = audioItem.getUri();
                            // Example: folder "music" and URI "a.mp3" open "music/a.mp3". A null
                            // or empty folder uses the URI as is.
                            String relPath = (playlist != null) ? playlist.getFolder() : null;
                            if (relPath != null && !"".equals(relPath)) {
                                filePath = relPath + "/" + filePath;
                            }
                            assetTask.execute(getAssets().openFd(filePath));
                        } catch (IOException ioException) {
                            // Couldn't open file
                            ioException.printStackTrace();
                            // No task is running after the open fails, so both references are
                            // cleared before the known details are posted.
                            ringtoneTask = null;
                            pendingTrackInfoItem = null;
                            // Show the info we have
                            if (handler != null) {
                                handler.post(new ShowTrackInfoTask(Radio86315.this, audioItem));
                            }
                        }
                    } else {
                        // stream
                        StreamLoadTask streamTask = new StreamLoadTask(callback);
                        ringtoneTask = streamTask;
                        streamTask.execute(audioItem.getUri());
                    }
                }
            } else if (handler != null) {
                // Without a pending item, the error task is posted instead.
                handler.post(new TrackInfoErrorTask(Radio86315.this));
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
        // For expandable lists, pick up what the manager did while the activity was stopped:
        // expand again when its status is EXPANDED, or reload the file when it is SAVED.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Radio86315_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_FILE_LIFETIME_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);

        // Restore list state
        listState = savedState.getParcelable(SAVED_STATE_LISTVIEW);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore the position of the list, if necessary
        if (listState != null) {
            // Applied once and then cleared, so later resumes keep the user's own scrolling.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // Save list state
        listState = getListView().onSaveInstanceState();
        savedState.putParcelable(SAVED_STATE_LISTVIEW, listState);
        if (pendingTrackInfoItem != null) {
            savedState.putParcelable(SAVED_STATE_GETTING_TRACK_INFO, pendingTrackInfoItem);
        }
        savedState.putBoolean(SAVED_STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll offset is read from the live view only while the dialog is showing;
                // otherwise no offset is written.
                trackInfoScrollY = scrollView.getScrollY();
                savedState.putInt(SAVED_STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        savedState.putString(SAVED_STATE_TRACK_INFO_TITLE, trackInfoTitle);
        savedState.putString(SAVED_STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedState.putString(SAVED_STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        savedState.putString(SAVED_STATE_TRACK_INFO_YEAR, trackInfoYear);
        savedState.putString(SAVED_STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedState.putString(SAVED_STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedState.putBoolean(SAVED_STATE_SHOW_REFRESH_AS_READY, refreshInProgress);
        savedState.putBoolean(SAVED_STATE_NEED_REFRESH_ACTION, needRefreshAction);
        savedState.putBoolean(SAVED_STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
        savedState.putString(SAVED_STATE_TRACK_INFO_STATUS_TEXT, statusText);
    }

    /**
     * Bind to the player service and register the broadcast receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // Start or reconnect to the player service
        if (!serviceBound) {
            // Bind only when neither bound nor already binding; BIND_AUTO_CREATE creates the
            // service if it is not running.
            if (!connecting) {
                // Not bound and not trying to connect--need to start service and bind to it
                connecting = true;
                Intent playerIntent = new Intent(
                        "com.mivorio.dev331365.app438468.audio.action.START",
                        null, Radio86315.this,
                        AudioService.class);
                playerIntent.putExtra(
                        "com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
                bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Each receiver is registered once per start and set to null in onStop, so these null
        // checks prevent a second registration.
        if (audioServiceReceiver == null) {
            IntentFilter mediaPlayerIntentFilter =
                    new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
            mediaPlayerIntentFilter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
            mediaPlayerIntentFilter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
            mediaPlayerIntentFilter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
            mediaPlayerIntentFilter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
            mediaPlayerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio86315$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, mediaPlayerIntentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter =
                    new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio86315$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter listFilter = new IntentFilter(
                    "com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.broadcast.PLAYLIST_LOADED");
            listFilter.addAction("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            listFilter.addAction("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.broadcast.PLAYLIST_SAVED");
            listFilter.addAction("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            listFilter.addAction("com.mivorio.dev331365.app438468.Radio86315.PlaylistManager.broadcast.ERROR");
            listFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio86315$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, listFilter);
            }
        }
        // Refresh the controls at once; this does nothing while audioService is null or holds
        // another playlist.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Save an expandable list unless the manager is already saving or expanding it.
        if (playlistExpandable && !Radio86315_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Unbind from the player service if bound
        if (serviceBound || connecting) {
            // connecting is reset together with serviceBound.
            unbindService(playerConnection);
            serviceBound = false;
            connecting = false;
        }
        // Stop listening for player, ringtone and playlist manager broadcasts
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Drop cached views so that updatePlaybackUi and the Stopped handler look them up again
        // after the next start.
        titleTextView = null;
        seekBar = null;
        // Hide the spinner and clear any pending spinner request.
        hideRefreshSpinner();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService player = audioService;
    }
}
