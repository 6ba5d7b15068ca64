/*
 * Drives a list screen for a radio playlist. It shows the playlist's tracks, sends play, pause,
 * stop and skip commands as intents to AudioService, and reflects the service's broadcasts in its
 * title, elapsed time and buttons. Playlists are either built straight from resource arrays or,
 * when expandable, loaded, expanded and saved by Radio86318_PlaylistManager, which reports back by
 * broadcast. onStart binds the service and registers three receivers; onStop unbinds, unregisters
 * them and may save the playlist. The receiver classes read and write playlist, audioService,
 * seekBar and statusText directly.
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

public class Radio86318
    extends SherlockListActivity
    implements View.OnClickListener
{

	private static boolean enabled = true;
	/**
	 * Shared across instances; onCreate asks it for the "button_grid" drawable used when
	 * configuring the action bar.
	 */
	private static ThemeHelper styler = new ThemeHelper();

    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int
            DIALOG_PROGRESS = 0,
            DIALOG_TRACK_INFO = 2,
            DIALOG_TRACK_INFO_PROGRESS = 3;
    /**
     * Context-menu group ids; onContextItemSelected switches on the group and reads the item id as
     * a list position.
     */
    private static final int
            RINGTONE_CONTEXT_MENU_GROUP = 1,
            NOTIFICATION_SOUND_CONTEXT_MENU_GROUP = 2,
            ALARM_CONTEXT_MENU_GROUP = 3,
            SHARE_CONTEXT_MENU_GROUP = 4,
            TRACK_INFO_CONTEXT_MENU_GROUP = 6,
            DOWNLOAD_AND_PLAY_CONTEXT_MENU_GROUP = 11,
            DOWNLOAD_CONTEXT_MENU_GROUP = 12,
            CANCEL_DOWNLOAD_CONTEXT_MENU_GROUP = 13,
            PLAY_CONTEXT_MENU_GROUP = 14,
            PLAY_NOW_CONTEXT_MENU_GROUP = 15,
            PAUSE_CONTEXT_MENU_GROUP = 16,
            STOP_CONTEXT_MENU_GROUP = 17,
            SET_PROGRESS_0_CONTEXT_MENU_GROUP = 18,
            DELETE_DOWNLOAD_CONTEXT_MENU_GROUP = 19;
    /**
     * Actions for Radio86318_PlaylistManager, sent by loadPlaylist, savePlaylist and
     * expandPlaylist respectively.
     */
    private static final String
            ACTION_LOAD_PLAYLIST = "com.mivorio.dev331365.app438468.Radio86318.PlaylistManager.action.LOAD",
            ACTION_SAVE_PLAYLIST = "com.mivorio.dev331365.app438468.Radio86318.PlaylistManager.action.SAVE",
            ACTION_EXPAND_PLAYLIST = "com.mivorio.dev331365.app438468.Radio86318.PlaylistManager.action.EXPAND";
    /**
     * -1 means the theme is not resolved yet; onCreate fills it once from ActionBarHelper, and
     * share text and onStart use it.
     */
    int themeId = -1;
	private static final String
		EXTRA_PLAYER_TYPE = "com.mivorio.dev331365.app438468.extra.PLAYER_TYPE",
		EXTRA_FROM_URI = "com.mivorio.dev331365.app438468.extra.FROM_URI";
    /**
     * Replaced on every onStart with the default play mode from PodcastPreferences.
     */
    private PlayerType mediaSource = PlayerType.STREAM;
    /**
     * Created lazily by showMessage and then reused, so each message goes through the same Toast
     * object.
     */
    private Toast toast = null;
    /**
     * Cancelled and dropped in onStop when set.
     */
    private CacheRefreshTaskAlt trackInfoTask;
    private View trackInfoView;
    /**
     * The playlist shown by this screen; the playlist receiver replaces it when the manager loads
     * or expands one.
     */
    Playlist playlist;
    AudioService audioService;
    /**
     * serviceBound means the connection is confirmed. bindPending marks a bindService call that is
     * still waiting; onStart and playTrack set it, and onStop unbinds when either flag is set and
     * then clears both.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    private Radio86318$PlaylistManagerReceiver playlistReceiver;
    /**
     * True when the track arrays describe a playlist the manager has to expand. It selects the
     * load path in onCreate, gates saving in onStop and reloading in onRestart, and is kept across
     * recreation.
     */
    private boolean playlistExpandable;
    private ServiceConnection audioConnection = new PlayerServiceConnection(this);
    private Radio86318$AudioServiceReceiver audioServiceReceiver;
    private Radio86318$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Context and options menu switches. None is assigned anywhere else in this class, so only the
     * share entry appears in the context menu and the share action is removed from the options
     * menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;
    /**
     * True while the track-info dialog is showing; saved and restored, and checked before
     * onPrepareDialog fills that dialog.
     */
    boolean showingTrackInfo;
    boolean dialogShown = false;
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched. If it is still non-null when the state is saved, onCreate
     * treats the fetch as in progress and loads the playlist with max age 0.
     */
    AudioItem trackInfoItem;
    TrackInfoTask loadTask;
    /**
     * Values shown by the track-info dialog; each null or empty one hides its heading, divider
     * line and text.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    boolean cacheServiceBound;
    AudioCacheService cacheService;
    private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * Blinks the elapsed time while paused; receivers start and stop it on state changes.
     */
    ProgressTicker controlsHider = new ProgressTicker(new BlinkRunnable2(this));
    /**
     * Posted on timeCurrentView one second after updatePlaybackUi sees the service playing.
     */
    Runnable progressUpdater = new ProgressUpdater2(this);
    private final Handler handler = new Handler();
    /**
     * Display rotation cached at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Null until onCreateOptionsMenu keeps the refresh item, and again whenever needRefreshAction
     * is false.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshProgress runs before the refresh item exists, so onCreateOptionsMenu can
     * show the spinner later; saved across recreation.
     */
    private boolean progressPending;
    private boolean needRefreshAction;
    /**
     * Added to list positions to get playlist indices. It is not assigned anywhere in this class,
     * so it keeps its default of 0 and positions equal indices.
     */
    private int listOffset;
    PendingTask pendingLoader;
	/**
	 * When true, the next updateListView starts track 0 if the service is idle, or stopped on
	 * another list; onCreate resets it to false.
	 */
	boolean syncPending;
    private TextView trackTitleView;
    /**
     * ListView scroll state carried from onRestoreInstanceState to onResume, then cleared.
     */
    private Parcelable listState;
    private boolean retainingInstance;
    private ImageView backgroundImage;
    private ImageButton
            playButton,
            pauseButton,
            stopButton;
    /**
     * Last text passed to setTrackTitle; the receivers compare it with the no_track string, and it
     * is saved across recreation.
     */
    String statusText;

    /**
     * Builds the "listening to" text for an item: the title, then album, artist and year in
     * parentheses with empty parts left out, then the URI when the item shows it. Example: title
     * "Song", no album, artist "Band", year "1999" gives "Song (Band, 1999)". An item without a
     * title falls back to its URI alone, and a null item formats an empty string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasArtist) {
                        text += artist;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                // The URI is appended after a space, or stands alone when the title part is empty.
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that pos holds
     * an item, that the track is not a stream and, for ringtones, that the device is a phone. The
     * first failing check shows a long toast and returns. Only when all pass does it send the
     * item, folder and type to SetRingtoneService. type must be one of the three RingtoneManager
     * types handled by getRingtoneTypeName, or the storage and stream messages throw.
     */
    private void setAsSound(int pos, int type) {
        String state = Environment.getExternalStorageState();
        if (! Environment.MEDIA_MOUNTED.equals(state)) {
            String typeName = getRingtoneTypeName(type);
            Toast.makeText(
                    this, 
                    getString(R.string.unable_to_set_no_external_storage, typeName), 
                    Toast.LENGTH_LONG)
                .show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(
                    this, 
                    R.string.error_no_playlist, 
                    Toast.LENGTH_LONG)
                .show();
            return;
        }
        AudioItem item = null;
        if (playlist.isValidIndex(pos)) {
            item = playlist.getItem(pos);
        }
        if (item == null) {
            Toast.makeText(
                    this, 
                    R.string.error_could_not_get_selected_item, 
                    Toast.LENGTH_LONG)
                .show();
            return;
        }
        if (item.getTrackType().isStream()) {
            String typeName = getRingtoneTypeName(type);
            Toast.makeText(
                    this, 
                    getString(R.string.unable_to_set_live_stream, typeName), 
                    Toast.LENGTH_LONG)
                .show();
            return;
        }
        
        // A ringtone can only be set on a phone device
        if (! isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(
                    this, 
                    R.string.unable_to_set_ringtone_on_wifi, 
                    Toast.LENGTH_LONG)
                .show();
            return;
        }
        
        // Passed checks...set the ringtone now
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }   

	/**
	 * Asks the manager to load the saved JSON playlist, passing the age limit in milliseconds: 0
	 * from onCreate when track info is involved, one day otherwise. The playlist receiver's
	 * PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches handle the outcome.
	 */
	private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
                ACTION_LOAD_PLAYLIST, 
                null, 
                this,
                Radio86318_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", 
                "Radio86318_playlist.json");
        intent.putExtra(
                "com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                maxAgeMillis);
        startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter the first time and afterwards only swaps in the current
	 * playlist. Then it restores the scroll position saved by savePlaybackState. If syncPending is
	 * set, it starts track 0 under the conditions below, and clears the flag only once both
	 * playlist and service exist.
	 */
	void updateListView(ListView listView) {
        if (listView == null) return;
        
        if (getListAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(
                this, 
                playlist, 
                R.layout.audio_list_row_radio86318);
            setListAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // Defaults of 0 and 0 put a first-time list at its top row.
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            ListView listview = getListView();
            listview.setSelectionFromTop(index, top);
        }
        if (syncPending) {
            if (playlist != null && audioService != null) {
                boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so an idle service always triggers playback, but a
                // stopped one only when it holds a different list.
                if (audioService.isIdle() || audioService.isStopped() && ! sameList) {
                    int playTrack = 0;
                    playTrack(playTrack);
                }
                syncPending = false;
            }
        }
	}

    // Carries the service's current track and state over to a freshly loaded playlist
    void syncServicePlaylist(Playlist loaded) {
        // Runs only with a service and a loaded playlist; the loaded list ends up in the service
        // unless the early return below is taken.
        if (audioService != null && loaded != null) {
            Playlist svcPlayLst = audioService.getPlaylist();
            if (svcPlayLst != null) {
                // Only when the service's list is not the activity's current object is the track
                // index carried over; an equal list skips straight to copying the state.
                if (! svcPlayLst.isEqualTo((Object) playlist)) {
                    if (! svcPlayLst.isSameAs(loaded)) {
                        // The service is playing an unrelated playlist, so it is left untouched
                        // and setPlaylist is not called.
                        return;
                    }
                    // Same playlist...keep the current track
                    int playIndex = svcPlayLst.getCurrentIndex();
                    // The stored index is trusted only when it still points at the item the
                    // service is playing. Otherwise the playing item is looked up in the loaded
                    // list, first as an item and then by URI. Example: the service index is 3 but
                    // the playing track sits at 5 in the loaded list, so playIndex becomes 5.
                    if (playIndex == -1 || ! AudioItem.isSameItem(svcPlayLst.getItem(playIndex), audioService.getCurrentItem())) {
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null) {
                            playIndex = loaded.indexOf(track);
                            if (playIndex == -1) {
                                playIndex = loaded.indexOf(track.getUri());
                            }
                        } else {
                            playIndex = -1;
                        }
                    }
                    // An index that is not found (-1) leaves the loaded list's own current index
                    // unchanged.
                    if (loaded.isValidIndex(playIndex)) {
                        loaded.setCurrentIndex(playIndex);
                    }
                }
                // Carries the service's play/pause/stop state over, so rows and controls reflect
                // what is really playing.
                loaded.setPlaybackState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(loaded);
            audioService.refresh();
        }
    }
	
	/**
	 * Applies the order to both the activity's and the service's playlist, stores its enum name
	 * under PLAYLIST_MODE in the AudioActivity preferences, and shows the feedback when it is not
	 * empty. getPlayOrder reads the mode back from the playlists, not from these preferences.
	 */
	private void setPlayOrder(PlaylistMode order, String feedback) {
		
		// Save selection to the activity's playlist
		if (playlist != null) {
			playlist.setPlaylistMode(order);
		}

		// Save selection to service
		Playlist svcPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (svcPlaylist != null) {
			svcPlaylist.setPlaylistMode(order);
		}

		// Save selection to preferences
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
						"PLAYLIST_MODE", 
						order.name());
				editor.commit();
			}
		}
		
		// Give feedback
		if (feedback != null && feedback.length() > 0) {
			showMessage(feedback);
		}
	}
	
	/**
	 * Same three-way update as setPlayOrder, but for repeat mode. The REPEAT_MODE preference
	 * written here is what onClick reads to cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String feedback) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
						"REPEAT_MODE", 
						repeatMode.name());
				editor.commit();
			}
		}

		// Give feedback
		if (feedback != null && feedback.length() > 0) {
			showMessage(feedback);
		}
	}

	/**
	 * Null or empty messages are ignored; otherwise the one shared Toast gets the new text and is
	 * shown.
	 */
	private void showMessage(String message) {
		if (message != null && message.length() > 0) {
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
	 * Pause is shown and play hidden only when isPlaying is true and the service holds this
	 * screen's playlist; otherwise play is shown. The buttons are looked up lazily because the
	 * controls are inflated from a stub.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean playingAudio = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(playingAudio ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playingAudio ? View.VISIBLE : View.GONE);
		}
	}

    /**
     * False while the cache service is unbound or the URL is null or empty; otherwise it checks
     * whether the cache path the service reports for the URL exists on disk.
     */
    boolean isCachedFile(String url) {
        return cacheService != null
                && url != null
                && url.length() > 0
                && new File(cacheService.getCachePath(url)).exists();
    }
	
    /**
     * Marks pos as current, hands the playlist to the service and starts its play action with that
     * track index. If the service is not bound yet, it binds with the same intent; otherwise it
     * refreshes the UI immediately. Without a service, only the current index changes.
     */
    void playTrack(int pos) {
    	
        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }
        // Reads through the adapter, so the adapter must already be set and pos must be one of its
        // positions.
        AudioItem item = (AudioItem) getListAdapter().getItem(pos);
        if (item == null) return;
        
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(
                    audioService.getPlayAction(), 
                    null, 
                    this, 
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", pos);
            startService(intent);

            // Dropping the cached title view makes the next updatePlaybackUi write the title again
            // from the service.
            trackTitleView = null;
            if (! serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
            	updatePlaybackUi();
            }
        }
    }
    
    /**
     * Looks up the time view lazily and ignores the text when the layout has no such view.
     */
    void setElapsedText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }
   
    /**
     * Maps a RingtoneManager type to its label for messages; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String typeName;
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

    /**
     * statusText is recorded even when the title view is missing, so the text still survives
     * through onSaveInstanceState.
     */
    void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    
    /**
     * Builds a default playlist with the fixed id, the current play order and repeat off, and
     * publishes it as the manager's static current playlist. It then asks the manager to expand it
     * from the four track resource arrays and save it afterwards. The refresh spinner stays up
     * until the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the builder
     * returns null, it shows a toast and redraws the list with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent;
        intent = new Intent(
                ACTION_EXPAND_PLAYLIST, 
                null, 
                getApplicationContext(),
                Radio86318_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist defaultPlaylist = builder
                .setId("Radio86318/radio_playlist_438468_331365_86318")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (defaultPlaylist != null) {
            Radio86318_PlaylistManager.setCurrentPlaylist(defaultPlaylist);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", 
            		R.array.Radio86318_track_files);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", 
                    R.array.Radio86318_track_titles);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                    R.array.Radio86318_track_descriptions);
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
            		R.array.Radio86318_track_types);
            intent.putExtra(
                    "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", 
                    "Radio86318_playlist.json");
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(
                    this, 
                    R.string.unable_to_expand_playlist, 
                    Toast.LENGTH_LONG)
                    .show();
            updateListView(getListView());
        }
    }
    
    /**
     * Prefers the activity's playlist mode, then the service's mode, and falls back to SEQUENTIAL
     * when neither exists.
     */
    final PlaylistMode getPlayOrder() {
        PlaylistMode order = null;
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    order = audioService.getPlaylistMode();
                } else {
                    order = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return order;
    }
    
    /**
     * Stores the first visible row and its pixel offset in the activity's private preferences,
     * where updateListView reads them back, together with the playlist's player state and current
     * index. Example: with row 4 scrolled 12 px above the top edge, it stores listIndex 4 and
     * listTop -12. An empty list stores top 0.
     */
    private void savePlaybackState() {
        ListView listView = getListView();
        int index = listView.getFirstVisiblePosition();
        int top = 0;
        View firstRow = listView.getChildAt(0);
        if (firstRow != null) {
            top = firstRow.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                	editor.putString("playerState", playlist.getPlayerState().name());
                	editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True only when both exist and the service holds the same playlist as this screen; the
     * service receiver drops every broadcast otherwise.
     */
    final boolean isPlayingPlaylist() {
        return 
            audioService != null 
            && playlist != null 
            && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as a phone, so only a device that reports PHONE_TYPE_NONE
     * is refused a ringtone.
     */
    private boolean isPhone() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Builds a text/plain ACTION_SEND intent. With a track loaded in the service, it uses the
     * service's now-playing text, skipping the no_track placeholder, plus the URI when shown.
     * Otherwise it describes the playlist's current item. If both give nothing, it names the
     * screen title.
     */
    private Intent createShareIntent() {
        boolean shareNow = (audioService != null && audioService.hasTrack());
        String text = "";
        Intent shareIntent;
        if (shareNow) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 
                    && ! title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem playing = audioService.getCurrentItem();
            if (playing != null && playing.showsUri()) {
                if (text.length() > 0) text += " ";
                text += playing.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }
    
    /**
     * Puts an indeterminate progress view on the refresh item, or, before the menu exists, sets
     * progressPending so onCreateOptionsMenu shows it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }
    
    /**
     * Also clears progressPending, so a menu created later does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }
    
    /**
     * Acts only when the service holds this screen's playlist. The title is written only when no
     * title view is cached. The time shows the service position, or 0:00 for -1 or no track. While
     * playing, progressUpdater is posted to run after 1000 ms.
     */
    final void updatePlaybackUi() {
        if (audioService != null) {
            if (isPlayingPlaylist()) {
                if (audioService.hasTrack()) {
                	if (trackTitleView == null) {
                		setTrackTitle(audioService.getNowPlayingText());
                	}
                    int ms = audioService.getPosition();
                    if (ms != -1) {
                        setElapsedText(TimeFormatter.format(ms));
                    } else {
                        setElapsedText("0:00");
                    }
                    boolean isPlaying = audioService.isPlaying();
                    if (isPlaying && timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    setElapsedText("0:00");
                }
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Publishes this screen's playlist as the manager's current one and asks the manager to save
     * it to the same JSON file that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                ACTION_SAVE_PLAYLIST, 
                null, 
                this,
                Radio86318_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", 
                "Radio86318_playlist.json");
        Radio86318_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent intent) {
        super.onActivityResult(reqCode, resCode, intent);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons by view id. Play hands the playlist to the service again and
     * starts at the playlist's current index, or 0 without a playlist. Prev and next go through
     * the service only when it holds this playlist; otherwise they move the local cursor and
     * redraw the rows. The shuffle box toggles the order and the repeat box cycles the repeat
     * mode, each with a toast.
     */
    @Override
    public void onClick(View v) {
        
        if (v == null) return;
        int id = v.getId();
        
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null, 
                        this,
                        audioService.getClass());
                int track = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", track);
                intent.putExtra(EXTRA_PLAYER_TYPE, 3);
                startService(intent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(
                        audioService.getPauseAction(), 
                        null,
                        this,
                        audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(
                        audioService.getStopAction(), 
                        null,
                        this,
                        audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
                startService(intent);
            } else {
                // Not playing playlist
                if (playlist != null) {
                    playlist.movePrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());
                startService(intent);
            } else {
                // Not playing playlist
                if (playlist != null) {
                    playlist.moveNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle_box) {
            if (getPlayOrder() == PlaylistMode.SEQUENTIAL) {
                setPlayOrder(
                        PlaylistMode.SHUFFLE, 
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setPlayOrder(
                        PlaylistMode.SEQUENTIAL, 
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            SharedPreferences repeatPrefs = getSharedPreferences(
                    "com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE);
            // The repeat mode is read from preferences, not the playlist; a stored name that is
            // not a RepeatMode constant makes valueOf throw.
            RepeatMode repeatMode = RepeatMode.valueOf(
                    repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(
                            RepeatMode.ONE_TRACK, 
                            getString(R.string.repeating_current_song)
                            );
                    break;
                case ONE_TRACK:
                    setRepeatMode(
                            RepeatMode.ALL_TRACKS, 
                            getString(R.string.repeating_all_songs)
                            );
                    break;
                case ALL_TRACKS:
                    setRepeatMode(
                            RepeatMode.OFF, 
                            getString(R.string.repeat_is_off)
                            );
                    break;
                default:
                    break;
            }
        }
        
    }

    /**
     * The item id is the list position set in onCreateContextMenu, and adding listOffset gives the
     * playlist index. Each handled group returns true even when its guard fails; unknown groups
     * and id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
            if (itemId != -1) {
            int pos = listOffset + itemId;
            AudioItem pitem;
            switch (item.getGroupId()) {
            case TRACK_INFO_CONTEXT_MENU_GROUP:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(pos);
                    if (track != null) {
                        if (track.getTrackType().isStream()) {
                            trackInfoItem = track;
                            // onPrepareDialog starts the fetch for trackInfoItem when this
                            // progress dialog is shown.
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        } else {
                            trackInfoItem = track;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                }
                return true;
            case RINGTONE_CONTEXT_MENU_GROUP:
                if (ringtoneEnabled) {
                    setAsSound(pos, RingtoneManager.TYPE_RINGTONE);
                }
                return true;
            case NOTIFICATION_SOUND_CONTEXT_MENU_GROUP:
                if (notificationEnabled) {
                    setAsSound(pos, RingtoneManager.TYPE_NOTIFICATION);
                }
                return true;
            case ALARM_CONTEXT_MENU_GROUP:
                if (alarmEnabled) {
                    setAsSound(pos, RingtoneManager.TYPE_ALARM);
                }
                return true;
            case SHARE_CONTEXT_MENU_GROUP:
                if (shareEnabled) {
                    String text = null;
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem entry = playlist.getItem(pos);
                        if (entry != null) {
                            text = buildNowPlayingText(entry);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(
                                    this, 
                                    R.string.error_could_not_get_selected_item, 
                                    Toast.LENGTH_LONG)
                                .show();
                        }
                    } else {
                        Toast.makeText(
                                this, 
                                R.string.error_no_playlist, 
                                Toast.LENGTH_LONG)
                            .show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            case DOWNLOAD_AND_PLAY_CONTEXT_MENU_GROUP:
                if (playlist != null) {
                    pitem = playlist.getItem(pos);
                    if (pitem != null 
                            && pitem.isDownloadable() 
                            && ! pitem.getTrackType().isStream()) {
                        // Uses the bound cache service directly when there is one; otherwise it
                        // sends a DOWNLOAD intent to AudioCacheService with the URI and an
                        // autoplay flag, true here and false for the plain download below.
                        if (cacheService != null) {
                            cacheService.download(pitem.getUri(), false, true);
                        } else {
                        Intent intent = new Intent(
                                "com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", 
                                null, 
                                getApplicationContext(), 
                                AudioCacheService.class);
                        intent.putExtra(EXTRA_FROM_URI, pitem.getUri());
                        intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);
                        startService(intent);
                        }
                    }
                }
                return true;
            case DOWNLOAD_CONTEXT_MENU_GROUP:
                if (playlist != null) {
                    pitem = playlist.getItem(pos);
                    if (pitem != null 
                            && pitem.isDownloadable() 
                            && ! pitem.getTrackType().isStream()) {
                        if (cacheService != null) {
                            cacheService.download(pitem.getUri(), false, false);
                        } else {
                        Intent intent = new Intent(
                                "com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", 
                                null, 
                                getApplicationContext(), 
                                AudioCacheService.class);
                        intent.putExtra(EXTRA_FROM_URI, pitem.getUri());
                        intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
                        startService(intent);
                        }
                    }
                }
                return true;
            case CANCEL_DOWNLOAD_CONTEXT_MENU_GROUP:
                if (playlist != null) {
                    if (cacheService != null) {
                    pitem = playlist.getItem(pos);
                    if (pitem != null) {
                        cacheService.cancelDownload(pitem.getUri());
                    }
                    }
                }
                return true;
            case PLAY_CONTEXT_MENU_GROUP:
                playTrack(pos);
                return true;
            case PLAY_NOW_CONTEXT_MENU_GROUP:
                playTrack(pos);
                return true;
            case PAUSE_CONTEXT_MENU_GROUP:
                // Pause and stop act only when pos is the current track of the playlist the
                // service holds; any other row is ignored.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(pos)) {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                return true;
            case STOP_CONTEXT_MENU_GROUP:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(pos)) {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                return true;
            case SET_PROGRESS_0_CONTEXT_MENU_GROUP:
                if (playlist != null && audioService != null) {
                    // Resets the item's saved progress to 0. When it is the service's current
                    // track on this playlist, the service releases the track first and the rows
                    // are always redrawn; for other rows they are redrawn only if the cache
                    // service was there to reset.
                    boolean playingList = playlist.isSameAs(
                            audioService.getPlaylist())
                            && playlist.isCurrentIndex(pos);
                    boolean refresh = false;
                    if (playingList) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.releaseTrack();
                        if (cacheService != null) {
                            cacheService.setProgress(
                                    playlist.getItemKey(pos), 
                                    0);
                        }
                        refresh = true;
                    } else {
                        if (cacheService != null) {
                            cacheService.setProgress(
                                    playlist.getItemKey(pos), 
                                    0);
                            refresh = true;
                        }
                    }
                    if (refresh) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            case DELETE_DOWNLOAD_CONTEXT_MENU_GROUP:
                if (playlist != null) {
                    pitem = playlist.getItem(pos);
                    if (pitem != null) {
                        if (cacheService != null) {
                            // The same fallback as downloading: a DELETE intent carrying the URI
                            // when the cache service is not bound.
                            cacheService.deleteItem(pitem.getUri());
                        } else {
                        Intent intent = new Intent(
                                "com.mivorio.dev331365.app438468.AudioCache.action.DELETE", 
                                null, 
                                getApplicationContext(), 
                                AudioCacheService.class);
                        intent.putExtra(EXTRA_FROM_URI, pitem.getUri());
                        startService(intent);
                        }
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The radio controls are inflated into the stub; if inflation yields no view, the stub is
        // hidden.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        View controls = null;
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
            	TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
            	if (trackTitle != null) {
	            	try {
	            		// A parse failure is swallowed, leaving the title colour from the layout.
	            		int color = ColorParser.parse("#bebebe");
	            		trackTitle.setTextColor(color);
	            	} catch (IllegalArgumentException e) {
	            		/* Ignore */
	            	}
            	}
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
           
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, styler.getDrawable(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadScaledImage(
        			backgroundImage, 
        			getResources(), 
        			R.drawable.radio86318_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
        	// An ARGB colour: alpha 0x7F, about half opacity, over the background image.
        	frosting.setBackgroundColor(0x7F333333);
        }
        
        boolean gettingTrackInfo = false;
        // Restores the track-info and title state written by onSaveInstanceState. A saved
        // trackInfoItem means a fetch was under way.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
            	setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        syncPending = false;
        // When the manager is idle, an expandable playlist is loaded from the saved file and a
        // non-expandable one is built from the resource arrays and shown at once. While the
        // manager is busy, its broadcasts will deliver the playlist, so only the flags are set up
        // and the spinner is shown if it is expanding.
        if (! Radio86318_PlaylistManager.isLoadingOrExpanding(
        		this)) {
            playlistExpandable = 
                    Playlist.isExpandable(
                            this, 
                            R.array.Radio86318_track_types,
                            R.array.Radio86318_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24*60*60*1000 = 86,400,000 ms, one day.
                long oneDay = 24*60*60*1000;
                long maxAge = 0;
                // Track info was showing or being fetched, so the saved copy is not reused
                // whatever its age.
                if (showingTrackInfo // If showing track info, refresh playlist
                        || gettingTrackInfo) // If getting track info, refresh
                {
                	maxAge = 0;
                } else {
                	maxAge = oneDay;
                }
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this)
                .setId("Radio86318/radio_playlist_438468_331365_86318")
                .setTracks(
                        this, 
                        R.array.Radio86318_track_files, 
                        R.array.Radio86318_track_titles,
                        R.array.Radio86318_track_descriptions,
                        R.array.Radio86318_track_types)
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
                updateListView(listView);
            }
        } else {
            // Recomputed only on a fresh start; after recreation the restored flags are kept.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(
                        this, 
                        R.array.Radio86318_track_types,
                        R.array.Radio86318_track_files);
            }
            if (Radio86318_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onCreate(this);
        AppSetup.init(this);
        
        // Cache starting rotation
        Display d = 
            ((WindowManager)getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();
        if (d != null) {
            lastRotation = d.getRotation();
        }
    }

    /**
     * Item ids carry the adapter position (info.position), not the playlist index, so
     * onContextItemSelected adds listOffset again. Nothing is added for a position outside the
     * playlist, and a null item gets the generic title and no track-info entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int pos = info.position;
        pos += listOffset;
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem item = playlist.getItem(pos);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(
                        TRACK_INFO_CONTEXT_MENU_GROUP, 
                        info.position, 
                        0, 
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone, matching the check in setAsSound.
            if (ringtoneEnabled && isPhone()) {
                menu.add(
                        RINGTONE_CONTEXT_MENU_GROUP, 
                        info.position, 
                        0, 
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(
                        NOTIFICATION_SOUND_CONTEXT_MENU_GROUP, 
                        info.position, 
                        0, 
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(
                        ALARM_CONTEXT_MENU_GROUP, 
                        info.position, 
                        0, 
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(
                        SHARE_CONTEXT_MENU_GROUP, 
                        info.position, 
                        0, 
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_PROGRESS: 
            dialog = DialogFactory.create(this);
            break;
        case DIALOG_TRACK_INFO: 
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the info views
            // and the scroll view.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(
                    android.R.string.ok, 
                    new ClickDismissListener(this))
            .setOnCancelListener(
                    new CancelFlagListener(this))
            .create();
            break;
        case DIALOG_TRACK_INFO_PROGRESS:
            dialog = new ProgressDialog(this);
            ((ProgressDialog)dialog).setMessage(
                    getString(
                            R.string.getting_track_info)
                            );
            ((ProgressDialog)dialog).setIndeterminate(true);
            ((ProgressDialog)dialog).setOnCancelListener(
                    new CancelTrackInfoListener(this));
            break;
        default: 
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Inflates the radio menu and then the default menu. The share item is removed unless
     * shareActionEnabled is set. The refresh item is kept only when needRefreshAction is true, and
     * a spinner requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        ShareActionProvider shareProvider;
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                shareProvider = (ShareActionProvider)item.getActionProvider();
                shareProvider.a("share_history.xml");
                shareProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
    
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels an in-flight track-info load and drops the service reference and the background
     * image drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService temp = audioService;
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        int track = listOffset + position;
        // Negative sums are skipped, but the click still reaches the superclass.
        if (track >= 0) {
            playTrack(track);
        }
        super.onListItemClick(lv, v, position, id);
    }
    
    /**
     * Items that leave handled false, namely both shuffle entries and the repeat entries when
     * there is no playlist, are passed on to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh: 
            {
                // The scroll position is saved first so updateListView can restore it when the
                // expanded list arrives.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            }
            case R.id.stop: 
            {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(), 
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case R.id.share: 
            {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: 
            {
                setPlayOrder(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: 
            {
                setPlayOrder(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: 
            {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: 
            {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: 
            {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track: 
            {
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // Whatever the playlist or service state, this item shows the no-current-track
                // toast.
                Toast.makeText(
                        this, 
                        R.string.no_current_track,
                        Toast.LENGTH_LONG)
                    .show();
                handled = true;
                break;
            }
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and playback state every time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    /**
     * For DIALOG_TRACK_INFO, fills the inflated view from the trackInfo strings: artist, album,
     * year, shoutcast and description each show their heading, line and text when non-empty and
     * hide all three otherwise, and an empty title shows track_has_no_title. For
     * DIALOG_TRACK_INFO_PROGRESS, starts the fetch for trackInfoItem: a remote task for streams,
     * an asset task for assets, and a stream-load task for other local items.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case DIALOG_TRACK_INFO: 
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText;
                View artistHeading;
                View artistLine;
                TextView artistText;
                View albumHeading;
                View albumLine;
                TextView albumText;
                View yearHeading;
                View yearLine;
                TextView yearText;
                View shoutcastHeading;
                View shoutcastLine;
                TextView shoutcastText;
                View descriptionHeading;
                View descriptionLine;
                TextView descriptionText;
                titleText = 
                    (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                artistLine = trackInfoView.findViewById(R.id.artist_line);
                artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
                
                albumHeading = trackInfoView.findViewById(R.id.album_heading);
                albumLine = trackInfoView.findViewById(R.id.album_line);
                albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
                
                yearHeading = trackInfoView.findViewById(R.id.year_heading);
                yearLine = trackInfoView.findViewById(R.id.year_line);
                yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
                
                shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
                
                descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                descriptionLine = trackInfoView.findViewById(R.id.description_line);
                descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
                            // Posting the scroll defers it until after this method has set the
                            // description text.
                            scrollView.post(
                                    new ScrollToRunnable(this, scrollView));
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
            break;
        case DIALOG_TRACK_INFO_PROGRESS:
            boolean loadStarted = false;
            if (trackInfoItem != null) {
                // Streams get their info from the stream URI through NowPlayingMetadataListener;
                // everything else goes through TrackInfoListener2.
                if (trackInfoItem.getTrackType().isStream()) {
                    loadStarted = true;
                    AudioItem streamItem = trackInfoItem;
                    trackInfoItem = streamItem;
                    NowPlayingMetadataListener listener = new NowPlayingMetadataListener(this, streamItem);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
                    loadTask = task;
                    task.execute(new String[] { streamItem.getUri() });
                } else {
                    AudioItem localItem = trackInfoItem;
                    loadStarted = true;
                    TrackInfoListener2 listener = new TrackInfoListener2(this, localItem);
                    trackInfoItem = localItem;
                    if (localItem.isAsset()) { // Asset task
                        loadTask = new AssetLoadTask(listener);
                        try {
                            String url = localItem.getUri();
                            // Example: folder "audio" and URI "a.mp3" open "audio/a.mp3". A null
                            // or empty folder opens the URI as it is.
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && ! "".equals(folder)) {
                                url = folder + "/" + url;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(url);
                            ((AssetLoadTask)loadTask).execute(new AssetFileDescriptor[] { fd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            loadTask = null;
                            trackInfoItem = null;
                            if ( handler != null ) {
                                handler.post(
                                        new ShowTrackInfoRunnable(this, localItem));
                            }
                        }
                    } else { // Local task
                        loadTask = new StreamLoadTask(listener);
                        String url = localItem.getUri();
                        ((StreamLoadTask)loadTask).execute(new String[] { url });
                    }
                }
            }
            // With no item to fetch, an error runnable is posted instead of leaving the progress
            // dialog up.
            if (! loadStarted) {
                if ( handler != null ) {
                    handler.post(new TrackInfoErrorRunnable2(this));
                }
            }
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react. An EXPANDED status re-expands, and SAVED reloads with a
     * one-day age limit; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = 
                Radio86318_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24*60*60*1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied to the ListView in onResume, after the list has been set up.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            ListView listView = (ListView)getListView();
            listView.onRestoreInstanceState(listState);
            // Cleared so a later resume does not jump back to the old scroll position.
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // onPause sets this back to false.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here mirror those onCreate reads back. trackInfoItem is written only when
     * non-null, which onCreate takes as a fetch in progress. The dialog's scroll offset is
     * captured only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        mediaSource = PodcastPreferences.getDefaultPlayMode(this);
        // bindPending stops a second bind while one is still pending, for example when playTrack
        // has already bound.
        if (! serviceBound && ! bindPending) {
            bindPending = true;
            Intent intent = new Intent(
            		"com.mivorio.dev331365.app438468.audio.action.START", 
            		null, 
            		this, 
            		AudioService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when not already registered, and onStop unregisters and
        // nulls it, so registrations pair up across start and stop.
        if (audioServiceReceiver == null) {
            IntentFilter filter = 
                new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio86318$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = 
                new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio86318$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = 
                new IntentFilter(
                        "com.mivorio.dev331365.app438468.Radio86318.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev331365.app438468.Radio86318.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.mivorio.dev331365.app438468.Radio86318.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev331365.app438468.Radio86318.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.mivorio.dev331365.app438468.Radio86318.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio86318$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Syncs the controls at once when the service is already available; a fresh bind is not
        // complete yet, so this returns early then.
        updatePlaybackUi();
    }

    /**
     * Reverses onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the info task, unbinds even when the bind is only pending, and
     * unregisters and nulls each receiver so onStart registers it again. The cached title view and
     * seek bar are dropped so they are looked up again later.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable 
                && ! Radio86318_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        if (serviceBound || bindPending) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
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
        // Also clears progressPending, so the spinner is not shown again on the next menu
        // creation.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
