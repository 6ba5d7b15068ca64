/*
 * Activity that shows the radio station list with play, pause and stop controls and drives a
 * separate audio service. onStart binds the audio service and registers receivers for playback,
 * ringtone and playlist-manager broadcasts; onStop unbinds and unregisters them. The playlist is
 * either built directly from resource arrays or, when expandable, loaded, expanded and saved by
 * the playlist manager service, whose results arrive through a static slot and a broadcast.
 * Playback commands are sent to the service as start intents with action names obtained from the
 * service. The playlist, the service reference, the bind flags and the track title text are shared
 * with the receivers and helper objects of this package.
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
 * Fields without private access are read and written directly by the receivers and helper objects
 * in this package, so renaming or restricting them affects those classes.
 */
public class Radio86322 extends SherlockListActivity implements View.OnClickListener {


    private static boolean isEnabled = true;


    // Theme
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means not looked up yet; onCreate fills it once from ActionBarHelper, and the same style
     * is used for the action bar and for the title in share texts.
     */
    int actionBarStyle = -1;

    /**
     * Non-null while registered: onStart creates and registers it, onStop unregisters it and sets
     * it back to null.
     */
    private Radio86322$PlaylistManagerReceiver playlistReceiver;
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Refresh action item found in onCreateOptionsMenu; it stays null when the refresh item was
     * removed or the menu does not exist yet.
     */
    private MenuItem refreshItem;
    /**
     * refreshSpinning remembers a spinner request made before the refresh item existed;
     * needRefreshAction decides whether the refresh item stays in the menu. Both are saved in the
     * state bundle.
     */
    private boolean refreshSpinning, needRefreshAction;
    /**
     * True when the resource track list has to be expanded by the playlist manager; it drives the
     * load in onCreate, the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * When set, refreshList starts track 0 if the service is stopped or plays another list, and
     * then clears it; onCreate resets it to false.
     */
    boolean pendingSync;
    private boolean retainingInstance;
    private ImageView backgroundImage;
    /**
     * The list shown on screen; it may be a different object from the service's list, which
     * isPlayingThisPlaylist compares with isSamePlaylist.
     */
    Playlist playlist;
    TrackInfoTask backgroundTask;
    /**
     * One toast is reused so each new message replaces the one on screen instead of queueing
     * behind it.
     */
    private Toast toast = null;

    // Playback controls ui
    private TextView trackTitleView;
    /**
     * Cleared in onStop and looked up again by resetSeekBar; the receivers treat null as having no
     * seek bar.
     */
    SeekBar seekBar;
    /**
     * Found lazily by setTimeText; updatePlaybackUi also posts the progress runnable on it.
     */
    TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    // Playback
    AudioService audioService;
    /**
     * connected and binding together keep onStart from binding a second time. binding is set when
     * bindService is called. onStop unbinds and clears both flags while either of them is set.
     */
    boolean connected = false;
    private boolean binding = false;
    private Radio86322$AudioServiceReceiver audioReceiver;
    /**
     * The same connection object is passed to every bindService and unbindService call, as
     * unbinding needs the instance used for binding.
     */
    private ServiceConnection playerConnection = new AltPlaybackServiceConnection(this);

    // Audio cache
    boolean cacheConnected;
    /**
     * Null while the cache service is not bound; the context menu then starts the service with an
     * intent instead of calling it.
     */
    AudioCacheService cacheService;
    private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);

    // Ring Tone
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private Radio86322$SetRingtoneReceiver ringtoneReceiver;

    // Sharing
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;

    boolean suppressNotifications = false;


    // Seek bar and track time progress
    private final Handler handler = new Handler();
    /**
     * Blinking of the time while paused is started and stopped through this ticker.
     */
    ProgressTicker progressTicker;
    /**
     * Posted on the time view one second ahead by updatePlaybackUi while the service plays.
     */
    Runnable progressRunnable;

    // Some dialogs
    AudioItem pendingItem;
    /**
     * Running info task, kept so onDestroy can cancel it.
     */
    TrackInfoTask infoLoadTask;
    private Radio86322RefreshTask refreshWebServerTask;
    private View trackInfoView;
    /**
     * Whether the track info dialog is showing; saved in the bundle together with the info fields
     * and the scroll offset.
     */
    boolean showingTrackInfo;

    // List position
    private int listOffset;

    // Rotation
    private int rotation = -1;

    /**
     * Scroll state carried from onRestoreInstanceState to onResume, applied once there and then
     * cleared.
     */
    private Parcelable listState;

    // Track info
    String infoTitle, infoAlbum, infoArtist, infoYear, infoShoutcast, infoDescription;
    /**
     * Scroll offset of the info dialog, read from its scroll view in onSaveInstanceState and
     * restored from the bundle in onCreate.
     */
    int infoScrollY;

    /**
     * The ticker and the progress runnable are created once per instance, before any lifecycle
     * method uses them.
     */
    public Radio86322() {
        progressTicker = new ProgressTicker(new AltBlinkRunnable(this));
        progressRunnable = new AltProgressUpdater(this);
    }




    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * The tracker is told before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }


    /**
     * Control buttons are dispatched by view id; play, pause and stop need a bound service, while
     * prev and next move the local list when the service plays another list.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The shown list is handed to the service before starting, so play targets this
                // list's current track, or index 0 when there is no list.
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        Radio86322.this, audioService.getClass());
                intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX",
                        (playlist != null ? playlist.getCurrentTrack() : 0));
                intent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
                // Commands go to the service as start intents built from its own action names and
                // class, not through the binder.
                startService(intent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null,
                        Radio86322.this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        Radio86322.this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // With this list playing, the service moves the track; otherwise only the list's
            // current track moves and the rows are redrawn, and with no list a toast is shown.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null,
                        Radio86322.this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null,
                        Radio86322.this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the button toggles between
            // the two.
            PlaylistMode mode = getPlaylistMode();
            if (mode == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Repeat mode is read from the shared preference file, not from the playlist, and
            // cycles OFF, ONE_TRACK, ALL_TRACKS, OFF; a missing key counts as OFF, so the first
            // tap gives ONE_TRACK.
            SharedPreferences repeatPref = getSharedPreferences(
                    "com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
            RepeatMode mode = RepeatMode.valueOf(
                    repeatPref.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
                    // Do nothing
                    break;
            }
        }
    }


    /**
     * Builds the listening-to text for an item from its title, tags and URI; a null item gives the
     * format with an empty text.
     */
    private String getListingText(AudioItem item) {
        String taggedText = "";

        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                // trackTitle holds the album, trackAlbum the artist and trackArtist the year; the
                // parentheses list the non-empty ones in that order, so title Morning, album A and
                // year 1999 give Morning (A, 1999).
                String trackTitle = item.getAlbum();
                String trackAlbum = item.getArtist();
                String trackArtist = item.getYear();
                boolean hasTitle = trackTitle != null && trackTitle.length() > 0;
                boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
                boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
                if (hasTitle || hasAlbum || hasArtist) {
                    taggedText = title + " (";
                    if (hasTitle) {
                        taggedText += trackTitle;
                        if (hasAlbum) {
                            taggedText += ", " + trackAlbum;
                        }
                        if (hasArtist) {
                            taggedText += ", " + trackArtist;
                        }
                    } else if (hasAlbum) {
                        taggedText += trackAlbum;
                        if (hasArtist) {
                            taggedText += ", " + trackArtist;
                        }
                    } else if (hasArtist) {
                        taggedText += trackArtist;
                    }
                    taggedText += ")";
                } else {
                    // With a title and no tags the title stands alone.
                    taggedText = title;
                }

                // Items that share their URI get it appended after a space.
                if (item.shouldShareUri()) {
                    // Also include the uri
                    if (taggedText.length() > 0) {
                        taggedText += " ";
                    }
                    taggedText += item.getUri();
                }
            } else {
                // No title; use the uri
                taggedText = item.getUri();
                // Without a title the URI alone is used, and a null or empty URI becomes the empty
                // string.
                if (taggedText == null || taggedText.length() <= 0) {
                    taggedText = "";
                } else {
                    taggedText = item.getUri();
                }
            }
        }


        // The result always goes through the listening_to format, even when the tagged text is
        // empty.
        return getString(R.string.listening_to, taggedText);
    }


    /**
     * The group id selects the action and the item id carries the list row, both set by
     * onCreateContextMenu; unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean ret;
        int pos;

        int order = item.getItemId();
        // An item id of -1 is not a list row and goes straight to the superclass.
        if (order == -1) {
            return super.onContextItemSelected(item);
        }

        // Item ids are list positions; adding listOffset turns them into playlist indices.
        pos = order + listOffset;
        ret = true;
        int type;
        switch (item.getGroupId()) {
            case 1:
                // Set as ringtone
                if (ringtoneEnabled) {
                    type = RingtoneManager.TYPE_RINGTONE;
                    setAsRingtone(pos, type);
                }
                break;

            case 2:
                // Set as notification sound
                if (notificationEnabled) {
                    type = RingtoneManager.TYPE_NOTIFICATION;
                    setAsRingtone(pos, type);
                }
                break;

            case 3:
                // Set as alarm sound
                if (alarmEnabled) {
                    type = RingtoneManager.TYPE_ALARM;
                    setAsRingtone(pos, type);
                }
                break;

            case 4:
                // Share
                if (shareEnabled) {
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            String shareText = getListingText(audioItem);
                            // An empty listing text falls back to the listening_to format with the
                            // action bar title.
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(
                                        this, actionBarStyle));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case 6:
                // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null) {
                        audioItem.getSource().isLiveStream();
                        pendingItem = audioItem;
                        // Dialog 3 is the progress dialog; onPrepareDialog starts the info task
                        // for pendingItem.
                        showDialog(3);// get info
                    }
                }
                break;

            case 11:
                // Download and play when downloaded
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(pos);
                    // Live streams and items that cannot be downloaded are skipped.
                    if (audioItem != null && audioItem.isDownloadable() &&
                            !audioItem.getSource().isLiveStream()) {
                        // The bound cache service is called directly when available; otherwise it
                        // is started with a download intent carrying the URI and an AUTOPLAY flag
                        // that matches the last argument of the direct call.
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12:
                // Download without playing
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null && audioItem.isDownloadable() &&
                            !audioItem.getSource().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                // Cancel downloading
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;

            // Groups 14 and 15 both play the track at this position.
            case 14:
                // Play
                playTrack(pos);
                break;

            case 15:
                // Play
                playTrack(pos);
                break;

            case 16:
                // Pause the current track
                if (audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentTrack(pos)) {
                    audioService.updatePlaylist();
                    // Auto play is switched off before the pause command is sent.
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            Radio86322.this, audioService.getClass());
                    startService(intent);
                }
                break;

            case 17:
                // Stop the current track
                if (audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentTrack(pos)) {
                    audioService.updatePlaylist();
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            Radio86322.this, audioService.getClass());
                    startService(intent);
                }
                break;

            case 18:
                // Reset the track and its download progress
                if (audioService != null && playlist != null) {
                    boolean updated = false;
                    // For the current track of this list the service also releases the track
                    // before the cache progress is reset; for other rows only the progress is
                    // reset, and only with a bound cache service.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentTrack(pos)) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        audioService.releaseTrack();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getEntry(pos), 0);
                        }
                        updated = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getEntry(pos), 0);
                        updated = true;
                    }
                    // Rows are redrawn only when a reset happened.
                    if (updated) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                // Delete the cached file
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null) {
                        // The cached file is deleted through the bound cache service, or through a
                        // delete intent when it is not bound.
                        if (cacheService != null) {
                            cacheService.deleteItem(audioItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev331365.app438468.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                ret = super.onContextItemSelected(item);
                break;
        }

        return ret;
    }


    /**
     * Inflates the controls, wires the buttons, restores dialog and refresh state from the bundle,
     * then either asks the playlist manager for the list or builds it directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean trackInfoActive;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The controls stub is replaced by the radio controls layout; an inflated id of -1, the
        // value of View.NO_ID, lets the inflated view keep its own id.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            } else {
                // Set the track title color after inflating
                TextView trackTitle = (TextView) v.findViewById(R.id.track_title);

                if (trackTitle != null){

                    try {
                        int color = ColorParser.parse("#bebebe");

                        trackTitle.setTextColor(color);
                    }
                    catch (IllegalArgumentException ex) {
                        // The color is not critical; keep the default
                    }
                }
            }
        }

        // All controls
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) { playButton.setOnClickListener(this); }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) { pauseButton.setOnClickListener(this); }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) { stopButton.setOnClickListener(this); }

        // Action bar
        if (actionBarStyle == -1) {
            // The style is looked up only when it is still -1.
            actionBarStyle = ActionBarHelper.getStyle(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.lookup(this, "button_grid"));
            ActionBarHelper.applyStyle(this, actionBar, actionBarStyle);
        }
        View frosting;

        ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Image background
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        int imageResourceId = R.drawable.radio86322_background_image;

        if ((backgroundImage != null)) {
            ImageLoader.loadScaledImage(backgroundImage, getResources(), imageResourceId);
        }

        // Frosting
        frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB color with alpha 0x7F, about half opaque, laid over the background image.
            frosting.setBackgroundColor(0x7F333333);
        }

        // Restore state
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as active while its info is being fetched or shown; the load
            // request then gets max age 0 instead of 24 hours.
            trackInfoActive = pendingItem != null || showingTrackInfo;

            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The last title is shown again, and statusText keeps it for the stop checks in the
            // receivers.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoActive = false;
        }

        // Playlist
        pendingSync = false;
        // When the manager is already loading or expanding, its result broadcast delivers the
        // list, so no new request is made here; only refresh state and the spinner are set.
        if (!Radio86322_PlaylistManager.isLoadingOrExpanding(this)) {
            // Playlist is neither loading or expanding
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio86322_track_types, R.array.Radio86322_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // On a fresh start without an info dialog expired is true and maxAge is
                // 24*60*60*1000 = 86,400,000 ms; with track info active maxAge is 0.
                boolean expired = !showingTrackInfo && !trackInfoActive;
                long maxAge = (expired ? 24 * 60 * 60 * 1000 : 0);
                requestPlaylistLoad(maxAge);
            } else {
                // Non-expandable lists are built at once from the resource arrays with repeat OFF
                // and the current playlist mode, then shown.
                playlist = new PlaylistBuilder(this).
                        setPath("Radio86322/radio_playlist_438468_331365_86322").
                        setTracks(this, R.array.Radio86322_track_files,
                        R.array.Radio86322_track_titles,
                        R.array.Radio86322_track_descriptions,
                        R.array.Radio86322_track_types).
                        setExpandMode(ExpandMode.AUTOMATIC).
                        setPlaylistMode(getPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // Playlist is loading or expanding
            if (savedInstanceState == null) {
                // Only a fresh start recomputes expandability; after rotation the values from the
                // bundle are kept.
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio86322_track_types, R.array.Radio86322_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The spinner is shown only while expanding, not during a plain load.
            if (Radio86322_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }


        // Volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        AppSetup.init(this);

        // Get initial rotation
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // The display rotation is recorded when a display is available; otherwise it stays -1.
            rotation = display.getRotation();
        }
    }

    /**
     * Context menu group ids; onContextItemSelected switches on the same numbers.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;


    /**
     * Each entry uses the row position as its item id, so the selection handler can recover the
     * track.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Entries are added only for a valid playlist index; otherwise the menu stays empty apart
        // from what the superclass adds.
        int pos = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem audioItem = playlist.getItem(pos);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(MENU_GROUP_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio, as reported by hasTelephony.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(MENU_GROUP_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(MENU_GROUP_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_GROUP_ALARM, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_GROUP_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids for showDialog; the track info context action uses DIALOG_GET_TRACK_INFO by its
     * number 3.
     */
    private static final int DIALOG_OPEN_FILE = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_OPEN_FILE:
                dialog = DialogFactory.create(this);
                break;

            case DIALOG_TRACK_INFO:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                trackInfoView = LayoutInflater.from(this).
                        inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).
                        setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok,
                                new Radio86322DismissClickListener(this)).
                        setOnCancelListener(new Radio86322DismissCancelListener(this)).
                        create();
                break;

            case DIALOG_GET_TRACK_INFO:
            {
                // Indeterminate spinner while info loads; cancelling it goes to the cancel-task
                // listener.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio86322CancelTaskListener(this));
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuItem item;
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionEnabled) {
            item = menu.findItem(R.id.share);
            if (item != null) {
                // The cast requires the item's provider to be this package's ShareActionProvider;
                // the share intent is built once, when the menu is created.
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                Intent intent = buildShareIntent();
                shareProvider.setShareIntent(intent);
            }
        } else {
            // Without the share action the item is removed from the menu.
            menu.removeItem(R.id.share);
        }

        // The default items are appended after the radio items.
        inflater.inflate(R.menu.default_options_menu, menu);

        // Get the item reference if updating progress function is enabled
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            // A spinner request made before the menu existed is applied now.
            if (refreshSpinning) {
                showRefreshProgress();
            }
        } else {
            // With no refresh action the item is removed and refreshItem stays null, so later
            // spinner requests only set refreshSpinning.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        // Unbinding already happens in onStop; here the tracker is told, the info task is
        // cancelled and references are dropped.
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingItem = null;

        audioService = null;

        if (backgroundImage != null) {
            // The image view drops its drawables so it no longer references the loaded background
            // image.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The row position plus listOffset is the playlist index; negative indices are skipped.
        int pos = listOffset + position;
        if (pos >= 0) {
            playTrack(pos);
        }

        super.onListItemClick(list, view, position, id);
    }


    /**
     * Items handled here return true; anything left false goes to ActionBarHelper and then to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        AudioService service;
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                // Stop
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            Radio86322.this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;

            case R.id.refresh:
                // Refresh
                saveListPosition();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                Intent intent = buildShareIntent();
                startActivity(intent);
                result = true;
                break;

            // The shuffle items return false after changing the mode, so ActionBarHelper and the
            // superclass still see them.
            case R.id.shuffle_mode_on:
                // Shuffle mode on
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                result = false;
                break;

            case R.id.shuffle_mode_off:
                // Shuffle mode off
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                result = false;
                break;

            case R.id.repeat_mode_off:
                // Repeat mode off
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_single:
                // Repeat mode single
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_all:
                // Repeat mode all
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                } else {
                    result = false;
                }
                break;

            case R.id.goto_current_track:
                // Go to the track that is currently playing
                if (playlist != null) {
                    service = audioService;
                }
                // The no-current-track toast is shown in every case.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }

        if (!result) {
            if (!ActionBarHelper.handleOptionsItem(this, item)) {
                result = super.onOptionsItemSelected(item);
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    protected void onPause() {
        // The tracker is told before the scroll position and playlist state are stored for
        // refreshList.
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 2 fills the info view from the info fields; dialog 3 starts the info loader for
        // pendingItem.
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText;
                View tagView;
                TextView textView;

                titleText = (TextView)
                        trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // The title has a fallback text; each other tag shows its heading, line and
                    // text when non-empty and hides all three otherwise.
                    if (infoTitle != null && infoTitle.length() > 0) {
                        titleText.setText(infoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                tagView = trackInfoView.findViewById(R.id.artist_heading);
                View tagLineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)
                        trackInfoView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (tagView != null) {
                        tagView.setVisibility(View.VISIBLE);
                    }
                    if (tagLineView != null) {
                        tagLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tagView != null) {
                        tagView.setVisibility(View.GONE);
                    }
                    if (tagLineView != null) {
                        tagLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                tagView = trackInfoView.findViewById(R.id.album_heading);
                tagLineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)
                        trackInfoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (tagView != null) {
                        tagView.setVisibility(View.VISIBLE);
                    }
                    if (tagLineView != null) {
                        tagLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tagView != null) {
                        tagView.setVisibility(View.GONE);
                    }
                    if (tagLineView != null) {
                        tagLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                tagView = trackInfoView.findViewById(R.id.year_heading);
                tagLineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)
                        trackInfoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (tagView != null) {
                        tagView.setVisibility(View.VISIBLE);
                    }
                    if (tagLineView != null) {
                        tagLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tagView != null) {
                        tagView.setVisibility(View.GONE);
                    }
                    if (tagLineView != null) {
                        tagLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                tagView = trackInfoView.findViewById(R.id.shoutcast_heading);
                tagLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)
                        trackInfoView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if (tagView != null) {
                        tagView.setVisibility(View.VISIBLE);
                    }
                    if (tagLineView != null) {
                        tagLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tagView != null) {
                        tagView.setVisibility(View.GONE);
                    }
                    if (tagLineView != null) {
                        tagLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                tagView = trackInfoView.findViewById(R.id.description_heading);
                tagLineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)
                        trackInfoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (tagView != null) {
                        tagView.setVisibility(View.VISIBLE);
                    }
                    if (tagLineView != null) {
                        tagLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Scroll
                        ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the scroll view has been laid
                            // out.
                            scrollView.post(new Radio86322ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (tagView != null) {
                        tagView.setVisibility(View.GONE);
                    }
                    if (tagLineView != null) {
                        tagLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            AudioItem item = pendingItem;
            if (item != null) {
                // Live streams are queried remotely by URI, assets open through the asset manager,
                // and other items are read by URI; each path stores its task in infoLoadTask so it
                // can be cancelled.
                if (item.getSource().isLiveStream()) {
                    // Stream info
                    pendingItem = item;
                    AltStreamStatusCallback callback = new AltStreamStatusCallback(this, item);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                    infoLoadTask = task;
                    String fromUri;
                    fromUri = item.getUri();
                    task.execute(fromUri);
                } else {
                    pendingItem = item;
                    AltTrackInfoCallback callback = new AltTrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        // Asset info
                        AssetLoadTask task = new AssetLoadTask(callback);
                        infoLoadTask = task;

                        try {
                            String fileName = item.getUri();
                            // Asset names are relative to the playlist folder when it has one, so
                            // folder radio and URI a.mp3 give radio/a.mp3.
                            String path = (playlist != null) ? playlist.getFolder() : null;
                            if (path != null && !"".equals(path)) {
                                fileName = path + "/" + fileName;
                            }
                            AssetFileDescriptor aFd = getAssets().openFd(fileName);
                            task.execute(aFd);
                        } catch (IOException e) {
                            // When the asset cannot be opened, the task and pending item are
                            // cleared and the fallback runnable is posted with the item.
                            e.printStackTrace();
                            infoLoadTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new AltTrackInfoFallbackRunnable(this, item));
                            }
                        }
                    } else {
                        // File info
                        StreamLoadTask task = new StreamLoadTask(callback);
                        infoLoadTask = task;
                        String fromUri;
                        fromUri = item.getUri();
                        task.execute(fromUri);
                    }
                }
            } else {
                // Without a pending item an error runnable is posted instead of starting a task.
                if (handler != null) {
                    handler.post(new Radio86322TrackInfoErrorRunnable(this));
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
        super.onRestart();

        // Only expandable lists are reloaded on restart; any other status leaves the current list
        // as it is.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio86322_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // Playlist was expanded but not saved; expand again
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // The playlist was saved in expanded form
                requestPlaylistLoad(24 * 60 * 60 * 1000);
            }
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept for onResume, which applies it to the list view.
        Parcelable listParcelable = savedInstanceState.
                getParcelable("listState");
        listState = listParcelable;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so a later resume keeps the current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Object ret = null;

        // The flag is cleared again in onPause.
        retainingInstance = true;

        ret = super.onRetainNonConfigurationInstance();


        return ret;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        super.onSaveInstanceState(outState);
        ListView listView = getListView();

        Parcelable p = listView.onSaveInstanceState();
        listState = p;
        outState.putParcelable("listState", p);

        // The pending item is saved so onCreate can mark track info as active after rotation.
        if (pendingItem != null) {
            AudioItem item = pendingItem;
            outState.putParcelable("GettingTrackInfo", item);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the info dialog shows its view.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                infoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }


    @Override
    protected void onStart() {
        // Binds the audio service unless it is bound or binding, registers the three receivers and
        // then draws the current playback state.
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);

        // Settings
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        if (!connected && !binding) {
            // Avoid getting extra binds if rotated twice before
            // connection is completed
            binding = true;

            // Start audio service and bind
            Intent serviceStartIntent = new Intent("com.mivorio.dev331365.app438468.audio.action.START", null,
                    this, AudioService.class);
            serviceStartIntent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service when needed; the START action and player type
            // travel with the bind intent.
            bindService(serviceStartIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Register for status updates from the service
        if (audioReceiver == null) {
            IntentFilter intentFilter;

            intentFilter = new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio86322$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intentFilter);
            }
        }

        // Register for results from the set ringtone service
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter;
            intentFilter = new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio86322$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        // Register for results from playlist manager service
        if (playlistReceiver == null) {
            IntentFilter intentFilter;

            intentFilter = new IntentFilter(
                    "com.mivorio.dev331365.app438468.Radio86322.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev331365.app438468.Radio86322.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev331365.app438468.Radio86322.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.mivorio.dev331365.app438468.Radio86322.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(
                    "com.mivorio.dev331365.app438468.Radio86322.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio86322$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Refresh play state
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The list is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio86322_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (refreshWebServerTask != null) {
            refreshWebServerTask.cancel(true);
            refreshWebServerTask = null;
        }

        // Unbinds even while only binding, since bindService was already called; both flags are
        // cleared so the next onStart binds again.
        if (connected || binding) {
            unbindService(playerConnection);
            connected = false;
            binding = false;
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

        // The views are dropped and looked up again on the next update; the receivers treat a null
        // seek bar as absent.
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner and refreshSpinning, so no spinner request survives a stop.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }


    /**
     * Refreshes the list view
     *
     * @param listView The list view to refresh; nothing is done if null
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            // The first call sets a PlaylistAdapter; later calls swap the list into the existing
            // adapter, which therefore has to be a PlaylistAdapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio86322));
            } else {
                PlaylistAdapter playlistAdapter =
                        (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
            if (sharedPref != null) {
                // The scroll saved by saveListPosition is restored on every refresh; missing
                // values put the list at the top.
                int listIndex = sharedPref.getInt("listIndex", 0);
                int listTop = sharedPref.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Sync player if needed
            if (pendingSync &&
                    playlist != null && audioService != null) {
                // Service stopped: track 0 plays; service active on another list: track 0 plays;
                // active on this list: nothing. The flag clears in every case.
                boolean listSync = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isActive() && !listSync)) {
                    // Start playing this list from the first track
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }


    /**
     * Requests the playlist manager service to load the playlist
     *
     * @param maxAge maximum age in milliseconds
     */
    private void requestPlaylistLoad(long maxAge) {
        // Results come back as broadcasts handled by the playlist manager receiver.
        Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86322.PlaylistManager.action.LOAD",
                null, this, Radio86322_PlaylistManager.class);
        String playlistFile = "Radio86322_playlist.json";

        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", playlistFile);
        // Max age in milliseconds, such as 86,400,000 for one day or 0.
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }


    /**
     * Asks the playlist manager service to save the playlist
     */
    final void savePlaylist() {
        // The file name has to match the one used for loading and expanding.
        Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86322.PlaylistManager.action.SAVE",
                null, this, Radio86322_PlaylistManager.class);

        String playlistFile = "Radio86322_playlist.json";
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", playlistFile);

        // The playlist is handed over through a static member
        Radio86322_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }


    /**
     * Asks the playlist manager service to expand the playlist
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86322.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Radio86322_PlaylistManager.class);
        // The list is built without tracks, only with path and modes; the manager gets the
        // resource array ids to fill it.
        Playlist currentPlaylist = new PlaylistBuilder(this).
                setPath("Radio86322/radio_playlist_438468_331365_86322").
                setExpandMode(ExpandMode.AUTOMATIC).
                setPlaylistMode(getPlaylistMode()).
                setRepeatMode(RepeatMode.OFF).
                setOwner(getClass().getName()).build();
        if (currentPlaylist != null) {
            Radio86322_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio86322_track_files);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio86322_track_titles);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio86322_track_descriptions);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio86322_track_types);
            String playlistFile = "Radio86322_playlist.json";
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", playlistFile);
            // The manager is asked to save the expanded list itself.
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until an expanded result or an expanding error arrives.
            showRefreshProgress();
        } else {
            // A null list shows a toast and refreshes the view with the current list instead.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView list = getListView();
            refreshList(list);
        }
    }
    /**
     * Get the playlist mode
     *
     * @return the playlist mode of the playlist or the service, or SEQUENTIAL if neither exists
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode ret = null;

        if (ret == null) {
            // The activity's list wins over the service's, and SEQUENTIAL is used only when
            // neither exists.
            if (playlist != null) {
                ret = playlist.getPlaylistMode();
            } else if (audioService != null) {
                ret = audioService.getPlaylistMode();
            } else {
                ret = PlaylistMode.SEQUENTIAL;
            }
        }

        return ret;
    }

    /**
     * Saves the list position and playlist state in the preferences
     */
    private void saveListPosition() {
        ListView listView = getListView();
        // Index of the first visible row and its pixel offset, so row 5 scrolled 12 px up gives
        // listIndex 5 and listTop -12.
        int listIndex = listView.getFirstVisiblePosition();
        View firstRow = listView.getChildAt(0);
        int listTop = (firstRow == null ? 0 : firstRow.getTop());
        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState",
                            playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrack());
                }
                // commit writes synchronously, so the values are in place before the screen is
                // left.
                editor.commit();
            }
        }
    }


    final boolean isPlayingThisPlaylist() {
        // False while unbound or without a list, true only when both hold the same list.
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Returns whether a cached file exists for the uri
     */
    boolean isCached(String uri) {
        // Checks the cache path on disk only when the cache service is bound and the URI is
        // non-empty.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCachePath(uri)).exists();
    }

    /**
     * Sets the repeat mode and shows a toast with the message
     *
     * @param repeatMode The repeat mode identifier
     * @param message    The message or null for no message
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            // The mode is applied to service and list, then stored under REPEAT_MODE, the key
            // onClick reads to cycle.
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences sharedPref = getSharedPreferences(
                "com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setPlaylistMode(PlaylistMode mode, String message) {
        // Both the shown list and the service's list get the mode, which is stored under
        // PLAYLIST_MODE; getPlaylistMode reads the lists, not this key.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist audioPlaylist;
        audioPlaylist = (audioService == null ? null :
                audioService.getPlaylist());
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
        }
        SharedPreferences sharedPref = getSharedPreferences(
                "com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The toast is created once with empty text and only its text changes afterwards.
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
     * Asks the set ringtone service to use the item at the position
     *
     * @param pos  position of the item in the playlist
     * @param type the ringtone type
     */
    private void setAsRingtone(int pos, int type) {
        // The checks run in order: mounted external storage, a list, a valid index, not a live
        // stream, and a phone radio for ringtones; each failure shows its own toast.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem;
                if (playlist.isValidIndex(pos)) {
                    audioItem = playlist.getItem(pos);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the list folder and the type; its results
                        // come back to the set ringtone receiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM",
                                audioItem);
                        intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Builds the intent to share the current track or, if nothing is playing,
     * the current item of the playlist
     *
     * @return A new intent
     */
    private Intent buildShareIntent() {
        String taggedText = "";
        // The service's now-playing text is used unless it equals the no-track text; without a
        // track, the list's current item supplies the text.
        if (audioService != null && audioService.hasTrack()) {
            String title;
            AudioItem item;

            title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                taggedText = getString(R.string.listening_to, title);
            }

            item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (taggedText.length() > 0) {
                    taggedText += " ";
                }
                taggedText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentTrack() != -1) {
            taggedText = getListingText(playlist.getCurrentItem());
        }

        // An empty text falls back to the listening_to format with the action bar title.
        String shareText = taggedText.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle))
                : taggedText;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }


    /**
     * Changes the refresh to an indeterminate progress indicator
     */
    private void showRefreshProgress() {
        // Without a refresh item the request is remembered and applied by onCreateOptionsMenu.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }


    /**
     * Restores the refresh action bar menu item to the original
     */
    final void hideRefreshProgress() {
        // The refresh item gets its normal look back and any remembered request is dropped.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshSpinning = false;
    }


    /**
     * Hands the playlist to the audio service, keeping the current track
     * when the service already plays the same list
     */
    void syncPlaylistWithService(Playlist newPlaylist) {
        // Keeps the service's current track when it takes the new list; a service without a list
        // simply receives newPlaylist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service list matches the activity's playlist field, only the playback
                // state is copied before the hand-over.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // A different list in the service is left alone and newPlaylist is not
                        // handed over.
                        return;
                    }
                    int track = servicePlaylist.getCurrentTrack();
                    // The service's track index is kept only when its item still equals the
                    // service's current item; otherwise that item is searched in newPlaylist,
                    // first as an item, then by URI, giving -1 when absent.
                    if (track == -1 || !AudioItem.isSame(servicePlaylist.getItem(track),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            track = newPlaylist.indexOf(item);
                            if (track == -1) {
                                track = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            track = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's current track unchanged.
                    if (newPlaylist.isValidIndex(track)) {
                        newPlaylist.setCurrentTrack(track);
                    }
                }
                // The new list takes over the service's current playback state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }


    void playTrack(int pos) {
        if (playlist != null) {
            // The list's track is set first, so the list passed to the service already points at
            // the chosen row.
            playlist.setCurrentTrack(pos);
        }
        // The item comes from the list adapter at the same position, which has to be a valid row
        // there.
        AudioItem item = (AudioItem) getListAdapter().getItem(pos);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);

            audioService.updatePlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    Radio86322.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", pos);
            startService(intent);
            // The title view is dropped so updatePlaybackUi reloads the title from the service.
            trackTitleView = null;
            // When not yet connected, the play intent is also bound and binding is set so onStart
            // does not bind again; otherwise the controls update at once.
            if (!connected) {
                binding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }


    final void updatePlaybackUi() {
        // Nothing is drawn unless the service is bound and plays this list.
        if (audioService == null || !isPlayingThisPlaylist()) {
            // Not playing this playlist
            return;
        }

        // Refresh play state
        if (audioService.hasTrack()) {
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int p = audioService.getPosition();
            // A position of -1 means unknown and shows as 0:00.
            if (p != -1) {
                String dur = TimeFormatter.format(p);
                setTimeText(dur);
            } else {
                setTimeText("0:00");
            }

            if (audioService.isPlaying()) {
                if (currentTimeView != null) {
                    // The progress runnable is posted one second ahead only while playing.
                    currentTimeView.postDelayed(progressRunnable, 1000);
                }
            }
        } else {
            setTimeText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());


    }


    /**
     * Shows or hides the play and pause buttons
     *
     * @param isPlaying true if audio is playing and the pause button
     *                  should be shown, or false if not and play
     *                  button should be shown
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // Pause shows only when playing and the service plays this list; otherwise play shows.
        isPlaying = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Stops the blinking of the time and makes it visible
     */
    void stopTimeBlink() {
        // The time is made visible again in case blinking left it hidden.
        if (progressTicker != null && currentTimeView != null) {
            progressTicker.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Starts the blinking of the time
     */
    void startTimeBlink() {
        if (progressTicker != null) {
            progressTicker.startBlinking();
        }
    }


    /**
     * Resets the seek bar and the time text
     */
    void resetSeekBar() {
        // The seek bar is looked up again when onStop cleared it.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }


    /**
     * Sets the time text
     */
    void setTimeText(String time) {
        // Update the time
        if (currentTimeView == null) {
            // The time view is found once and then reused.
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Last title set, read by the stop checks in the receivers and saved in the bundle.
     */
    String statusText;
    void setTrackTitle(String title) {
        // statusText is set even when the title view is missing, so the saved state keeps the
        // text.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private String ringtoneTypeName(int type) {
        String typeName;

        // Only the three RingtoneManager types give a name; any other value throws
        // IllegalArgumentException.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }

}
