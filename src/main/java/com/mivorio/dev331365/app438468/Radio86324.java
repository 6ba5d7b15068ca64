/*
 * Activity that lists a radio playlist and controls its playback through a bound AudioService.
 * onCreate builds the views and either asks Radio86324_PlaylistManager to load a saved playlist or
 * builds one straight from resource arrays. onStart binds the service and registers three
 * broadcast receivers, which call back into package-visible methods such as setTrackTitle,
 * updateProgress and setNewPlaylist; onStop saves the playlist, unbinds and unregisters them. The
 * playlist field is shared state: list taps, buttons and context-menu items move its current index
 * and hand it to the service, and the receivers replace it when a load or expansion finishes.
 * Track info is fetched by background tasks started from a progress dialog and carried across
 * recreation in the saved-state bundle.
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

public class Radio86324 extends SherlockListActivity implements View.OnClickListener {
  private static boolean debugFlag = true;
  /**
   * Dialog ids passed to showDialog; onCreateDialog builds and onPrepareDialog fills the dialog
   * for each.
   */
  static final int DIALOG_ERROR = 0;
  static final int DIALOG_TRACK_INFO = 2;
  static final int DIALOG_GETTING_TRACK_INFO = 3;
  /**
   * Static, so every instance of the activity shares one helper for the action bar drawable.
   */
  private static ThemeHelper themeHelper = new ThemeHelper();
  /**
   * -1 means not yet read; onCreate fills it from ActionBarHelper.getThemeId, and it is reused for
   * theming and the app name in share text.
   */
  int themeColor = -1;
  private TextView trackTitleView;
  TextView timeCurrentView;
  SeekBar seekBar;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * Overwritten in onStart from the stored default play mode.
   */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * One Toast reused by showToast, so a new message replaces the one on screen instead of queueing
   * behind it.
   */
  private Toast toast = null;
  /**
   * Switched between steady and blinking display by startElapsedTimer and stopElapsedTimer.
   */
  ProgressTicker elapsedTimer = new ProgressTicker(new ProgressTickerCallback(this));
  /**
   * Posted by updateProgress one second ahead while the service is playing.
   */
  Runnable progressUpdater = new ElapsedUpdater(this);
  private ImageView backgroundImage;
  /**
   * List scroll state taken in onSaveInstanceState and applied once in onResume, after which it is
   * cleared.
   */
  private Parcelable listState;
  private Radio86324$AudioServiceReceiver audioServiceReceiver;
  private Radio86324$PlaylistManagerReceiver playlistManagerReceiver;
  private Radio86324$SetRingtoneReceiver setRingtoneReceiver;
  /**
   * Last text passed to setTrackTitle; saved as "StatusText" and compared with the no-track string
   * by the audio service receiver.
   */
  String statusText;
  private View trackInfoView;
  /**
   * Running track-info task, cancelled in onDestroy.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Track whose info the progress dialog is fetching; saved as "GettingTrackInfo" so a recreated
   * activity can restart the fetch.
   */
  AudioItem pendingTrackItem;
  /**
   * Vertical scroll of the track-info dialog, saved only while that dialog is showing.
   */
  int trackInfoScrollY;
  /**
   * When false, onPrepareDialog leaves the track-info views as they are.
   */
  boolean showingTrackInfo;
  /**
   * Track-info fields shown by onPrepareDialog; empty or null values hide their heading, line and
   * text.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Bound playback service; null until the connection supplies it and again after onDestroy, so
   * every use checks it.
   */
  AudioService audioService;
  /**
   * onStart binds only when this and serviceBinding are both false; onStop unbinds when either is
   * true.
   */
  boolean serviceBound = false;
  /**
   * Set before bindService is called, so a second onStart or playTrack does not bind again while
   * the first bind is pending.
   */
  private boolean serviceBinding = false;
  private ServiceConnection audioConnection = new Radio86324PlaybackServiceConnection(this);
  /**
   * Bound cache service; when null the context-menu handlers fall back to starting
   * AudioCacheService with an intent.
   */
  AudioCacheService audioCacheService;
  boolean cacheBound = false;
  private ServiceConnection cacheConnection = new Radio86324CacheServiceConnection(this);
  /**
   * Loader cancelled and cleared in onStop.
   */
  private TrackInfoTask metadataLoader;
  Playlist playlist;
  /**
   * Feature switches read by the context and options menus; with these values only the share entry
   * is added and the share action provider is removed.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  private boolean shareProviderEnabled = false;
  /**
   * Refresh item found in onCreateOptionsMenu; null until then or when the menu has no refresh
   * action.
   */
  private MenuItem refreshMenuItem;
  /**
   * True when the playlist resources need expanding through the playlist manager; saved as
   * "PlaylistIsExpandable".
   */
  private boolean playlistExpandable;
  /**
   * Set when showRefreshProgress ran before the menu existed, so onCreateOptionsMenu shows the
   * spinner once the item is there.
   */
  private boolean progressPending;
  /**
   * Whether the options menu keeps its refresh item; set whenever the playlist is expandable.
   */
  private boolean needRefreshAction;
  private boolean retainingConfig;
  /**
   * Added to adapter positions to turn them into playlist indexes.
   */
  private int listOffset;
  boolean hasPlaylistContext = false;
  /**
   * Created on the thread that builds the activity, so its posted runnables run on that thread
   * after the current call returns.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation at creation; -1 when the display was not available.
   */
  private int rotation = -1;
  PendingTask pendingLoader;
  /**
   * When set, refreshList starts track 0 once if the service is preparing or paused on another
   * playlist; onCreate clears it.
   */
  boolean pendingRestore;

  /**
   * {@inheritDoc}
   *
   * @see android.app.Activity#onCreate(Bundle)
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    // inflate the radio controls into the music controls stub
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      // -1 is View.NO_ID, so the inflated controls keep the id from their own layout instead of
      // taking a new one.
      stub.setInflatedId(-1);
      View inflated = stub.inflate();
      if (inflated == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
        if (titleView != null) {
          try {
            // A colour string the parser rejects leaves the title view with its layout colour.
            titleView.setTextColor(ColorParser.parse("#bebebe"));
          } catch (IllegalArgumentException e) {}
        }
      }
    }
    // Each button is looked up only if not already set, and gets the activity as click listener
    // only when the layout has it.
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
    // Only the first creation reads the theme id; a value already set is kept.
    if (themeColor == -1) {
      themeColor = ActionBarHelper.getThemeId(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.configure(actionBar, false, themeHelper.getDrawable(this, "button_grid"));
      ActionBarHelper.applyTheme(this, actionBar, themeColor);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);
    // set the background image
    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.loadScaledImage(backgroundImage, getResources(), R.drawable.radio86324_background_image);
    }
    // apply the frosting color over the background
    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      frosting.setBackgroundColor(2134061875);
    }
    // read saved state information
    boolean trackInfoRequested = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
      trackInfoRequested = (pendingTrackItem != null) || showingTrackInfo;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      // Put the saved title back into the title view straight away.
      if (statusText != null) { setTrackTitle(statusText); }
      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    pendingRestore = false;
    // Only start a load or build here when the playlist manager is not already busy; otherwise its
    // broadcast will deliver the playlist.
    if (!Radio86324_PlaylistManager.isLoadingOrExpanding(this)) {
      // we aren't loading or expanding a playlist
      boolean expandOnStartup = !showingTrackInfo && !trackInfoRequested;
      playlistExpandable = Playlist.isExpandable(this, R.array.Radio86324_track_types, R.array.Radio86324_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // The maximum age sent to the manager is 24*60*60*1000 = 86,400,000 ms (one day) on a
        // normal start and 0 when track info was showing.
        loadPlaylist(expandOnStartup ? 24 * 60 * 60 * 1000 : 0);
      } else {
        // A playlist that needs no expanding is built directly from the resource arrays and bound
        // to the list without the manager.
        playlist = new PlaylistBuilder(this).setName("Radio86324/radio_playlist_438468_331365_86324")
            .setTrackArrays(this, R.array.Radio86324_track_files, R.array.Radio86324_track_titles,
                R.array.Radio86324_track_descriptions, R.array.Radio86324_track_types)
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        refreshList(listView);
      }
    } else {
      // A fresh start re-reads expandability; a recreated activity already restored both flags
      // from the bundle.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Radio86324_track_types, R.array.Radio86324_track_files);
        needRefreshAction = playlistExpandable;
      }
      // If the menu is not built yet, showRefreshProgress only sets progressPending.
      if (Radio86324_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    // Volume keys on this screen adjust the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityTracker.onCreate(this);
    AppSetup.init(this);
    Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      rotation = display.getRotation();
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu,v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // Adapter position plus listOffset gives the playlist index; the menu item id stays the
    // adapter position and onContextItemSelected adds the offset again.
    int playlistIndex = info.position + listOffset;
    // An invalid index leaves the menu without entries; group ids 6, 1, 2, 3 and 4 are the cases
    // onContextItemSelected switches on.
    if ((playlist != null) && (playlist.isValidIndex(playlistIndex))) {
      AudioItem item = playlist.getItem(playlistIndex);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry needs both the switch and a phone radio.
      if ((ringtoneEnabled) && (isTelephonyAvailable())) {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onBackPressed()
   */
  @Override
  public void onBackPressed() {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /*
   * (non-Javadoc)
   *
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v) {
    if (v != null) {
      int id = v.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          // The service is given this playlist and reset before the play request, so play always
          // starts from this screen's list.
          audioService.setPlaylist(playlist);
          audioService.reset();
          Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          // With no playlist the play request asks for track 0.
          int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
          serviceIntent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", trackIndex);
          // Sends the same player type 3 that onStart uses when binding.
          serviceIntent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
          startService(serviceIntent);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(serviceIntent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(serviceIntent);
        }
      } else if (id == R.id.prev) {
        // While the service plays this playlist the service moves the track; otherwise only the
        // local cursor moves and the list is redrawn.
        if (isPlayingThisPlaylist()) {
          Intent serviceIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
          startService(serviceIntent);
        } else if (playlist != null) {
          playlist.moveToPrevious();
          BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
          if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlayingThisPlaylist()) {
          Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(serviceIntent);
        } else if (playlist != null) {
          playlist.advance(AdvanceReason.MANUAL);
          BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
          if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // The shuffle box toggles between the two modes, using the mode getPlaylistMode reports.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        // Reads the stored repeat mode (OFF when unset) and steps OFF to ONE_TRACK to ALL_TRACKS
        // and back to OFF; valueOf throws for a stored name that is not a RepeatMode constant.
        RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
        switch(repeatMode) {
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    Intent serviceIntent;
    boolean handled = false;
    Intent intent = null;
    int itemId = item.getItemId();
    // Items with id -1 have no list row, so they go straight to the superclass.
    if (itemId != -1) {
      // Item ids are adapter positions, so the offset is added to reach the playlist index, as in
      // onCreateContextMenu.
      int playlistIndex = itemId + listOffset;
      switch (item.getGroupId()) {
        case 1:
          // The handler rechecks each switch, and reports the item handled even when the switch is
          // off.
          if (ringtoneEnabled) {
            setAsSound(playlistIndex, RingtoneManager.TYPE_RINGTONE);
          }
          handled = true;
          break;
        case 2:
          if (notificationEnabled) {
            setAsSound(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
          }
          handled = true;
          break;
        case 3:
          if (alarmEnabled) {
            setAsSound(playlistIndex, RingtoneManager.TYPE_ALARM);
          }
          handled = true;
          break;
        case 4:
          if (shareEnabled) {
            if (playlist != null) {
              AudioItem playItem = playlist.getItem(playlistIndex);
              if (playItem != null) {
                String listening_to = describeTrack(playItem);
                // A track that yields no text is shared with the app-name message instead.
                if (listening_to.length() == 0) {
                  listening_to = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeColor));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, listening_to);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          handled = true;
          break;
        case 6:
          if (playlist != null) {
            AudioItem playItem = playlist.getItem(playlistIndex);
            if (playItem != null) {
              TrackType source = playItem.getSource();
              if (source.isLiveStream()) {
                pendingTrackItem = playItem;
              } else {
                pendingTrackItem = playItem;
              }
              // showDialog leads to onPrepareDialog, which starts the fetch for pendingTrackItem.
              showDialog(DIALOG_GETTING_TRACK_INFO);
            }
          }
          handled = true;
          break;
        case 11:
          // download audio
          if (playlist != null) {
            AudioItem playItem = playlist.getItem(playlistIndex);
            // Only downloadable items that are not live streams can be cached; the bound service
            // is called directly, else the cache service is started with a download intent that
            // asks for autoplay.
            if ((playItem != null) && (playItem.isDownloadable()) && (!playItem.getSource().isLiveStream())) {
              if (audioCacheService != null) {
                audioCacheService.download(playItem.getUrl(), false, true);
              } else {
                serviceIntent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", playItem.getUrl());
                serviceIntent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);
                startService(serviceIntent);
              }
            }
          }
          handled = true;
          break;
        case 12:
          // pre-load audio
          if (playlist != null) {
            AudioItem playItem = playlist.getItem(playlistIndex);
            // Same as the download case, but with autoplay off so the file is only fetched.
            if ((playItem != null) && (playItem.isDownloadable()) && (!playItem.getSource().isLiveStream())) {
              if (audioCacheService != null) {
                audioCacheService.download(playItem.getUrl(), false, false);
              } else {
                serviceIntent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", playItem.getUrl());
                serviceIntent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
                startService(serviceIntent);
              }
            }
          }
          handled = true;
          break;
        case 13:
          // Cancelling needs the bound cache service; there is no intent fallback here.
          if ((playlist != null) && (audioCacheService != null)) {
            AudioItem playItem = playlist.getItem(playlistIndex);
            if (playItem != null) {
              audioCacheService.cancelDownload(playItem.getUrl());
            }
          }
          handled = true;
          break;
        case 14:
          playTrack(playlistIndex);
          handled = true;
          break;
        case 15:
          playTrack(playlistIndex);
          handled = true;
          break;
        case 16:
          // Pause and stop act only when the row is the track the service is playing from this
          // playlist; auto start is switched off first.
          if (audioService != null) {
            if ((playlist != null) && (playlist.matches(audioService.getPlaylist())) && (playlist.isPlayingIndex(playlistIndex))) {
              audioService.reset();
              audioService.setAutoStart(false);
              serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
              startService(serviceIntent);
            }
          }
          handled = true;
          break;
        case 17:
          if (audioService != null) {
            if ((playlist != null) && (playlist.matches(audioService.getPlaylist())) && (playlist.isPlayingIndex(playlistIndex))) {
              audioService.reset();
              audioService.setAutoStart(false);
              serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
              startService(serviceIntent);
            }
          }
          handled =true;
          break;
        case 18:
          if (audioService != null) {
            if (playlist != null) {
              boolean restartTimer = false;
              // For the playing row the track is also released; any row gets its stored progress
              // set to 0 when the cache service is bound.
              if ((playlist.matches(audioService.getPlaylist())) && (playlist.isPlayingIndex(playlistIndex))) {
                audioService.reset();
                audioService.setAutoStart(false);
                audioService.releaseTrack();
                if (audioCacheService != null) {
                  audioCacheService.setProgress(playlist.getTrackUri(playlistIndex), 0);
                }
                restartTimer = true;
              } else {
                if (audioCacheService != null) {
                  audioCacheService.setProgress(playlist.getTrackUri(playlistIndex), 0);
                  restartTimer = true;
                }
              }
              // The list is redrawn only when progress was reset.
              if (restartTimer) {
                BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                if (listAdapter != null) {
                  listAdapter.notifyDataSetChanged();
                }
              }
            }
          }
          handled = true;
          break;
        case 19:
          // delete
          if (playlist != null) {
            AudioItem playItem = playlist.getItem(playlistIndex);
            if (playItem != null) {
              if (audioCacheService != null) {
                // Deletion uses the bound cache service or falls back to a delete intent to
                // AudioCacheService.
                audioCacheService.deleteItem(playItem.getUrl());
              } else {
                serviceIntent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", playItem.getUrl());
                startService(serviceIntent);
              }
            }
          }
          handled = true;
          break;
        default:
          handled = super.onContextItemSelected(item);
      }
    } else {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onCreateDialog(int)
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dlg;
    switch (id) {
      case DIALOG_ERROR:
        // DialogFactory builds the error dialog.
        dlg = DialogFactory.create(this);
        break;
      case DIALOG_TRACK_INFO:
        LayoutInflater inflater = LayoutInflater.from(this);
        // The inflated view is kept in a field so onPrepareDialog can fill it and
        // onSaveInstanceState can read its scroll position.
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        dlg = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new OkListener(this))
            .setOnCancelListener(new CancelListener(this)).create();
        break;
      case DIALOG_GETTING_TRACK_INFO: {
        // Indeterminate spinner shown while a track-info task runs; its cancel listener handles
        // the user backing out.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.getting_track_info));
        pd.setIndeterminate(true);
        pd.setOnCancelListener(new ProgressCancelListener(this));
        dlg = pd;
      }
        break;
      default:
        dlg = super.onCreateDialog(id);
    }
    return dlg;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
   */
  @Override
  public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    if (shareProviderEnabled) {
      ShareActionProvider provider = null;
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        provider = (ShareActionProvider) item.getActionProvider();
        // ShareActionProvider methods are called as named: the first call takes the history file
        // name, the second the share intent.
        provider.a("share_history.xml");
        Intent shareIntent = createShareIntent();
        provider.a(shareIntent);
      }
    } else {
      menu.removeItem(R.id.share);
    }
    // add the default menu items
    inflater.inflate(R.menu.default_options_menu, menu);
    // Keep the refresh item only for expandable playlists, and show a spinner that was requested
    // before the menu existed.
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

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onDestroy()
   */
  @Override
  protected void onDestroy() {
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    AudioService service = audioService;
    // Cancel the running track-info task so it does not report back to a destroyed activity.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingTrackItem = null;
    audioService = null;
    if (backgroundImage != null) {
      // Drop both drawables so the background bitmap is no longer held by this view.
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    int row = position + listOffset;
    // A negative row, possible only with a negative offset, starts nothing.
    if (row >= 0) {
      playTrack(row);
    }
    super.onListItemClick(l, v, position, id);
  }

  /*
   * (non-Javadoc)
   *
   * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
   */
  @Override
  public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(serviceIntent);
        }
        handled = true;
        break;
      case R.id.refresh: {
        // The list position and playback state are written before expansion replaces the playlist.
        savePlaybackState();
        expandPlaylist();
        handled = true;
      }
        break;
      case R.id.share: {
        startActivity(createShareIntent());
        handled = true;
      }
        break;
      case R.id.goto_current_track: {
        if (playlist != null) {
          AudioService service = audioService;
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
      }
        break;
      // The shuffle and repeat cases do not set handled, so the item is also passed to
      // ActionBarHelper and the superclass.
      case R.id.shuffle_mode_on:
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        break;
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
    }
    // Each handler is tried only when the previous one returned false.
    return handled
        || ActionBarHelper.handleOptionsItem(this, item)
        || super.onOptionsItemSelected(item);
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onPause()
   */
  @Override
  protected void onPause() {
    ActivityTracker.onPause(this);
    super.onPause();
    // save the playback state when the application is paused
    savePlaybackState();
    retainingConfig = false;
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
      case DIALOG_TRACK_INFO:
        // Each optional field shows its heading, divider and text only when non-empty; otherwise
        // all three are set to GONE.
        if ((showingTrackInfo) && (trackInfoView != null)) {
          TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
          if (tv != null) {
            if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
              tv.setText(trackInfoTitle);
            } else {
              tv.setText(getString(R.string.track_has_no_title));
            }
          }
          View rl = trackInfoView.findViewById(R.id.artist_heading);
          View vw = trackInfoView.findViewById(R.id.artist_line);
          tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
          if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
            if (rl != null) { rl.setVisibility(View.VISIBLE); };
            if (vw != null) { vw.setVisibility(View.VISIBLE); }
            if (tv != null) {
              tv.setText(trackInfoArtist);
              tv.setVisibility(View.VISIBLE);
            }
          } else {
            if (rl != null) { rl.setVisibility(View.GONE); };
            if (vw != null) { vw.setVisibility(View.GONE); }
            if (tv != null) { tv.setVisibility(View.GONE); }
          }
          rl = trackInfoView.findViewById(R.id.album_heading);
          vw = trackInfoView.findViewById(R.id.album_line);
          tv = (TextView) trackInfoView.findViewById(R.id.album_text);
          if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
            if (rl != null) { rl.setVisibility(View.VISIBLE); };
            if (vw != null) { vw.setVisibility(View.VISIBLE); }
            if (tv != null) {
              tv.setText(trackInfoAlbum);
              tv.setVisibility(View.VISIBLE);
            }
          } else {
            if (rl != null) { rl.setVisibility(View.GONE); };
            if (vw != null) { vw.setVisibility(View.GONE); }
            if (tv != null) { tv.setVisibility(View.GONE); }
          }
          rl = trackInfoView.findViewById(R.id.year_heading);
          vw = trackInfoView.findViewById(R.id.year_line);
          tv = (TextView) trackInfoView.findViewById(R.id.year_text);
          if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
            if (rl != null) { rl.setVisibility(View.VISIBLE); };
            if (vw != null) { vw.setVisibility(View.VISIBLE); }
            if (tv != null) {
              tv.setText(trackInfoYear);
              tv.setVisibility(View.VISIBLE);
            }
          } else {
            if (rl != null) { rl.setVisibility(View.GONE); };
            if (vw != null) { vw.setVisibility(View.GONE); }
            if (tv != null) { tv.setVisibility(View.GONE); }
          }
          rl = trackInfoView.findViewById(R.id.shoutcast_heading);
          vw = trackInfoView.findViewById(R.id.shoutcast_line);
          tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
          if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
            if (rl != null) { rl.setVisibility(View.VISIBLE); };
            if (vw != null) { vw.setVisibility(View.VISIBLE); }
            if (tv != null) {
              tv.setText(trackInfoShoutcast);
              tv.setVisibility(View.VISIBLE);
            }
          } else {
            if (rl != null) { rl.setVisibility(View.GONE); };
            if (vw != null) { vw.setVisibility(View.GONE); }
            if (tv != null) { tv.setVisibility(View.GONE); }
          }
          rl = trackInfoView.findViewById(R.id.description_heading);
          vw = trackInfoView.findViewById(R.id.description_line);
          tv = (TextView) trackInfoView.findViewById(R.id.description_text);
          if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
            if (rl != null) { rl.setVisibility(View.VISIBLE); };
            if (vw != null) { vw.setVisibility(View.VISIBLE); }
            if (tv != null) {
              tv.setText(trackInfoDescription);
              tv.setVisibility(View.VISIBLE);
              ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              if (sv != null) {
                // Posted so the scroll happens after the dialog has laid out its new text.
                sv.post(new ScrollToBottom(this, sv));
              }
            }
          } else {
            if (rl != null) { rl.setVisibility(View.GONE); };
            if (vw != null) { vw.setVisibility(View.GONE); }
            if (tv != null) { tv.setVisibility(View.GONE); }
          }
        }
        break;
      case DIALOG_GETTING_TRACK_INFO:
        // Live streams get a remote metadata task on the URL, bundled assets an asset load task on
        // an opened file descriptor, and all other items a stream load task on the URL.
        final AudioItem item = pendingTrackItem;
        if (item != null) {
          if (item.getSource().isLiveStream()) {
            pendingTrackItem = item;
            Radio86324MetadataCallback callback = new Radio86324MetadataCallback(this, item);
            RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
            trackInfoTask = task;
            task.execute(item.getUrl());
          } else {
            pendingTrackItem = item;
            Radio86324TrackInfoCallback callback = new Radio86324TrackInfoCallback(this, item);
            if (item.isAsset()) {
              AssetLoadTask task = new AssetLoadTask(callback);
              trackInfoTask = task;
              try {
                String filename = item.getUrl();
                // Assets sit under the playlist folder when one is set: folder "radio" and url
                // "a.mp3" open "radio/a.mp3".
                String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
                if ((playlistFolder != null) && (!"".equals(playlistFolder))) {
                  filename = playlistFolder + "/" + filename;
                }
                AssetFileDescriptor assetDescriptor  = getAssets().openFd(filename);
                task.execute(assetDescriptor);
              } catch (IOException e) {
                e.printStackTrace();
                trackInfoTask = null;
                pendingTrackItem = null;
                if (handler != null) {
                  handler.post(new TrackInfoFailure(this, item));
                }
              }
            } else {
              StreamLoadTask task = new StreamLoadTask(callback);
              trackInfoTask = task;
              task.execute(item.getUrl());
            }
          }
        } else {
          // With no pending item, a notice is posted instead of starting a task.
          if (handler != null) {
            handler.post(new NoItemNotice(this));
          }
        }
        break;
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.actionbarsherlock.app.SherlockListActivity#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onRestart()
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    // Only expandable playlists are refreshed on restart: an EXPANDED status triggers a new
    // expansion and a SAVED status a load with a one-day maximum age.
    if (playlistExpandable) {
      ActivityTracker.onRestart();
      PlaylistStatus status = Radio86324_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(24 * 60 * 60 * 1000);
      }
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
   */
  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    listState = state.getParcelable("listState");
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume() {
    super.onResume();
    // Apply the list scroll state saved before recreation once, then forget it.
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityTracker.onResume(this);
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onRetainNonConfigurationInstance()
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    // Marks that the activity is being kept for a configuration change; onPause clears it.
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The list scroll state is stored in the field as well as the bundle.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (pendingTrackItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrackItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The dialog scroll position is only recorded while the track-info dialog is showing.
    if ((showingTrackInfo) && (trackInfoView != null)) {
      View sv = trackInfoView.findViewById(R.id.scrollview);
      if (sv != null) {
        trackInfoScrollY = sv.getScrollY();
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

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onStart()
   */
  @Override
  protected void onStart() {
    super.onStart();
    ActivityTracker.onStart(this);
    // ensure the action bar shows the correct theme
    ActionBarHelper.refreshTheme(getSupportActionBar(), themeColor);
    // Re-read each time the activity becomes visible, so a changed preference takes effect.
    playerType = PodcastPreferences.getDefaultPlayMode(this);
    // Start binding only if no binding exists or is pending; BIND_AUTO_CREATE creates the service
    // if needed.
    if ((!serviceBound) && (!serviceBinding)) {
      serviceBinding = true;
      Intent serviceIntent = new Intent("com.mivorio.dev331365.app438468.audio.action.START", null, this, AudioService.class);
      serviceIntent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
      bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    // register audio service receiver
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
      // The category is added so broadcasts that carry CATEGORY_DEFAULT still match the filter.
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Radio86324$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    // register receiver for set ringtone results
    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Radio86324$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.Radio86324.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev331365.app438468.Radio86324.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev331365.app438468.Radio86324.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev331365.app438468.Radio86324.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev331365.app438468.Radio86324.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Radio86324$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
    // Refresh the controls at once rather than waiting for the next broadcast.
    updateProgress();
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onStop()
   */
  @Override
  protected void onStop() {
    super.onStop();
    // Save only when the manager is not already saving or expanding, so an unfinished expansion is
    // not overwritten.
    if ((playlistExpandable) && (!Radio86324_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }
    if (metadataLoader != null) {
      metadataLoader.cancel(true);
      metadataLoader = null;
    }
    // Unbind whether the bind completed or is still pending, then clear both flags so onStart can
    // bind again.
    if (serviceBound || serviceBinding) {
      unbindService(audioConnection);
      serviceBound = false;
      serviceBinding = false;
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
    // Dropping the views makes setTrackTitle and resetProgress look them up again after the next
    // start.
    trackTitleView = null;
    seekBar = null;
    // Also clears progressPending, so a spinner request does not survive the stop.
    hideRefreshProgress();
    ActivityTracker.onStop(this);
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onUserLeaveHint()
   */
  @Override
  protected void onUserLeaveHint() {
    AudioService service = audioService;
  }

  /** Returns the "listening to" text describing the given track */
  private String describeTrack(AudioItem item) {
    String listeningTo = "";
    // For the title "Song", no album, artist "Band" and year "1999" the text becomes "Song (Band,
    // 1999)"; with an album "Live" it would be "Song (Live, Band, 1999)".
    String trackTitle = (item != null) ? item.getTitle(): "";
    if ((trackTitle != null) && (trackTitle.length() > 0)) {
      String trackAlbum = item.getAlbum();
      String trackArtist = item.getArtist();
      String trackYear = item.getYear();
      boolean albumAvailable = (trackAlbum != null) && (trackAlbum.length() > 0);
      boolean artistAvailable = (trackArtist != null) && (trackArtist.length() > 0);
      boolean yearAvailable = (trackYear != null) && (trackYear.length() > 0);
      if (albumAvailable || artistAvailable || yearAvailable) {
        trackTitle = trackTitle + " (";
        if (albumAvailable) {
          trackTitle = trackTitle + trackAlbum;
          if (artistAvailable) { trackTitle = trackTitle + ", " + trackArtist; }
          if (yearAvailable) { trackTitle = trackTitle + ", " + trackYear; }
        } else {
          if (artistAvailable) {
            trackTitle = trackTitle + trackArtist;
            if (yearAvailable) { trackTitle = trackTitle + ", " + trackYear; }
          } else {
            if (yearAvailable) { trackTitle = trackTitle + trackYear; }
          }
        }
        trackTitle = trackTitle + ")";
      }
      // Items marked for URI sharing get their URL appended after a space.
      if (item.shouldShareUri()) {
        if (trackTitle.length() > 0) { trackTitle = trackTitle + " "; }
        trackTitle = trackTitle + item.getUrl();
      }
      listeningTo = trackTitle;
    } else {
      // Without a title the URL alone is used, or "" when there is none.
      String trackUrl = (item != null) ? item.getUrl() : "";
      if ((trackUrl != null) && (trackUrl.length() > 0)) {
        listeningTo = item.getUrl();
      } else {
        listeningTo = "";
      }
    }
    // Every path ends by formatting the text into the listening-to string resource.
    listeningTo = getString(R.string.listening_to, listeningTo);
    return listeningTo;
  }

  /** Sets the provided track as a ringtone, notification sound or alarm tone */
  private void setAsSound(int index, int enumID) {
    String state = Environment.getExternalStorageState();
    // Checks run in order: external storage mounted, playlist present, index valid, not a live
    // stream, and for ringtones a phone radio; each failure shows its own message.
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist != null) {
        AudioItem selectedItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
        if (selectedItem != null) {
          if (!selectedItem.getSource().isLiveStream()) {
            if (isTelephonyAvailable() || (enumID != RingtoneManager.TYPE_RINGTONE)) {
              // The service gets the item, the playlist folder and the RingtoneManager type, and
              // reports back through the broadcasts the ringtone receiver listens for.
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", selectedItem);
              intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
              intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE", enumID);
              startService(intent);
            } else {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
          } else {
            String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(enumID));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(enumID));
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
  }

  /** Loads the current playlist */
  private void loadPlaylist(long maxAge) {
    // The manager answers with a loaded or not-loaded broadcast, which the playlist manager
    // receiver registered in onStart handles.
    Intent serviceIntent = new Intent("com.mivorio.dev331365.app438468.Radio86324.PlaylistManager.action.LOAD", null, this, Radio86324_PlaylistManager.class);
    serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86324_playlist.json");
    serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(serviceIntent);
  }

  /**
   * Binds the playlist to the list, restores the saved list position and starts a pending restore.
   *
   * @param listView
   *          the current ListView
   */
  void refreshList(final ListView listView) {
    if (listView != null) {
      // The first call creates the adapter; later calls swap the playlist into the existing one.
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(Radio86324.this, playlist, R.layout.audio_list_row_radio86324));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      // Restores the first visible row and its pixel offset written by savePlaybackState; with no
      // saved values the list starts at row 0.
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        int listIndex = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, top);
      }
      // A pending restore starts row 0 when the service is preparing or is paused on a different
      // playlist, and is cleared once checked.
      if ((pendingRestore) && (playlist != null) && (audioService != null)) {
        boolean isPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());
        if ((audioService.getState() == PlaybackState.Preparing) || ((audioService.isPaused()) && (!isPlayingThisPlaylist))) {
          playTrack(0);
        }
        pendingRestore = false;
      }
    }
  }

  /** Returns true if the audio for the given URL has been cached to a file */
  boolean isCached(String url) {
    // False when the cache service is not bound or the URL is null or empty; otherwise checks that
    // the file exists at the path the cache service gives.
    return (audioCacheService != null) && (url != null) && (url.length() > 0)
        && new File(audioCacheService.getFilePath(url)).exists();
  }

  /**
   * Hands the given playlist to the audio service, carrying the service's current track over
   * when the service plays a matching playlist
   *
   * @param newPlaylist
   *          the playlist to hand to the service
   */
  void setNewPlaylist(Playlist newPlaylist) {
    // Does nothing without a service or a new playlist; if the service has no playlist, the new
    // one is handed over as is.
    if ((audioService != null) && (newPlaylist != null)) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        // When the service plays a different playlist object that does not match the new one,
        // nothing is handed over.
        if (!servicePlaylist.isSameAs(playlist)) {
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }
          // The service's index is trusted only if it is set and still points at the service's
          // current item; otherwise the item is looked up by identity, then by URL.
          int serviceTrack = servicePlaylist.getCurrentIndex();
          if ((serviceTrack == -1) || (!AudioItem.isSameTrack(servicePlaylist.getItem(serviceTrack), audioService.getCurrentItem()))) {
            AudioItem currentTrack = audioService.getCurrentItem();
            if (currentTrack != null) {
              serviceTrack = newPlaylist.indexOf(currentTrack);
              if (serviceTrack == -1) {
                serviceTrack = newPlaylist.indexOfUri(currentTrack.getUrl());
              }
            } else {
              serviceTrack = -1;
            }
          }
          // Example: the service was on index 4, but its current item sits at index 2 of the new
          // playlist, so indexOf gives 2 and the new playlist continues from there.
          if (newPlaylist.isValidIndex(serviceTrack)) {
            newPlaylist.setCurrentIndex(serviceTrack);
          }
        }
        // The new playlist also takes the service's playback state before replacing the service's
        // playlist.
        newPlaylist.setPlaybackState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.reset();
    }
  }

  /**
   * Sets the playback mode
   *
   * @param mode
   *          the playback mode
   * @param message
   *          the message to display to the user; if null, no message is displayed
   */
  private void setPlaylistMode(PlaylistMode mode, String message) {
    Playlist currentPlaylist = null;
    // The mode is applied to both the screen's playlist and the service's, so they agree even when
    // the service plays another list.
    if (playlist != null) {
      playlist.setPlaylistMode(mode);
    }
    if (audioService != null) {
      currentPlaylist = audioService.getPlaylist();
    }
    if (currentPlaylist != null) {
      currentPlaylist.setPlaylistMode(mode);
    }
    // Stored as "PLAYLIST_MODE" in shared preferences, which getPlaylistMode reads when there is
    // neither playlist nor service.
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  /**
   * Sets the repeat mode
   *
   * @param mode
   *          the repeat mode
   * @param message
   *          the message to display to the user; if null, no message is displayed
   */
  private void setRepeatMode(RepeatMode mode, String message) {
    // Applies to the service, the local playlist and the stored "REPEAT_MODE" preference that the
    // repeat box reads next time.
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  /**
   * Shows a Toast message
   *
   * @param message
   *          the message to show
   */
  private void showToast(String message) {
    if ((message != null) && (message.length() > 0)) {
      // Created once with empty text and then only retargeted, so repeated calls show a single
      // toast.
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
   * Updates the visibility of the play/pause buttons depending on current playback state
   *
   * @param playing
   *          true if playback is active
   */
  void updatePlayPauseButtons(boolean playing) {
    // The pause button shows only while playing this screen's playlist, and exactly one of the two
    // buttons is visible.
    boolean showPause = (playing) && (isPlayingThisPlaylist());
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (showPause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (showPause) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /** Plays the specified row */
  void playTrack(int row) {
    if (playlist != null) {
      playlist.setCurrentIndex(row);
    }
    // Reads the item from the list adapter, so refreshList must have installed the adapter first.
    AudioItem item = (AudioItem) getListAdapter().getItem(row);
    if (item != null) {
      if (audioService != null) {
        // The service is given this playlist, reset and told not to auto start before the play
        // intent carries the row index.
        audioService.setPlaylist(playlist);
        audioService.reset();
        audioService.setAutoStart(false);
        Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        serviceIntent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", row);
        startService(serviceIntent);
        // Forces the next updateProgress to take the title from the service.
        trackTitleView = null;
        // If not bound yet, the same intent is used to bind; the connection then supplies the
        // service.
        if (!serviceBound) {
          serviceBinding = true;
          bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
          updateProgress();
        }
      }
    }
  }

  /** Updates the text label of the elapsed progress indicator */
  void setElapsedText(String text) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }

  /** Returns human-readable sound type for the given enum ID */
  private String getSoundTypeName(int enumID) {
    String typeName;
    switch (enumID) {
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
        // Only the three RingtoneManager types used by setAsSound are accepted; any other value
        // throws.
        throw new IllegalArgumentException("Invalid type: " + enumID);
    }
    return typeName;
  }

  /** Displays the current track title in the user interface */
  void setTrackTitle(String text) {
    // Stored even when the view is missing, so the text is still saved with the instance state.
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  /** Starts the elapsed time ticker and shows the elapsed time */
  void startElapsedTimer() {
    // Needs the elapsed time view; the ticker is set to steady display and the time made visible.
    if ((elapsedTimer != null) && (timeCurrentView != null)) {
      elapsedTimer.stopBlinking();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  /** Stops the elapsed time ticker */
  void stopElapsedTimer() {
    if (elapsedTimer != null) {
      // A paused track's elapsed time is left on screen in blinking mode.
      elapsedTimer.startBlinking();
    }
  }

  /** Resets the seek bar and the elapsed time to zero */
  void resetProgress() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    // Both the seek bar and the elapsed text go back to zero.
    setElapsedText("0:00");
  }

  /** Asynchronously expands the current playlist */
  final void expandPlaylist() {
    Intent serviceIntent = new Intent("com.mivorio.dev331365.app438468.Radio86324.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Radio86324_PlaylistManager.class);
    // A new empty playlist is published in the manager's shared slot; the manager fills it from
    // the resource arrays and saves it, and the receiver picks it up on PLAYLIST_EXPANDED.
    Playlist newPlaylist = new PlaylistBuilder(this).setName("Radio86324/radio_playlist_438468_331365_86324")
        .setExpandMode(ExpandMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();
    if (newPlaylist != null) {
      Radio86324_PlaylistManager.setCurrentPlaylist(newPlaylist);
      serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86324_track_files);
      serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86324_track_titles);
      serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86324_track_descriptions);
      serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86324_track_types);
      serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86324_playlist.json");
      serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(serviceIntent);
      showRefreshProgress();
    } else {
      // Without a playlist to fill, the user is told and the list is rebound to the current
      // playlist.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }

  /** Returns the playlist mode */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode playlistMode = null;
    if (playlistMode == null) {
      // Looks first at the screen's playlist, then the service, then the stored preference, which
      // defaults to SEQUENTIAL.
      if (playlist != null) {
        playlistMode = playlist.getPlaylistMode();
      } else if (audioService != null) {
        playlistMode = audioService.getPlaylistMode();
      } else {
        playlistMode = PlaylistMode.valueOf(getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
      }
    }
    return playlistMode;
  }

  /** Saves the list position and the playback state to the activity preferences */
  private void savePlaybackState() {
    // Example: scrolled so that row 5 is first with its top 30 pixels above the list gives
    // listIndex 5 and top -30, which refreshList restores with setSelectionFromTop.
    int listIndex = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    int top = (view == null) ? 0 : view.getTop();
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop", top);
        // Player state and current track are stored only when a playlist exists.
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /** Returns true if the current playlist is the active playback list */
  final boolean isPlayingThisPlaylist() {
    // False when either the service or the playlist is missing.
    return ((audioService != null) && (playlist != null)) ? playlist.matches(audioService.getPlaylist()) : false;
  }

  /** Returns true if the device has a phone radio and so can use ringtones */
  private boolean isTelephonyAvailable() {
    TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    // A missing telephony manager is treated as having a phone radio.
    return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /** Creates and returns a share intent for the current track */
  private Intent createShareIntent() {
    String listening_to = "";
    // Prefers the service's current track title, skipping the no-track placeholder, and appends
    // the URL when the item allows sharing it.
    if ((audioService != null) && (audioService.hasCurrentTrack())) {
      String trackTitle = audioService.getTrackTitle();
      if ((trackTitle != null) && (trackTitle.length() > 0)
          && (!trackTitle.equals(getString(R.string.no_track)))) {
        listening_to = getString(R.string.listening_to, trackTitle);
      }
      AudioItem playItem = audioService.getCurrentItem();
      if ((playItem != null) && (playItem.shouldShareUri())) {
        if (listening_to.length() > 0) {
          listening_to = listening_to + " ";
        }
        listening_to = listening_to + playItem.getUrl();
      }
    } else {
      // Without a current service track, the playlist's current item is described instead, if one
      // is selected.
      if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
        AudioItem playItem = playlist.getCurrentItem();
        listening_to = describeTrack(playItem);
      }
    }
    // Falls back to the app name when there is nothing else to share.
    if (listening_to.length() == 0) {
      listening_to = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeColor));
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, listening_to);
    return intent;
  }

  /** Shows the spinning refresh progress indicator in the action bar */
  private void showRefreshProgress() {
    // Before the menu exists the request is remembered in progressPending for onCreateOptionsMenu.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    } else {
      progressPending = true;
    }
  }

  /** Hides the spinning refresh progress indicator in the action bar */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    progressPending = false;
  }

  /** Updates the progress indicators to show the playback progress */
  final void updateProgress() {
    // Only acts while the service plays this screen's playlist.
    if (audioService != null) {
      if (isPlayingThisPlaylist()) {
        if (audioService.hasCurrentTrack()) {
          // The title is taken from the service only when the title view has not been looked up
          // since it was cleared.
          if (trackTitleView == null) {
            setTrackTitle(audioService.getTrackTitle());
          }
          int position = audioService.getPosition();
          // A position of -1 is shown as 0:00.
          if (position != -1) {
            setElapsedText(TimeFormatter.format(position));
          } else {
            setElapsedText("0:00");
          }
          // Schedules the next refresh one second ahead while the service is playing.
          if ((audioService.isPlaying()) && (timeCurrentView != null)) {
            timeCurrentView.postDelayed(progressUpdater, 1000);
          }
        } else {
          setElapsedText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
      }
    }
  }

  /** Saves the current playlist */
  final void savePlaylist() {
    Intent serviceIntent = new Intent("com.mivorio.dev331365.app438468.Radio86324.PlaylistManager.action.SAVE", null, this, Radio86324_PlaylistManager.class);
    serviceIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86324_playlist.json");
    // The playlist is placed in the manager's slot before the save request so the manager saves
    // this playlist.
    Radio86324_PlaylistManager.setCurrentPlaylist(playlist);
    startService(serviceIntent);
  }
}
