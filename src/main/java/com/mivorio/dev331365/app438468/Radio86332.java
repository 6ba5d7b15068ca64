/*
 * Shows a radio playlist in a list screen with play, pause and stop controls and drives playback
 * through a bound AudioService. The playlist comes straight from array resources or, when those
 * resources mark it expandable, is loaded, expanded and saved by the Radio86332_PlaylistManager
 * service, whose broadcasts return to a receiver that installs the result. onStart binds the
 * service and registers the playback, ringtone and playlist receivers; onStop undoes this. Shuffle
 * and repeat persist in shared preferences, list scroll in the activity's own preferences, and
 * track details load in background tasks behind a progress dialog.
 */
package com.mivorio.dev331365.app438468;

import android.app.Activity;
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

public class Radio86332 extends SherlockListActivity  implements android.view.View.OnClickListener {

    /**
     * Created while the activity is constructed, so it posts to that thread; onPrepareDialog uses
     * it to deliver track-info fallbacks and errors after the current dialog callback returns.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Vertical scroll of the track info dialog, captured from its scroll view in
     * onSaveInstanceState and read back from the bundle in onCreate.
     */
    int trackInfoScrollY;

    private static boolean sInitialized = true;
    /**
     * Shared by all instances; supplies the action bar's button_grid drawable in onCreate.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /*

        Feature Flags - parameters that turn features on and off

     */
    private boolean ringtoneEnabled = false;
    /**
     * Together with ringtoneEnabled and alarmEnabled, decides which sound entries
     * onCreateContextMenu adds; onContextItemSelected checks the same flag again before acting.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Controls the per-track share entry of the context menu, while showShareAction controls the
     * share item of the options menu.
     */
    private boolean shareEnabled = true;
    private boolean showShareAction = false;

    /**
     * Name given to the playlists built in onCreate and expandPlaylist.
     */
    private static final String PLAYLIST_NAME = "Radio86332/radio_playlist_438468_331365_86332";
    /**
     * Shared preferences file holding the shuffle and repeat choices; the list scroll position
     * lives instead in getPreferences, the activity's private file.
     */
    private static final String AUDIO_PREFERENCES = "com.mivorio.dev331365.app438468.AudioActivity";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    /**
     * ARGB colour of the frosting overlay: alpha 0x7F is about half opacity over grey 0x333333.
     */
    private static final int FROSTED_GLASS_BACKGROUND_COLOR = 0x7F333333;
    /**
     * Context menu items with this id bypass the track actions and go straight to the superclass.
     */
    private static final int BAD_ITEM_ID = -1;

    /**
     * Added to adapter row positions to get playlist indexes in list clicks and context menu
     * handling.
     */
    private int listOffset;

    /**
     * Whether the track resources describe an expandable playlist; chooses between loading through
     * the manager and building directly, and is kept in the instance state so a recreated activity
     * does not recompute it while the manager is busy.
     */
    private boolean playlistExpandable;

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop, so none is registered twice.
     */
    private Radio86332$AudioServiceReceiver audioServiceReceiver;
    private Radio86332$SetRingtoneReceiver ringtoneReceiver;
    private Radio86332$PlaylistManagerReceiver playlistReceiver;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; the playback
     * receiver compares it with the no_track string and it is saved in the instance state.
     */
    String statusText;
    /**
     * When set, the next updateList may start track 0 on an idle service; onCreate clears it and
     * so does that check.
     */
    boolean pendingSync;
    private static final String saveStatusText = "StatusText";
    private static final String storePlaylistExpandable = "PlaylistIsExpandable";
    private static final String startProgressWhenActionReady = "StartProgressWhenActionReady";
    private static final String needRefreshActionKey = "NeedRefreshAction";
    /**
     * Remembers that the refresh spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu replays the request and hideRefreshProgress clears it.
     */
    private boolean refreshPending;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Refresh item from the last options menu, or null when the menu dropped it.
     */
    private MenuItem refreshMenuItem;

    private static final String saveGettingTrackInfo = "GettingTrackInfo";
    private static final String saveShowingTrackInfo = "ShowingTrackInfo";
    private static final String trackInfoScrollPositionKey = "TrackInfoScrollY";

    /**
     * Content of the track info dialog, inflated in onCreateDialog and filled in each time by
     * onPrepareDialog.
     */
    private View trackInfoView;

    /**
     * Theme id, -1 until onCreate resolves it; passed to the action bar styling and title helpers.
     */
    int activity = -1;

    @Override
    public void onBackPressed() {
        // The tracker is told of the back press before the default handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig = false;

    /**
     * List view state taken in onSaveInstanceState, read from the bundle in onRestoreInstanceState
     * and applied once in onResume.
     */
    private Parcelable listState;
    private static final String listStateKey = "listState";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        View controlsView = null;
        TextView titleText = null;
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID makes the inflated root keep the id it has in the radio controls layout
            // instead of taking one from the stub.
            controlsStub.setInflatedId(ViewStub.NO_ID);
            controlsView = controlsStub.inflate();
            if (controlsView != null) {
                titleText = (TextView)controlsView.findViewById(R.id.track_title);
                if (titleText != null) {
                    try {
                        // A colour string the parser rejects leaves the layout's own text colour
                        // in place.
                        titleText.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (java.lang.IllegalArgumentException e) {
                    }
                }
            } else {
                // Hide the stub when inflation yields no view.
                controlsStub.setVisibility(View.GONE);
            }            
        }

        // The button fields start null, so each is looked up once and routed to onClick, which
        // dispatches on the view id.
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

        // Resolved only on the first creation of this instance; the id then styles the action bar
        // and supplies its title for share text.
        if (activity == -1) {
            activity = ActionBarHelper.getThemeId(this);
        }

        ActionBar barView = getSupportActionBar();
        if (barView != null) {
            ActionBarHelper.configure(barView, false, themeHelper.getDrawable(this, "button_grid"));
            ActionBarHelper.applyStyle(this, barView, activity);
        }

        ListView listView = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            // The background is loaded scaled to the view; onDestroy clears it again.
            ImageLoader.loadScaledImage(backgroundImage, getResources(), R.drawable.radio86332_background_image);
        }

        View backgroundFrosting = (View)findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(FROSTED_GLASS_BACKGROUND_COLOR);
        }

        // Set when the bundle holds a track whose info was being fetched, which changes the max
        // age of the playlist load below.
        boolean getTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(saveShowingTrackInfo);
            // Restores the track info dialog's content and the screen title written by
            // onSaveInstanceState.
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable(saveGettingTrackInfo);
            if (null != trackInfoItem) {
                getTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(trackInfoTitleKey);
            trackInfoAlbum = savedInstanceState.getString(trackInfoAlbumKey);
            trackInfoArtist = savedInstanceState.getString(trackInfoArtistKey);
            trackInfoYear = savedInstanceState.getString(trackInfoYearKey);
            trackInfoShoutcast = savedInstanceState.getString(trackInfoShoutcastKey);
            trackInfoDescription = savedInstanceState.getString(trackInfoDescriptionKey);
            trackInfoScrollY = savedInstanceState.getInt(trackInfoScrollPositionKey, 0);
            statusText = savedInstanceState.getString(saveStatusText);

            // A restored title is pushed to the view straight away; null means none was saved.
            if (null != statusText) {
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState.getBoolean(startProgressWhenActionReady);
            needRefreshAction = savedInstanceState.getBoolean(needRefreshActionKey);
            
            playlistExpandable = savedInstanceState.getBoolean(storePlaylistExpandable);
        }

        pendingSync = false;
        // A load starts only while the manager is idle; otherwise the activity waits for the
        // manager's broadcast and only restores the spinner.
        if (!Radio86332_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio86332_track_types,
                                                 R.array.Radio86332_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The max age is 0 when a track info dialog is being restored and 86400000 ms,
                // that is 24 hours, otherwise.
                loadPlaylist(showingTrackInfo || getTrackInfo ? 0 : 86400000);
            } else {
                // Not expandable: the playlist comes straight from the resource arrays with the
                // stored shuffle mode and repeat off, and is shown at once.
                playlist = new PlaylistBuilder(this)
                    .setName(PLAYLIST_NAME)
                    .setTracks(this, R.array.Radio86332_track_files,
                             R.array.Radio86332_track_titles,
                             R.array.Radio86332_track_descriptions,
                             R.array.Radio86332_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();

                updateList(listView);
            }
        } else {
            // The manager is busy: a fresh start recomputes the flags, while a recreated activity
            // keeps the values read from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio86332_track_types,
                                                     R.array.Radio86332_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion in progress gets its spinner back; the expansion broadcast hides it.
            if (Radio86332_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Hardware volume keys adjust the music stream while this screen is showing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        AppSetup.init(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // Rotation of the default display at creation time.
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds share text for one item: the title, then whichever of artist, album and year are
     * non-empty in parentheses joined by commas, then the URI when the item asks to share it; with
     * no title the URI alone is used. For example title Jazz, artist Trio, no album and year 1999
     * give Jazz (Trio, 1999). The result is always wrapped in the listening_to string, also for a
     * null item.
     */
    private String buildTrackLabel(AudioItem audioItem) {
        String label = "";
        if (audioItem != null) {
            label = audioItem.getTitle();
            if ((label != null) && (label.length() > 0)) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();

                boolean showArtist = (artist != null) && (artist.length() > 0);
                boolean showAlbum = (album != null) && (album.length() > 0);
                boolean showYear = (year != null) && (year.length() > 0);

                if (showArtist || showAlbum || showYear) {
                    label += " (";
                    if (showArtist) {
                        label += artist;
                        if (showAlbum) {
                            label += ", " + album;
                        }
                        if (showYear) {
                            label += ", " + year;
                        }
                    } else if (showAlbum) {
                        label += album;
                        if (showYear) {
                            label += ", " + year;
                        }
                    } else if (showYear) {
                        label += year;
                    }
                    label += ")";
                }
                // The URI is added after a space, and only in the titled case.
                if (audioItem.shouldShareUri()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += audioItem.getUri();
                }
            } else {
                // Without a title the URI stands alone, and a null or empty URI gives empty text.
                label = audioItem.getUri();
                if ((label == null) || (label.length() <= 0)) {
                    label = "";
                } else {
                    label = audioItem.getUri();
                }
            }
        }
        label = getString(R.string.listening_to, label);

        return label;
    }

    /**
     * Checks run in order: mounted external storage, a playlist, a valid index and item, not a
     * live stream, and phone hardware when a ringtone is wanted; the first failure shows a long
     * toast. When all pass, the item, the playlist folder and the type go to SetRingtoneService,
     * whose result broadcasts reach the ringtone receiver. type must be one of the three
     * RingtoneManager types, because the failure toasts call getRingtoneTypeName, which throws for
     * others.
     */
    private void setRingtone(int itemIndex, int type) {
        Intent setRingtoneIntent;
        AudioItem audioItem = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                if (playlist.isValidIndex(itemIndex)) {
                    audioItem = playlist.getItem(itemIndex);
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", audioItem);
                        setRingtoneIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtoneIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Playlist index of the pressed row; the menu item ids below carry the raw row position
        // instead, and onContextItemSelected adds listOffset again.
        int position = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info is offered only when the item exists; otherwise the header falls back
                // to a generic title.
                menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs both the flag and phone hardware.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(GROUP_SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on the menu group id. Every group this method knows counts as handled, even when
     * its feature flag is off and nothing happens; unknown groups return the superclass result
     * directly.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        int position;

        boolean handled = false;

        if (itemId != BAD_ITEM_ID) {
            // Item ids hold row positions, so listOffset turns them back into playlist indexes.
            position = listOffset + itemId;
            switch (item.getGroupId()) {
                case Radio86332.GROUP_RINGTONE: {
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case Radio86332.GROUP_NOTIFICATION_SOUND: {
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case Radio86332.GROUP_ALARM_SOUND: {
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case Radio86332.GROUP_SHARE_TRACK: {
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            // The selected item's label becomes the text of a plain-text send
                            // intent; an unresolved item or a missing playlist shows an error
                            // toast instead.
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String listeningTo = buildTrackLabel(audioItem);
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, activity));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case Radio86332.GROUP_TRACK_INFO: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // The item is stored before the progress dialog opens, because
                            // onPrepareDialog reads trackInfoItem to choose and start the loader.
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                case 11: { // download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Live streams and items that cannot be cached are skipped.
                        if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            // With the cache service connected the download starts directly;
                            // otherwise a DOWNLOAD intent carries the URI and the autoplay flag to
                            // AudioCacheService.
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD",
                                                           null,
                                                           getApplicationContext(),
                                                           AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 12: { // download only
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                // Same as download and play, with autoplay off.
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD",
                                                           null,
                                                           getApplicationContext(),
                                                           AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13: { // cancel download
                    // Cancelling needs the connected cache service; there is no intent fallback
                    // here.
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                // Both ids start the track through playTrack.
                case 14:
                case 15: { // play now
                    playTrack(position);
                    break;
                }
                case 16: { // pause
                    // Acts only when the service plays this playlist and the row is its current
                    // track; auto-resume is switched off before the pause action is sent.
                    if ((audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(),
                                                   null,
                                                   this,
                                                   audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case 17: { // stop
                    // Same conditions as pause, sending the stop action instead.
                    if ((audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(),
                                                   null,
                                                   this,
                                                   audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case 18: { // stop and reset cache progress
                    // Current track of this playlist: refresh, stop auto-resume, release the
                    // player and, if the cache service is connected, reset the item's cached
                    // progress to 0. Any other track: only reset progress, and only with the cache
                    // service. Rows redraw whenever either branch ran.
                    if ((audioService != null) && (playlist != null)) {
                        boolean needUpdate;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemKey(position), 0);
                            }
                            needUpdate = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemKey(position), 0);
                            needUpdate = true;
                        } else {
                            needUpdate = false;
                        }
                        if (needUpdate) {
                            BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: { // delete from cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Deletes through the connected cache service, or sends a DELETE
                            // intent with the URI otherwise.
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DELETE",
                                                           null,
                                                           getApplicationContext(),
                                                           AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                    // Unknown groups skip the handled flag and return the superclass result.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * File name the manager loads and saves this playlist under; sent with the load, expand and
     * save requests.
     */
    private static final String PLAYLIST_FILENAME = "Radio86332_playlist.json";
    /**
     * Asks the manager service to load the saved playlist file, passing the allowed age in
     * milliseconds. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
     * and the latter makes the receiver expand from resources.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86332.PlaylistManager.action.LOAD",
                                   null,
                                   this,
                                   Radio86332_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Activity preference keys for the list position and current track written by
     * savePlaybackState.
     */
    private static final String listIndexKey = "listIndex";
    private static final String listTopKey = "listTop";
    private static final String currentTrackKey = "currentTrack";

    /**
     * Installs the current playlist in the list: creates the adapter the first time and otherwise
     * swaps its playlist, then restores the scroll position saved by savePlaybackState, row 0 at
     * offset 0 when nothing was saved. A null list view does nothing.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,
                                                   playlist,
                                                   R.layout.audio_list_row_radio86332));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
            if (preferences != null) {
                int position = preferences.getInt(listIndexKey, 0);
                int top = preferences.getInt(listTopKey, 0);
                getListView().setSelectionFromTop(position, top);
            }
            // With a pending sync, track 0 starts when the idle service is in autoplay mode or
            // holds a different playlist; the flag is cleared once this check runs.
            if (pendingSync && (playlist != null) && (audioService != null)) {
                boolean trackIsPlaying = playlist.matches(audioService.getPlaylist());
                if ((audioService.isAutoPlay() && audioService.isIdle()) || (audioService.isIdle() && !trackIsPlaying)) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, which may be another
     * object, then stores its name so getPlaylistMode returns it later. The toast appears only for
     * a non-empty message, so the options menu paths that pass null change the mode silently.
     */
    private void setPlaylistMode(PlaylistMode mode, String userMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist playing = null;
        if (audioService != null) {
            playing = audioService.getPlaylist();
        }
        if (playing != null) {
            playing.setPlaylistMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                editor.commit();
            }
        }
        if (userMessage != null && userMessage.length() > 0) {
            showToast(userMessage);
        }
    }

    /**
     * Same pattern as setPlaylistMode, but the service takes the mode through its own
     * setRepeatMode; the stored name is where the repeat indicator in onClick starts its cycle.
     */
    private void setRepeatMode(RepeatMode mode, String userMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }
        if (userMessage != null && userMessage.length() > 0) {
            showToast(userMessage);
        }
    }

    private Toast toast = null;
    /**
     * A single Toast is reused, so quick repeated taps replace the text on screen instead of
     * queueing one toast each.
     */
    private void showToast(String message) {
        if (message != null && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Play and pause are shown alternately; a playing state counts only while the service plays
     * this playlist, so playback of another playlist still shows the play button.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a downloaded file for the given uri.
    boolean isCached(String uri) {
        // The checks short-circuit, so no file is touched when the service is missing or the uri
        // is null or empty.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCachedFilePath(uri)).exists();
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service holds a playlist other than the activity's current one and it
                // does not match the new one either, the service is left unchanged.
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if it still points at the item being played;
                    // otherwise that item is searched in the new list, first as an item and then
                    // by URI. For example index 3, whose item now sits at 5 in the new list,
                    // becomes 5.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if ((currentIndex == -1) ||
                        !AudioItem.isSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The playback state is copied whenever the service already had a playlist.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            // A service with no playlist simply receives the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Time text used when the position is unknown or there is no current track.
     */
    private static final String PLAYING_TEST_STRING = "0:00";
    TextView timeCurrentView;

    /**
     * Playlist shown in the list; the playlist receiver replaces it after a load or expansion.
     */
    Playlist playlist;

    /**
     * Makes position the current index, hands the whole playlist to the service and sends the play
     * action with that index. The item is read from the list adapter, so an adapter must already
     * be set. Clearing trackTitleView makes setTrackTitle look the view up again and lets
     * updatePlaybackUi set the title; an unbound service is bound with the same intent, a bound
     * one refreshes the UI at once.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(),
                                           null,
                                           this,
                                           audioService.getClass());
                intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", position);
                startService(intent);
                trackTitleView = null;
                if (!serviceBound) {
                    bindingInProgress = true;
                    bindService(intent,
                                audioServiceConnection,
                                BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Looks the view up on first use; a layout without it makes this a no-op.
     */
    void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String typeName = null;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                typeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                typeName = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }

        return typeName;
    }

    private TextView trackTitleView;
    private ImageView backgroundImage;

    /**
     * statusText is updated first, so the title reaches the instance state even when the view is
     * absent. onStop and playTrack clear the view reference, and it is found again here.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Publishes a new playlist with no tracks as the manager's current playlist, then sends the
     * EXPAND action with the resource array ids and file name, asking for a save afterwards, and
     * shows the spinner. The PLAYLIST_EXPANDED handler reads the manager's current playlist back.
     * If the builder returns null, an error toast appears and the list is refreshed with the
     * existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86332.PlaylistManager.action.EXPAND",
                                   null,
                                   getApplicationContext(),
                                   Radio86332_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                    .setName(PLAYLIST_NAME)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
        if (newPlaylist != null) {
            Radio86332_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86332_track_files);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86332_track_titles);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86332_track_descriptions);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86332_track_types);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Order of precedence: stored preference, then the local playlist's mode, then the service's,
     * then SEQUENTIAL. A stored name outside PlaylistMode makes valueOf throw.
     */
    final PlaylistMode getPlaylistMode() {
        String storedMode = getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE).getString(PLAYLIST_MODE_KEY, null);
        PlaylistMode mode = storedMode != null ? PlaylistMode.valueOf(storedMode) : null;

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
     * Records the first visible row and the pixel offset of its top so updateList can restore the
     * scroll with setSelectionFromTop; a list where row 7 sits 40 px above the top saves 7 and
     * -40. With a playlist, its playback state and current index are stored too.
     */
    private void savePlaybackState() {
        int initialListIndex = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int initialListTop = 0;
        if (firstView != null) {
            initialListTop = firstView.getTop();
        }

        SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(listIndexKey, initialListIndex);
                editor.putInt(listTopKey, initialListTop);
                if (playlist != null) {
                    editor.putString(playerStateKey, playlist.getPlaybackState().name());
                    editor.putInt(currentTrackKey, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False whenever the service or the playlist is missing; otherwise true when the playlist
     * matches the service's one.
     */
    final boolean isPlayingThisPlaylist() {
        boolean thisPlaylist = false;
        if (audioService != null && playlist != null) {
            thisPlaylist = playlist.matches(audioService.getPlaylist());
        }

        return thisPlaylist;
    }

    /**
     * A missing telephony manager is treated as a phone; only PHONE_TYPE_NONE counts as no phone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasTelephony = (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return hasTelephony;
    }

    /**
     * With a current track in the service, the text is the now-playing title unless it is empty or
     * the no_track string, plus the URI when the item asks to share it. Without one, the local
     * playlist's current item is labelled by buildTrackLabel. An empty result falls back to the
     * activity title wrapped in listening_to.
     */
    private Intent createShareIntent() {
        String listeningTo = "";

        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if ((audioItem != null) && audioItem.shouldShareUri()) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }
                listeningTo += audioItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem audioItem = playlist.getCurrentItem();
            listeningTo = buildTrackLabel(audioItem);
        }

        if (listeningTo.length() == 0) {
            listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, activity));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);

        return shareIntent;
    }

    /**
     * If the menu item does not exist yet, the request is kept in refreshPending for
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Clears the pending request even when there is no menu item.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Delay before the position updater runs again while the service plays.
     */
    private static final long POSITION_UPDATE_INTERVAL_MILLISECONDS = 1000L;
    /**
     * Blinks the time view while paused; the two receivers start and stop it.
     */
    ProgressTicker positionTicker = new ProgressTicker(new IndicatorBlinkTask(this));

    Runnable timeUpdater = new ProgressUpdateTask(this);

    /**
     * Acts only while the service plays this playlist. The title is set only if the title view has
     * not been looked up yet; the time shows the service position, or 0:00 when it is -1 or there
     * is no track; while playing, the position updater is scheduled one second later on the time
     * view. The buttons follow the service's playing flag.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    setTimeText(PLAYING_TEST_STRING);
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(timeUpdater, POSITION_UPDATE_INTERVAL_MILLISECONDS);
                    }
                }
            } else {
                setTimeText(PLAYING_TEST_STRING);
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The SAVE intent carries only the file name, so the playlist itself is handed over through
     * the manager's static current playlist first.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86332.PlaylistManager.action.SAVE",
                                   null,
                                   this,
                                   Radio86332_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio86332_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Dispatches on the clicked view's id; a null view or an id without a branch is ignored.
     */
    @Override
    public void onClick(View view) {
        int viewId;
        if (view != null) {
            viewId = view.getId();
            if (viewId == R.id.play) {
                // Play hands the playlist to the service and starts from the playlist's current
                // index, or 0 without a playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(),
                                               null,
                                               this,
                                               audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                                               null,
                                               this,
                                               audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                                               null,
                                               this,
                                               audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When the service plays this playlist the command goes to it, and that condition
                // also means audioService is set; otherwise only the local cursor moves and the
                // rows redraw to show the new current track.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                                               null,
                                               this,
                                               audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                                               null,
                                               this,
                                               audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL switches
                // back to SEQUENTIAL.
                PlaylistMode shuffleMode = getPlaylistMode();
                if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
                // stored value, or OFF when none is stored.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE)
                        .getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
                switch (repeatMode) {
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
                        // do nothing
                        break;
                    }
                }
            }
        }
    }

    /**
     * Both flags guard against binding twice; onStop unbinds when either is set and clears both.
     */
    private boolean bindingInProgress = false;
    boolean serviceBound = false;
    /**
     * Refreshed from the podcast preferences in onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Null until the service connection sets it and again after onDestroy.
     */
    AudioService audioService;
    AudioCacheService cacheService;

    boolean active = false;
    boolean showingTrackInfo;
    AudioItem trackInfoItem;
    boolean cantCache;
    boolean cacheServiceBound;

    /**
     * Cancels any running track info task and drops the service, the pending track info item and
     * the background drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService temp = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Maps the row to a playlist index and plays it; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackPosition = listOffset + position;
        if (trackPosition >= 0) {
            playTrack(trackPosition);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle items change the mode silently and leave handled false, so they still pass on to
     * ActionBarHelper and the superclass. Repeat items do nothing without a playlist. Refresh
     * saves the scroll position before expanding again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        boolean handled = false;

        switch (id) {
            case R.id.share: {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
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
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.refresh: {
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            }
            // Shows the no_current_track toast whether or not there is a playlist.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService tempAudioService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                                               null,
                                               this,
                                               audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, menuItem);
            if (!handled) {
                handled = super.onOptionsItemSelected(menuItem);
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();
        // The scroll position and playback state are written on every pause, ready for updateList.
        savePlaybackState();

        retainingConfig = false;
    }

    private int displayRotation = -1;
    private String playerStateKey = "playerState";

    /**
     * Id 0 comes from DialogFactory; the track info dialog inflates trackInfoView and uses
     * listener classes bound to this activity; the progress dialog is indeterminate and has its
     * own cancel listener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new PlayerFlagClickListenerAlt(this))
                        .setOnCancelListener(new PlayerFlagCancelListenerAlt(this))
                        .create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new MetadataCancelListenerAlt(this));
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
     * The share item stays only when showShareAction is set, its action provider given a history
     * file name and the current share intent through its a methods. The refresh item stays only
     * when needRefreshAction is set, and a spinner requested earlier is shown on it now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.a("share_history.xml");
                actionProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fills the track info dialog: the title falls back to track_has_no_title, and each of artist,
     * album, year, shoutcast and description shows its heading, line and text only when its value
     * is non-empty. Each showing of the getting-info dialog starts a new loader task for
     * trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        ScrollView scrollView;
        TextView textView;
        View title;
        View line;

        if (DIALOG_TRACK_INFO == id) {
            if (showingTrackInfo && (trackInfoView != null)) {
                textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                title = (View)trackInfoView.findViewById(R.id.artist_heading);
                line = (View)trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (title != null) {
                        title.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                title = (View)trackInfoView.findViewById(R.id.album_heading);
                line = (View)trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (title != null) {
                        title.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                title = (View)trackInfoView.findViewById(R.id.year_heading);
                line = (View)trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (title != null) {
                        title.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                title = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
                line = (View)trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (title != null) {
                        title.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                title = (View)trackInfoView.findViewById(R.id.description_heading);
                line = (View)trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (title != null) {
                        title.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Restoring the saved scroll is posted so it runs after the dialog has
                        // laid out its text.
                        scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionTaskAlt(this, scrollView));
                        }
                    }
                } else {
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (DIALOG_GETTING_TRACK_INFO == id) {
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                // Live streams fetch remote metadata from the URI; assets open a file descriptor
                // inside the playlist folder, so folder music and uri a.mp3 open music/a.mp3;
                // other items load from the URI. trackInfoTask holds the task so onDestroy can
                // cancel it.
                if (audioItem.getType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    MetadataResultHandler metadataHandler = new MetadataResultHandler(this, audioItem);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(metadataHandler);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(audioItem.getUri());
                } else {
                    trackInfoItem = audioItem;
                    TrackInfoResultHandler resultHandler = new TrackInfoResultHandler(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetLoadTask assetLoadTask = new AssetLoadTask(resultHandler);
                        trackInfoTask = assetLoadTask;
                        try {
                            String fileName = audioItem.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            assetLoadTask.execute(getAssets().openFd(fileName));
                        } catch (IOException ex) {
                            // An asset that cannot be opened clears the pending task and item and
                            // posts ApplyTrackInfoTask for the item instead.
                            ex.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new ApplyTrackInfoTask(this, audioItem));
                            }
                        }
                    } else {
                        StreamLoadTask streamLoadTask = new StreamLoadTask(resultHandler);
                        trackInfoTask = streamLoadTask;
                        streamLoadTask.execute(audioItem.getUri());
                    }
                }
            } else if (mainHandler != null) {
                // No item to look up: an error notifier is posted to the main handler.
                mainHandler.post(new TrackInfoErrorNotifier(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react: a stored EXPANDED status expands again, SAVED reloads a
     * copy up to 86400000 ms, 24 hours, old, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio86332_PlaylistManager.readStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(listStateKey);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved list state is applied once and then cleared, so later resumes keep the current
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Details shown in the track info dialog; saved and restored with the instance state so the
     * dialog can be filled again after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Running track info loader, cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    private static final String trackInfoTitleKey = "TrackInfoTitle";
    private static final String trackInfoArtistKey = "TrackInfoArtist";
    private static final String trackInfoAlbumKey = "TrackInfoAlbum";
    private static final String trackInfoYearKey = "TrackInfoYear";
    private static final String trackInfoShoutcastKey = "TrackInfoShoutcast";
    private static final String trackInfoDescriptionKey = "TrackInfoDescription";

    /**
     * The list state is also kept in listState. trackInfoItem is saved only while set, and
     * onCreate treats its presence as a fetch in progress. The dialog scroll is read only while
     * the dialog is showing; otherwise no scroll value is written.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(listStateKey, listState);
        View scrollView;
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable(saveGettingTrackInfo, trackInfoItem);
        }
        savedInstanceState.putBoolean(saveShowingTrackInfo, showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            scrollView = (View)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(trackInfoScrollPositionKey, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(trackInfoTitleKey, trackInfoTitle);
        savedInstanceState.putString(trackInfoAlbumKey, trackInfoAlbum);
        savedInstanceState.putString(trackInfoArtistKey, trackInfoArtist);
        savedInstanceState.putString(trackInfoYearKey, trackInfoYear);
        savedInstanceState.putString(trackInfoShoutcastKey, trackInfoShoutcast);
        savedInstanceState.putString(trackInfoDescriptionKey, trackInfoDescription);

        savedInstanceState.putBoolean(startProgressWhenActionReady, refreshPending);
        savedInstanceState.putBoolean(needRefreshActionKey, needRefreshAction);
        savedInstanceState.putBoolean(storePlaylistExpandable, playlistExpandable);
        savedInstanceState.putString(saveStatusText, statusText);
    }

    /**
     * Binds the audio service with the START action unless a binding exists or is pending,
     * registers the three receivers with the actions each handles, then refreshes the playback UI,
     * which does nothing while audioService is null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), activity);

        playerType = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;
            Intent intent = new Intent("com.mivorio.dev331365.app438468.audio.action.START",
                                       null,
                                       this,
                                       AudioService.class);
            intent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
            bindService(intent,
                        audioServiceConnection,
                        BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio86332$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio86332$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev331365.app438468.Radio86332.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev331365.app438468.Radio86332.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev331365.app438468.Radio86332.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev331365.app438468.Radio86332.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev331365.app438468.Radio86332.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio86332$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * load task, unbinds and unregisters what onStart set up, and drops cached views so they are
     * looked up again. hideRefreshProgress also clears refreshPending, so no earlier spinner
     * request survives the stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Radio86332_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceBound || bindingInProgress) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingInProgress = false;
        }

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
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();
        
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService temp = audioService;

    }

    /**
     * Cleared in onStop; the playback receiver looks it up again only on a Stopped broadcast.
     */
    SeekBar seekBar;

    PendingTask trackInfoLoader;

    private static final int GROUP_TRACK_INFO = 6;

    /**
     * Dialog ids for showDialog, a separate space from the menu group ids, so sharing the values 2
     * and 3 with them causes no clash.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static final int GROUP_RINGTONE = 1;
    private static final int GROUP_NOTIFICATION_SOUND = 2;
    private static final int GROUP_ALARM_SOUND = 3;

    private static final int GROUP_SHARE_TRACK = 4;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTaskAlt2 loadTask;

    /**
     * Used by the bind calls in onStart and playTrack and by the unbind in onStop.
     */
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection4(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection10(this);

}
