/*
 * Activity that lists the tracks of a radio playlist and drives a bound AudioService for playback.
 * onCreate either builds the playlist straight from resource arrays or, for expandable playlists,
 * asks Radio86330_PlaylistManager to load a saved JSON copy. If no copy is loaded, the playlist is
 * expanded from resources instead, and the results come back as broadcasts to the receivers
 * registered in onStart and removed in onStop. The service is bound in onStart through
 * audioConnection and unbound in onStop. The activity pushes its playlist into the service before
 * play requests, and the receivers call back into package-private helpers such as setTrackTitle,
 * refreshPlaybackUi and updatePlayPauseButtons. List position, player state and shuffle and repeat
 * modes persist in shared preferences, while track-info dialog state survives recreation through
 * the instance-state bundle.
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
 * The activity is its own click listener. onCreate attaches it to the play, pause and stop
 * buttons, and onClick also handles the previous, next, shuffle and repeat ids.
 */
public class Radio86330 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Index used to style the action bar and to name this screen in share texts.
     */
    int layoutMode = -1;
    /**
     * The style helper for this activity.
     */
    private static ThemeHelper styler = new ThemeHelper();
    /**
     * The type of audio to play for this activity.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * Static, so one value is shared by every instance of this activity for the life of the
     * process.
     */
    private static boolean firstRunPending = true;

    /**
     * Created lazily by showToast and reused, so a new message replaces the text of the visible
     * toast instead of queueing another one.
     */
    private Toast toast = null;
    /**
     * Bound to the thread that constructs the activity; getTrackInfo posts its error and fallback
     * runnables through it.
     */
    private final Handler handler = new Handler();

    /**
     * Field to hold the playlist associated with this activity.
     */
    Playlist playlist;

    // Service related fields
    boolean serviceConnected;
    /**
     * Field to hold whether the audio service is currently bound.
     */
    boolean serviceBound = false;
    /**
     * Field to hold whether the audio service is currently binding.
     */
    private boolean serviceBindPending = false;
    /**
     * Field to hold the audio service.
     */
    AudioService audioService;
    /**
     * Field to hold the audio cache service.
     */
    AudioCacheService audioCacheService;

    /**
     * The display rotation read in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Flag to hold whether the activity is retaining non-configuration resources across restarts.
     */
    private boolean retainingConfig;

    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private CacheSyncTask4 playlistLoadTask;
    /**
     * Whether the audio file list is expandable.
     */
    private boolean playlistExpandable;

    /**
     * The audio service receiver.
     */
    private Radio86330$AudioServiceReceiver audioServiceReceiver;
    /**
     * The playlist manager service receiver.
     */
    private Radio86330$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The SetRingtone service receiver.
     */
    private Radio86330$SetRingtoneReceiver setRingtoneReceiver;

    // Status area UI
    /**
     * The text view showing the name of the track being played.
     */
    private TextView trackTitleView;
    /**
     * The text view showing the time of the track being played.
     */
    TextView timeCurrentView;
    /**
     * The seek bar showing the progress of the track being played.
     */
    SeekBar seekBar;
    /**
     * The last set status text.
     */
    String statusText;

    // Track info dialog fields
    /**
     * Task that is running getting information about the track item for this dialog.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Field to hold whether we are currently showing track info.
     */
    boolean showingTrackInfo;
    /**
     * The item we are currently gathering info for.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Track-info fields for the track info dialog. onPrepareDialog shows each non-empty one, and
     * onSaveInstanceState and onCreate carry them across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The view that will display the track info.
     */
    private View trackInfoView;
    PendingTask trackInfoLoader;
    /**
     * The scroll position of the track info scrollview.
     */
    int trackInfoScrollY;

    /**
     * A flag to indicate whether a list refresh is pending.
     */
    boolean needsListRefresh;

    /**
     * The current offset of the item list.
     */
    private int listOffset;
    /**
     * The saved list state, to restore in onResume().
     */
    private Parcelable savedListState;
    /**
     * The menu item for the "Refresh" menu item.
     */
    private MenuItem refreshMenuItem;

    /**
     * Flag for whether to start the throbber when the action is ready.
     */
    private boolean progressPending = false;
    /**
     * Flag for whether to create the "Refresh" menu item on the next call to onCreateOptionsMenu()
     */
    private boolean needRefreshAction;

    /**
     * The enabled state of the ringtone menu item on this activity.
     */
    private boolean ringtoneEnabled = false;
    /**
     * The enabled state of the notification sound menu item on this activity.
     */
    private boolean notificationEnabled = false;
    /**
     * The enabled state of the alarm sound menu item on this activity.
     */
    private boolean alarmEnabled = false;
    /**
     * The enabled state of the share context menu item on this activity.
     */
    private boolean shareEnabled = true;
    /**
     * The enabled state of the share options menu item on this activity.
     */
    private boolean shareMenuEnabled = false;

    /**
     * The background image on this activity.
     */
    private ImageView backgroundImage;

    /**
     * The progress ticker for this activity.
     */
    ProgressTicker controlsAnimator = new ProgressTicker(new BlinkRunnable7(this));
    /**
     * The runnable that updates the position for this activity.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable5(this);

    boolean trackInfoAvailable = false;

    /**
     * Button references are looked up lazily from the inflated controls. Play and pause swap
     * visibility, so only one of them shows at a time.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * The same connection object is used for every bindService call and for unbindService in
     * onStop, which needs the identical instance.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection3(this);

    /**
     * The audio cache service connection.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection9(this);

    /**
     * Dialog ids for showDialog. onCreateDialog builds the dialog for each id and onPrepareDialog
     * fills it.
     */
    private static final int DIALOG_PLEASE_WAIT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Fixed settings of this radio screen.
    static boolean hasSeekBar() {
        return false;
    }

    static boolean showsElapsedTime() {
        return true;
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    static boolean usesAudioCache() {
        return false;
    }

    static RepeatMode getDefaultRepeatMode() {
        // Applied to every playlist the playlist manager receiver installs.
        return RepeatMode.OFF;
    }

    /**
     * Builds the share text for one item. The title is used when present, otherwise the URI,
     * otherwise an empty string. A present title gets the non-empty artist, album and year
     * appended in that order inside one pair of parentheses, then the URI when the item asks for
     * it to be shared. For title "Song", artist "Band", no album and year "1999", the inner text
     * is "Song (Band, 1999)". The result is always wrapped in the listening_to format string, so a
     * null item still gives that string with an empty title.
     */
    private String formatTrackTitle(AudioItem item) {
        String trackTitle = "";
        if (item != null) {
            trackTitle = item.getTitle();
            // Items without a title fall back to their URI. Neither parentheses nor the shared URI
            // are added in this branch, so a URI is never repeated.
            if (trackTitle == null || trackTitle.length() <= 0) {
                trackTitle = item.getUri();
                if (trackTitle == null || trackTitle.length() <= 0) {
                    trackTitle = "";
                } else
                    trackTitle = item.getUri();
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Separators are added only between present parts: with just an album and a year
                // the suffix is "(album, year)", and with only a year it is "(year)".
                if (hasArtist || hasAlbum || hasYear) {
                    StringBuilder buf = new StringBuilder(trackTitle);
                    buf.append(" (");
                    if (hasArtist) {
                        buf.append(artist);
                        if (hasAlbum)
                            buf.append(", " + album);
                        if (hasYear)
                            buf.append(", " + year);
                    } else if (hasAlbum) {
                        buf.append(album);
                        if (hasYear)
                            buf.append(", " + year);
                    } else if (hasYear) {
                        buf.append(year);
                    }
                    buf.append(")");
                    trackTitle = buf.toString();
                }
                // The URI follows after one space. The title is non-empty in this branch, so the
                // space is always added.
                if (item.shouldShareUri()) {
                    StringBuilder buf = new StringBuilder(trackTitle);
                    if (trackTitle.length() > 0)
                        buf.append(" ");
                    buf.append(item.getUri());
                    trackTitle = buf.toString();
                }
            }
        }
        // getString substitutes the built text into the listening_to resource as its format
        // argument.
        return getString(R.string.listening_to, trackTitle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks run in order: external storage must be mounted, a playlist must exist, the index must
     * be valid and the item must not be a live stream. Each failure shows a long toast naming the
     * cause. The work is handed to SetRingtoneService with the item, the playlist's folder and the
     * ringtone type, and SetRingtoneReceiver, registered in onStart, listens for that service's
     * RINGTONE_SET and ERROR actions. ringtoneType must be one of the three RingtoneManager types,
     * since getRingtoneTypeName throws for any other value.
     */
    private void setAsRingtone(int itemIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // isValidIndex guards getItem, so an out-of-range index ends in the
                // could-not-get-item toast rather than an exception.
                AudioItem audioItem =
                        playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        String rtype = getRingtoneTypeName(ringtoneType);
                        String msg = getString(R.string.unable_to_set_live_stream, rtype);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds can be set on any device, but a ringtone
                        // only where the device has a phone radio.
                        if (hasPhoneRadio() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent itt = new Intent(this, SetRingtoneService.class);
                            itt.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", audioItem);
                            itt.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            itt.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(itt);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    int msgId = R.string.error_could_not_get_selected_item;
                    Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String rtype = getRingtoneTypeName(ringtoneType);
            String msg = getString(R.string.unable_to_set_no_external_storage, rtype);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Radio86330_PlaylistManager to load the playlist saved in Radio86330_playlist.json,
     * passing maxAgeMillis as the maximum-age extra. Callers pass one day (24 * 60 * 60 * 1000 =
     * 86,400,000 ms), or 0 when track-info state is being restored. PlaylistManagerReceiver
     * handles the outcome: PLAYLIST_LOADED installs the playlist and PLAYLIST_NOT_LOADED triggers
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent itt =
                new Intent("com.mivorio.dev331365.app438468.Radio86330.PlaylistManager.action.LOAD", null, this,
                        Radio86330_PlaylistManager.class);
        itt.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86330_playlist.json");
        itt.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(itt);
    }

    /**
     * Attaches the current playlist to the list. The first call creates a PlaylistAdapter with the
     * radio row layout; later calls hand the existing adapter the new playlist, so the adapter
     * object is kept. It then restores the scroll position savePlaybackState stored, and may start
     * playback. A null list does nothing.
     */
    void bindListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Radio86330.this, playlist,
                        R.layout.audio_list_row_radio86330));
            } else {
                // The only adapter this activity sets is a PlaylistAdapter, which this cast relies
                // on.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // set the list selection
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            // getPreferences is the activity's own private file, separate from the shared
            // AudioActivity preferences that hold the playlist and repeat modes. With nothing
            // saved, index 0 and offset 0 select the top of the list.
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // check if we need to start playback after the playlist was refreshed
            if (needsListRefresh && playlist != null && audioService != null) {
                // Requires needsListRefresh plus both the playlist and the service. The flag is
                // cleared afterwards, so playback starts at most once per refresh.
                boolean playlistsMatch = playlist.matches(audioService.getPlaylist());
                // With auto-play on, track 0 starts when the service is idle or when it holds a
                // playlist other than this one, that is isAutoPlay && (isIdle || !playlistsMatch).
                if ((audioService.isAutoPlay() && audioService.isIdle()) || (audioService.isAutoPlay() && !playlistsMatch))
                    playTrack(0);
                needsListRefresh = false;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and separately to the service's playlist, which
     * may be another object, so both shuffle the same way. The mode name is stored under
     * PLAYLIST_MODE in the shared AudioActivity preferences. The toast shows only for a non-empty
     * message, so menu actions pass null to stay silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
        if (playlist != null)
            playlist.setPlaylistMode(mode);
        Playlist sp = (audioService != null) ? audioService.getPlaylist() : null;
        if (sp != null)
            sp.setPlaylistMode(mode);

        // save the mode to preferences
        SharedPreferences settings =
                getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously before returning.
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

    /**
     * Sets repeat on the service and on the playlist, then stores the name under REPEAT_MODE. The
     * repeat indicator in onClick reads that stored value, not the playlist, to choose the next
     * mode.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.setRepeatMode(mode);

        // save the mode to preferences
        SharedPreferences settings =
                getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(Radio86330.this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when the service is playing this activity's playlist. While
        // another playlist plays, the play button stays visible here.
        boolean showPause = isPlaying && isPlayingThisPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Checks whether the given URI has a file in the audio cache.
     */
    boolean isCached(String uri) {
        // True only when the cache service is bound, the URI is non-empty and a file exists at the
        // path the cache service maps it to.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Starts one track: marks it current in the playlist, pushes the playlist into the service and
     * sends the service its play action with TRACK_INDEX. Nothing is sent unless the adapter has
     * an item there and the service reference is set. The list adapter must already be set,
     * because getListAdapter is dereferenced directly; onListItemClick, the context menu and
     * bindListAdapter are the callers.
     */
    void playTrack(int trackNumber) {
        if (playlist != null)
            playlist.setCurrentTrack(trackNumber);

        AudioItem item = (AudioItem) getListAdapter().getItem(trackNumber);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setResumeRequested(false);

            Intent startIt = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIt.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", trackNumber);
            startService(startIt);
            // Clearing the cached title view makes the next refreshPlaybackUi reload the title
            // from the service's now-playing text, after which setTrackTitle finds the view again.
            trackTitleView = null;

            // When the service is not yet bound, binding with the start intent brings up the
            // connection; otherwise the header is refreshed at once.
            if (!serviceBound) {
                serviceBindPending = true;
                bindService(startIt, audioConnection, BIND_AUTO_CREATE);
            } else
                refreshPlaybackUi();
        }
    }

    /**
     * Passes the given playlist to the audio service, keeping the track it is currently on.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // The outcome depends on what the service already holds. With no playlist, it simply takes
        // newPlaylist. When its playlist matches the activity's playlist, it takes newPlaylist
        // along with the service's player state. When it matches neither, the method returns and
        // the service keeps its own. Only when it matches newPlaylist but not the activity's
        // playlist is the current track carried over before the hand-over.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                if (!current.matches((Object) playlist)) {
                    if (!current.matches(newPlaylist)) {
                        return;
                    }
                    // The service's own index is tried first. It is kept only when the item there
                    // is the same as the service's current item.
                    int pos = current.getCurrentTrack();
                    if (pos == -1 || !AudioItem.isSame(current.getItem(pos), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Looks the current item up in the new playlist by item first, then by
                            // URI. For example, if the service is at index 3 of an old copy and
                            // the track is now at index 5 of the new one, indexOf gives 5. If
                            // neither lookup finds it, pos is -1.
                            pos = newPlaylist.indexOf(currentItem);
                            if (pos == -1)
                                pos = newPlaylist.indexOfUri(currentItem.getUri());
                        } else {
                            pos = -1;
                        }
                    }
                    // An invalid position, including -1, leaves the new playlist's current track
                    // unchanged.
                    if (newPlaylist.isValidIndex(pos))
                        newPlaylist.setCurrentTrack(pos);
                }
                // Copies the live state, so the new playlist reports the service's playback state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }

    /**
     * Looked up lazily. If the layout has no time_current view, the call does nothing.
     */
    void setTimeText(String selectedMediaPosition) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setText(selectedMediaPosition);
        }
    }

    /**
     * Gets a human-readable name for the given ringtone type.
     * 
     * @param type The ringtone type whose name is required.
     * @return The name of the given ringtone type.
     */
    private String getRingtoneTypeName(int type) {
        // Only the three RingtoneManager types have names; any other value throws, so callers must
        // pass one of those constants.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * statusText is stored even when the title view is missing. The text is therefore still saved
     * in onSaveInstanceState and compared against the placeholder by the receivers.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Rebuilds the playlist from resources through the playlist manager. A playlist with this
     * screen's path, automatic expansion, the current playlist mode, repeat off and this class as
     * owner is registered as the manager's current playlist. The EXPAND request then names the
     * four resource arrays and asks for the result to be saved to the same JSON file. The refresh
     * progress shows until the receiver hears PLAYLIST_EXPANDED or an expansion error. If the
     * builder returns null, a toast is shown and the list is rebound to whatever playlist the
     * activity still has.
     */
    final void expandPlaylist() {
        Intent itt = new Intent("com.mivorio.dev331365.app438468.Radio86330.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio86330_PlaylistManager.class);
        Playlist p =
                new PlaylistBuilder(this).setPath("Radio86330/radio_playlist_438468_331365_86330")
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (p != null) {
            // PlaylistManagerReceiver reads the expanded result back through getCurrentPlaylist.
            Radio86330_PlaylistManager.setCurrentPlaylist(p);
            itt.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio86330_track_files);
            itt.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio86330_track_titles);
            itt.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio86330_track_descriptions);
            itt.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio86330_track_types);
            itt.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
                    "Radio86330_playlist.json");
            itt.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(itt);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Gets the playlist mode to use: the playlist's, else the audio service's, else SEQUENTIAL.
     * 
     * @return The current playlist mode.
     */
    final PlaylistMode getPlaylistMode() {
        // An instance with neither a playlist nor a service reference gets SEQUENTIAL.
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null)
                mode = playlist.getPlaylistMode();
            else if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Stores the list scroll position and playback progress in the activity's private preferences.
     * The index is the first visible row and the top is that row's pixel offset, so
     * bindListAdapter's setSelectionFromTop restores the exact scroll. For example, first visible
     * row 7 scrolled 20 px up is saved as 7 and -20. Player state and current track are added only
     * when a playlist exists.
     */
    private void savePlaybackState() {
        // save the index and top position
        int listIndex = getListView().getFirstVisiblePosition();

        View v = getListView().getChildAt(0);
        // An empty list has no child view, so the offset is saved as 0.
        int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrack());
                }
                editor.commit();
            }
        }
    }

    /**
     * False while either the service or the playlist is missing; otherwise true when the service's
     * playlist matches this one.
     */
    final boolean isPlayingThisPlaylist() {
        boolean thisPlaylist = false;
        if (audioService != null && playlist != null) {
            Playlist sp = audioService.getPlaylist();
            thisPlaylist = playlist.matches(sp);
        }
        return thisPlaylist;
    }

    /**
     * Does nothing until the time view has been looked up. Otherwise blinking stops and the time
     * is forced visible, whatever phase the blink was in.
     */
    void stopTimeBlink() {
        if (controlsAnimator != null && timeCurrentView != null) {
            controlsAnimator.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a radio, so only a device that reports
     * PHONE_TYPE_NONE is refused a ringtone.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The share text is chosen in order. First comes the service's now-playing text, unless it is
     * the no-track placeholder, wrapped in listening_to and followed by the item's URI when it
     * should be shared. Next is the playlist's current item formatted by formatTrackTitle, and
     * last listening_to with the action bar title for this layout mode. The text goes out as a
     * plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track)))
                shareText = getString(R.string.listening_to, trackTitle);
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                StringBuilder buf = new StringBuilder(shareText);
                if (shareText.length() > 0)
                    buf.append(" ");
                buf.append(audioItem.getUri());
                shareText = buf.toString();
            }
        } else if (playlist != null) {
            // A current track of -1 means none is selected, leaving the text empty for the
            // fallback below.
            if (playlist.getCurrentTrack() != -1) {
                AudioItem audioItem = playlist.getCurrentItem();
                shareText = formatTrackTitle(audioItem);
            }
        }

        if (shareText.length() == 0)
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, layoutMode));

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Before onCreateOptionsMenu has created the refresh item, the request is remembered in
     * progressPending and applied when the menu is built.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else
            progressPending = true;
    }

    /**
     * Finds the seek bar if needed, since onStop clears the cached reference.
     */
    void resetPosition() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    /**
     * Also cancels a remembered request, so a menu built later does not start the spinner.
     */
    final void hideProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Refresh the header area with playback status
     */
    final void refreshPlaybackUi() {
        // Acts only when the service is playing this activity's playlist. The title is reloaded
        // from the service only while the title view is not cached, which is after onStop or
        // playTrack cleared it. The time comes from the service position, or shows 0:00 when the
        // position is -1 or there is no current track.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                if (pos != -1)
                    setTimeText(TimeFormatter.formatTime(pos));
                else
                    setTimeText("0:00");
                if (audioService.isPlaying()) {
                    // setTimeText has just looked up the view, so this check fails only when the
                    // layout lacks it. The positionUpdater then runs after 1000 ms.
                    if (timeCurrentView != null)
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Saves the playlist through the playlist manager service.
     */
    final void savePlaylist() {
        // Registers the activity's playlist as the manager's current playlist and asks the manager
        // to save it to the same Radio86330_playlist.json that loadPlaylist reads.
        Intent itt =
                new Intent("com.mivorio.dev331365.app438468.Radio86330.PlaylistManager.action.SAVE", null, this,
                        Radio86330_PlaylistManager.class);
        itt.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86330_playlist.json");
        Radio86330_PlaylistManager.setCurrentPlaylist(playlist);
        startService(itt);
    }

    void startTimeBlink() {
        if (controlsAnimator != null)
            controlsAnimator.startBlinking();
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Sets up the layout and controls, restores instance state, then gets a playlist. An
     * expandable playlist is loaded or expanded through the manager unless the manager is already
     * busy; otherwise the playlist is built here directly from the resource arrays. The service
     * binding and receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // call the superclass method first
        super.onCreate(savedInstanceState);

        // set the content view
        setContentView(R.layout.audio_list);

        // The radio controls are inflated into the music_controls stub; a layout without the stub
        // skips this.
        ViewStub envelope = (ViewStub) findViewById(R.id.music_controls);
        if (envelope != null) {
            // request radio-specific layout
            envelope.setLayoutResource(R.layout.radio_controls);

            // keep the IDs of the inflated views
            envelope.setInflatedId(-1);

            // inflate the view
            View view = envelope.inflate();
            // If inflation yields no view, the stub is hidden.
            if (view == null) {
                envelope.setVisibility(View.GONE);
            } else {
                TextView text = (TextView) view.findViewById(R.id.track_title);
                if (text != null) {
                    // parseColor throws IllegalArgumentException for a malformed colour string,
                    // which is caught so the title keeps its default colour.
                    try {
                        text.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        // keep default color
                    }
                }
            }
        }

        // Each button may be missing from the inflated layout, in which case no listener is set.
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

        // layoutMode starts at -1 and is resolved from the theme once. It styles the action bar
        // and picks the title used in share texts.
        if (layoutMode == -1)
            layoutMode = ActionBarHelper.getThemeId(this);

        // set up the action bar
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.configure(supportActionBar, false, styler.getDrawable(this, "button_grid"));
            ActionBarHelper.applyStyle(this, supportActionBar, layoutMode);
        }

        // Enable a context menu for the audio list
        ListView theList = getListView();
        // Long-pressing a row then calls onCreateContextMenu.
        registerForContextMenu(theList);

        // Load and set background image for the activity
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadScaledImage(backgroundImage, getResources(),
                    R.drawable.radio86330_background_image);
        }

        // Set frosting
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // The frosting colour is a packed ARGB int applied as is.
            frosting.setBackgroundColor(2134061875);
        }

        // restore the showing track info flag
        boolean showTrackInfo = false;
        // Only on recreation: restores the track-info dialog state, the title and the progress and
        // refresh flags written by onSaveInstanceState.
        if (savedInstanceState != null) {
            // showTrackInfo copies the flag and also turns true when a track-info request was
            // still pending, so either case counts below.
            showTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
                showTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            // Restores whether the refresh spinner should start once the menu exists.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // initialize the needs list refresh flag
        needsListRefresh = false;

        // load or expand the playlist
        if (!Radio86330_PlaylistManager.isLoadingOrExpanding(this)) {
            // Computed from the track type and file arrays, and also saved in the instance state.
            playlistExpandable =
                    Playlist.isExpandable(Radio86330.this, R.array.Radio86330_track_types,
                            R.array.Radio86330_track_files);
            if (playlistExpandable) {
                // Expandable playlists get the refresh menu item.
                needRefreshAction = true;
                // Track-info state, whether showing or pending, requests a load with maximum age
                // 0; otherwise the maximum age is one day, 86,400,000 ms.
                loadPlaylist(!showingTrackInfo && !showTrackInfo ? 24 * 60 * 60 * 1000 : 0);
            } else {
                // build the playlist from the resource arrays
                playlist = new PlaylistBuilder(Radio86330.this).setPath("Radio86330/radio_playlist_438468_331365_86330")
                        .setTrackArrays(Radio86330.this,
                                        R.array.Radio86330_track_files,
                                        R.array.Radio86330_track_titles,
                                        R.array.Radio86330_track_descriptions,
                                        R.array.Radio86330_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                // The non-expandable playlist is complete at once, so the list is bound
                // immediately instead of waiting for a manager broadcast.
                bindListAdapter(theList);
            }
        } else {
            // The manager is already loading or expanding, so no new request is sent. A fresh
            // start recomputes the expandable flag and, with it, the need for the refresh item; a
            // recreation keeps the values restored above.
            if (savedInstanceState == null) {
                // update the needRefreshAction playlistExpandable flag
                needRefreshAction =
                        playlistExpandable =
                                Playlist.isExpandable(Radio86330.this, R.array.Radio86330_track_types,
                                        R.array.Radio86330_track_files);
            }
            // The spinner shows only while expanding; the result reaches the receiver registered
            // in onStart.
            if (Radio86330_PlaylistManager.isExpanding(this))
                showProgress();
        }

        // This tells activity to use music stream for volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Track the visit
        ActivityTracker.onCreate(this);
        AppSetup.init(this);

        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Builds the context menu for a long-pressed row. Each entry uses its group id as the action
     * code and the row position as its item id, which onContextItemSelected reads back. Track info
     * is offered for any item. The ringtone (only with a phone radio), notification, alarm and
     * share entries depend on the enabled flags, of which only share defaults to on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // listOffset turns the visible row position into a playlist index; with offset 0, row 4 is
        // index 4. No entries are added for an index outside the playlist.
        int pos = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem audioItem = playlist.getItem(pos);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, ContextMenu.NONE,
                        R.string.audio_context_menu_track_info);
            } else {
                // An index with no item still gets a generic header and the flag-controlled
                // entries.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Check for ringtone menu item
            if (ringtoneEnabled && hasPhoneRadio())
                menu.add(1, info.position, ContextMenu.NONE,
                        R.string.audio_context_menu_ringtone);

            // Check for notification sound menu item
            if (notificationEnabled)
                menu.add(2, info.position, ContextMenu.NONE,
                        R.string.audio_context_menu_notification_sound);

            // Check for alarm sound menu item
            if (alarmEnabled)
                menu.add(3, info.position, ContextMenu.NONE,
                        R.string.audio_context_menu_alarm_sound);

            // Check for share menu item
            if (shareEnabled)
                menu.add(4, info.position, ContextMenu.NONE,
                        R.string.audio_context_menu_share);
        }
    }

    /**
     * Runs the action chosen from the context menu. The item id carries the row position and the
     * group id the action, so contextIndex is the playlist index of the long-pressed row. Unknown
     * groups, and items with id -1, go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Find the context menu index and the offset in the playlist
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId != -1) {
            // Uses the same offset as when the menu was built, so the same row is addressed.
            int contextIndex = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    // Set selected item as ringtone
                    if (ringtoneEnabled)
                        setAsRingtone(contextIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    // Set selected item as notification sound
                    if (notificationEnabled)
                        setAsRingtone(contextIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    // Set selected item as alarm sound
                    if (alarmEnabled)
                        setAsRingtone(contextIndex, RingtoneManager.TYPE_ALARM);
                    break;
                case 4:
                    // Share selected item
                    if (shareEnabled) {
                        // intent stays null when the item or playlist is missing, so only a toast
                        // appears and no activity is started.
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(contextIndex);
                            if (audioItem != null) {
                                String shareText = formatTrackTitle(audioItem);
                                if (shareText.length() == 0)
                                    shareText =
                                            getString(R.string.listening_to,
                                                    ActionBarHelper.getTitle(this, layoutMode));
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                            } else {
                                int msgId = R.string.error_could_not_get_selected_item;
                                Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                case 6:
                    // Get information on selected item
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(contextIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // The item is remembered before showDialog, so onPrepareDialog can
                            // start getTrackInfo for it and onSaveInstanceState can keep it across
                            // recreation.
                            pendingTrackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    // Download the selected item and play it when done
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(contextIndex);
                        // Only downloadable items that are not live streams are downloaded; others
                        // are skipped without a message.
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            // With the cache service bound, the request goes to it directly.
                            // Otherwise a DOWNLOAD intent with FROM_URI and AUTOPLAY true starts
                            // the service.
                            if (audioCacheService != null)
                                audioCacheService.download(audioItem.getUri(), false, true);
                            else {
                                Intent itt =
                                        new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                itt.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", audioItem.getUri());
                                itt.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);
                                startService(itt);
                            }
                        }
                    }
                    break;
                case 12:
                    // Download the selected item
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(contextIndex);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            // Same as the group above, but the fallback intent sets AUTOPLAY
                            // false.
                            if (audioCacheService != null)
                                audioCacheService.download(audioItem.getUri(), false, false);
                            else {
                                Intent itt =
                                        new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                itt.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", audioItem.getUri());
                                itt.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
                                startService(itt);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; there is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(contextIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both start playback of the row.
                case 14:
                    playTrack(contextIndex);
                    break;
                case 15:
                    playTrack(contextIndex);
                    break;
                case 16:
                    // Pause the selected item if it is currently playing.
                    if (audioService != null && playlist != null) {
                        // Pause is sent only when this row is the current track of the playlist
                        // the service is holding. For any other row, the entry does nothing.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentTrack(contextIndex)) {
                            audioService.applyPlaylist();
                            audioService.setResumeRequested(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService
                                    .getClass()));
                        }
                    }
                    break;
                case 17:
                    // Stop the selected item if it is currently playing.
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentTrack(contextIndex)) {
                            audioService.applyPlaylist();
                            audioService.setResumeRequested(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService
                                    .getClass()));
                        }
                    }
                    break;
                case 18:
                    // Reset the cache state of the selected item, stopping it
                    // first if it is the one currently playing.
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        // For the track the service is on, the track is released first, then its
                        // cache progress is reset to 0 if the cache service is bound. Any other
                        // row only has its progress reset. changed is set whenever something was
                        // done, even when the cache service was absent for the current track, and
                        // it triggers a list redraw.
                        if (playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentTrack(contextIndex)) {
                            audioService.applyPlaylist();
                            audioService.setResumeRequested(false);
                            audioService.releaseTrack();
                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getItemUri(contextIndex), 0);
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(contextIndex), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:
                    // Delete the cached file for the selected item.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(contextIndex);
                        if (audioItem != null) {
                            // Deletes through the bound cache service, or through a DELETE intent
                            // carrying FROM_URI when the service is not bound.
                            if (audioCacheService != null)
                                audioCacheService.deleteItem(audioItem.getUri());
                            else {
                                Intent itt =
                                        new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DELETE", null,
                                                getApplicationContext(), AudioCacheService.class);
                                itt.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", audioItem.getUri());
                                startService(itt);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Creates each managed dialog once. Later showings reuse it and go through onPrepareDialog,
     * which fills it in.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PLEASE_WAIT:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater mInflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill its
                // fields and onSaveInstanceState can read its scroll position.
                trackInfoView = mInflater.inflate(R.layout.audio_track_info, null);
                dialog =
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
                                .setOnCancelListener(new ResetFlagOnCancelListener(this))
                                .create();
                break;
            // An indeterminate progress dialog shows while getTrackInfo gathers the data; its
            // cancel listener receives the activity.
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTrackInfoTaskListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the radio options menu, then the default one. The share item stays only when
     * shareMenuEnabled is set, and its action provider then receives a share intent from
     * createShareIntent. The refresh item stays only when needRefreshAction is set. It is then
     * cached in refreshMenuItem so showProgress and hideProgress can change it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.a("share_history.xml");
                actionProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed starts now.
            if (progressPending)
                showProgress();
        } else {
            // Without the refresh item, showProgress keeps requests pending instead of touching a
            // removed item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info task with interruption, and forgets the pending item and the
     * service reference. It also releases the background image's drawables.
     */
    @Override
    protected void onDestroy() {
        // track the exit
        ActivityTracker.onDestroy(this);

        // call the superclass method
        super.onDestroy();

        AudioService service = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;

        // clean up the reference to the audio service
        audioService = null;

        // Free the background image memory
        if (backgroundImage != null) {
            // Both the image and the background drawables are cleared before the view reference is
            // dropped.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Handles the control buttons. Play pushes the playlist into the service and starts its
     * current track; pause and stop send the service's own actions. Previous and next go to the
     * service only when it is playing this playlist. Otherwise they just move the playlist's
     * current track and redraw the list. Each service command is skipped while audioService is
     * null.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // restore the current playlist into the service
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();

                    Intent startIt =
                            new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With no playlist, track 0 is requested.
                    startIt.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", playlist == null ? 0
                            : playlist.getCurrentTrack());
                    // The same PLAYER_TYPE value that onStart binds with.
                    startIt.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
                    startService(startIt);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent startIt =
                            new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(startIt);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent startIt =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(startIt);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent startIt =
                            new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(startIt);
                } else {
                    if (playlist != null) {
                        playlist.movePrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent startIt =
                            new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(startIt);
                } else {
                    if (playlist != null) {
                        playlist.moveNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // SEQUENTIAL switches to SHUFFLE; any other mode switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat_box) {
                // The current mode comes from the stored REPEAT_MODE preference, defaulting to
                // OFF. It cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. valueOf throws
                // IllegalArgumentException if the stored text names no RepeatMode constant.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
                    case OFF:
                        // currently off, switch to repeat current
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        // currently repeat current, switch to repeat all
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        // currently repeat all, switch to off
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Converts the row position to a playlist index with listOffset; a negative index is skipped.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int actualPos = listOffset + position;
        if (actualPos >= 0) {
            playTrack(actualPos);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles menu actions. Anything left unhandled goes to ActionBarHelper and then to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent startIt =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(startIt);
                }
                handled = true;
                break;
            // The list position is saved first, so the rebind after expansion reads it back and
            // keeps the scroll position.
            case R.id.refresh:
                // save the list position before refreshing
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            // Shuffle changes leave handled false, so the item is also offered to ActionBarHelper
            // and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat changes need a playlist; without one, the item is passed on.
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
                    AudioService as = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        // The conditions are tried in order and stop at the first true one.
        return handled || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    /**
     * Every pause saves the list position and playback state.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        // call the superclass method
        super.onPause();

        savePlaybackState();
        // retainingConfig is cleared here. onRetainNonConfigurationInstance, which Android calls
        // after onStop during a configuration change, sets it again.
        retainingConfig = false;
    }

    /**
     * Fills the track info dialog from the trackInfo fields each time it is shown, and starts the
     * lookup when the getting-info dialog appears.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // call the superclass method
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Nothing is filled until the dialog has been inflated and the showing flag is set.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = null;
                View headerView = null, lineView = null;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // A missing title shows the no-title text instead of an empty field.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textView.setText(trackInfoTitle);
                    else
                        textView.setText(getString(R.string.track_has_no_title));
                }

                // Each optional field has a heading, a divider line and a text view. All three are
                // shown together when the value is non-empty and all hidden otherwise; album,
                // year, shoutcast and description below follow the same pattern.
                headerView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headerView != null)
                        headerView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null)
                        headerView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                headerView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headerView != null)
                        headerView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null)
                        headerView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                headerView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headerView != null)
                        headerView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null)
                        headerView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headerView != null)
                        headerView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null)
                        headerView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                headerView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headerView != null)
                        headerView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Only the description branch restores the scroll position. It posts a
                        // runnable to the scroll view, so the runnable runs after this preparation
                        // returns.
                        ScrollView scroller =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null)
                            scroller.post(new ScrollToRunnable3(this, scroller));
                    }
                } else {
                    if (headerView != null)
                        headerView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The lookup starts when the progress dialog is prepared, so it runs again each time
            // that dialog is shown.
            getTrackInfo();
        }
    }

    /**
     * Starts an asynchronous lookup for pendingTrackInfoItem. Live streams use RemoteTrackInfoTask
     * on the URI, bundled assets use AssetLoadTask on an opened file descriptor and all other
     * items use StreamLoadTask on the URI. Each task is stored in trackInfoTask so onDestroy can
     * cancel it, and it reports to a callback that holds the activity and the item. Without a
     * pending item, an error toast runnable is posted instead.
     */
    private void getTrackInfo() {
        AudioItem audioItem = pendingTrackInfoItem;
        if (audioItem != null) {
            if (audioItem.getTrackType().isLiveStream()) {
                pendingTrackInfoItem = audioItem;
                StreamInfoCallback2 callback = new StreamInfoCallback2(this, audioItem);

                RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                trackInfoTask = task;
                task.execute(audioItem.getUri());
            } else {
                pendingTrackInfoItem = audioItem;
                TrackInfoCallback6 callback = new TrackInfoCallback6(
                        this, audioItem);
                if (audioItem.isAsset()) {
                    AssetLoadTask task = new AssetLoadTask(callback);
                    trackInfoTask = task;
                    try {
                        String path = audioItem.getUri();
                        // With folder "f" and URI "a.mp3", the asset path is "f/a.mp3". An
                        // empty or null folder leaves the URI unchanged.
                        String folder = (playlist != null) ? playlist.getFolder() : null;
                        if (folder != null && !"".equals(folder))
                            path = folder + "/" + path;
                        // openFd throws an IOException, for example when the asset is missing or
                        // stored compressed.
                        AssetFileDescriptor afd = getAssets().openFd(path);
                        task.execute(afd);
                    } catch (IOException ste) {
                        ste.printStackTrace();
                        // On failure, the task and pending item are cleared and
                        // ShowTrackInfoRunnable2 is still posted for the item through the handler.
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null)
                            handler.post(new ShowTrackInfoRunnable2(this, audioItem));
                    }
                } else {
                    StreamLoadTask task = new StreamLoadTask(callback);
                    trackInfoTask = task;
                    task.execute(audioItem.getUri());
                }
            }
        } else {
            if (handler != null)
                handler.post(new TrackInfoErrorToast3(this));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    /**
     * On return to an expandable playlist, the manager's stored status decides the action.
     * EXPANDED triggers a new expansion, SAVED a load with a one-day maximum age, and any other
     * status nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus result = Radio86330_PlaylistManager.readStatus(this);
            if (result == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (result == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume applies it to the list view.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        // call the superclass method
        super.onResume();

        // restore the list position
        if (savedListState != null) {
            // Applied once, then cleared so later resumes keep the user's scrolling.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back: the list state, the
     * track-info request and fields, the progress and refresh flags, the expandable flag and the
     * status text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        // The pending item is stored only when set; onCreate treats its presence as an unfinished
        // track-info request.
        if (pendingTrackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is written only while the dialog shows; otherwise onCreate falls
        // back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service, registers the three receivers and refreshes the playback area;
     * onStop undoes each step.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // track the start
        ActivityTracker.onStart(this);

        // set up / update the action bar
        ActionBarHelper.updateActionBar(getSupportActionBar(), layoutMode);

        // restore the saved playback mode for the activity
        streamType = PodcastPreferences.getDefaultPlayMode(this);

        // bind to the audio service
        if (!serviceBound && !serviceBindPending) {
            // serviceBindPending blocks a second bind before the connection reports back; onStop
            // clears it together with serviceBound.
            serviceBindPending = true;
            Intent startIt =
                    new Intent("com.mivorio.dev331365.app438468.audio.action.START", null, this,
                            AudioService.class);
            startIt.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
            bindService(startIt, audioConnection, BIND_AUTO_CREATE);
        }

        // set up the receiver for service messages
        if (audioServiceReceiver == null) {
            // The actions are the ones AudioServiceReceiver handles.
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Each receiver is created and registered only when null. onStop unregisters and nulls
            // them, so every start registers a fresh one.
            audioServiceReceiver = new Radio86330$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        // set up the receiver for set ringtone messages
        if (setRingtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio86330$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }

        // set up the receiver for playlist manager messages
        if (playlistManagerReceiver == null) {
            // Covers all five playlist manager broadcasts that PlaylistManagerReceiver
            // distinguishes.
            IntentFilter filter =
                    new IntentFilter(
                            "com.mivorio.dev331365.app438468.Radio86330.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev331365.app438468.Radio86330.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev331365.app438468.Radio86330.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev331365.app438468.Radio86330.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev331365.app438468.Radio86330.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio86330$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        // refresh the playback details. if the service is already bound,
        // this call may be redundant.
        refreshPlaybackUi();
    }

    /**
     * Reverses onStart: saves an expandable playlist, cancels the load task, unbinds the service,
     * unregisters the receivers and drops cached views.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // No save is requested while the manager is already saving or expanding.
        if (playlistExpandable && !Radio86330_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        // A bind that is still pending is unbound too, since bindService has already registered
        // the connection.
        if (serviceBound || serviceBindPending) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindPending = false;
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

        // Cleared so the next refresh looks the views up again. A null title view also makes
        // refreshPlaybackUi reload the title from the service.
        trackTitleView = null;
        seekBar = null;

        // Any running or pending spinner is dropped.
        hideProgress();

        // track the stop
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService as = audioService;
    }
}
