/*
 * Drives a radio station list screen: it builds or loads a playlist, shows it in a list, and
 * controls a playback service through start-service intents while mirroring the service's state in
 * the buttons, seek bar and title line. Playlist loading, saving and expansion are handed to a
 * playlist manager service, which returns results through a shared static playlist and broadcasts
 * that the playlist receiver turns into calls on this activity. The service binding and three
 * broadcast receivers are set up in onStart and released in onStop. Repeat and shuffle choices are
 * stored in shared preferences and applied to both the local playlist and the service. A track
 * info dialog loads metadata in a background task and keeps it through the saved instance state.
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
import android.text.format.DateUtils;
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
import android.widget.ListAdapter;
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

public class Radio86321 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Playlist shown in the list; it can be null until building or loading finishes, and many
	 * actions check for that.
	 */
	Playlist playlist;
	PendingTask infoLoader;
	/**
	 * Action bar theme id; -1 means not yet resolved, in which case onCreate asks ActionBarHelper
	 * for it.
	 */
	int themeId = -1;
	SeekBar seekBar;
	private PlayerType audioSourceType = PlayerType.STREAM;
    /**
     * Playback service in use; null until it is assigned and set to null again in onDestroy, so
     * callers check it before use.
     */
    AudioService audioService;
    /**
     * serviceBound and bindingPending together keep onStart from binding twice and tell onStop
     * whether an unbind is owed.
     */
    boolean serviceBound = false;
    private boolean bindingPending = false;
    private ServiceConnection playerConnection = new PlaybackServiceConnection(this);
    /**
     * Blinks the elapsed-time label while playback is paused; the receivers start and stop it.
     */
    ProgressTicker uiTicker = new ProgressTicker(new BlinkRunnable4(this));
    /**
     * Posted on the time label one second after updateNowPlaying finds the service playing.
     */
    Runnable tickRunnable = new ProgressUpdater3(this);
	/**
	 * With these starting values only the share entry is added to the row context menu; ringtone,
	 * notification and alarm entries are left out.
	 */
	private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareProviderEnabled = false;
    boolean trackInfoEnabled = false;
    private Radio86321$PlaylistManagerReceiver playlistReceiver;
    /**
     * When true, the next updateListAdapter with a service present may start the first track;
     * onCreate clears it.
     */
    boolean pendingPlaylistSync;
	private static boolean defaultEnabled = true;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTask2 pendingTask;

	/**
	 * List scroll state carried from onRestoreInstanceState to onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to list row positions to get playlist indices in clicks and context menus.
	 */
	private int listOffset;
	private boolean retainingConfig;
	/**
	 * Refresh action item, kept only when refreshActionNeeded; null before the menu exists.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when progress was requested before the menu existed, so onCreateOptionsMenu can show it
	 * then.
	 */
	private boolean refreshPending;
	/**
	 * Whether the menu keeps the refresh action; onCreate sets it for expandable playlists.
	 */
	private boolean refreshActionNeeded;
	private static ThemeHelper themeResolver = new ThemeHelper();
    private int rotation = -1;
	/**
	 * True when the track resources call for expansion through the manager; it gates saving in
	 * onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	
	AudioCacheService audioCacheService;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Last text passed to setTrackTitle; saved across recreation and compared with the no-track
     * string by the receivers.
     */
    String statusText;
	/**
	 * A single toast is reused, so each quick mode change replaces the previous message instead of
	 * queuing behind it.
	 */
	private Toast toast = null;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private Radio86321$SetRingtoneReceiver ringtoneReceiver;
	private Radio86321$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Handler on the thread that created the activity, used to post track-info fallbacks.
	 */
	private final Handler handler = new Handler();
	boolean playerReady;

	/**
	 * Builds dialogs by id: 0 comes from DialogFactory, 3 is an indeterminate progress dialog
	 * shown while track info is fetched, and 2 is the track info dialog. The content view of
	 * dialog 2 is kept in trackInfoView so onPrepareDialog can fill it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 3: {
			ProgressDialog pDialog = new ProgressDialog(this);
			dialog = pDialog;
			pDialog.setMessage(getString(com.mivorio.dev331365.app438468.R.string.getting_track_info));
			pDialog.setIndeterminate(true);
			pDialog.setOnCancelListener(new CancelTaskDialogListener(this));
		} break;
		case 2:
			{
				// The inflated view is stored because onPrepareDialog and onSaveInstanceState look
				// up its children later.
				trackInfoView = LayoutInflater.from(this).inflate(com.mivorio.dev331365.app438468.R.layout.audio_track_info, null);
				View content = trackInfoView;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(com.mivorio.dev331365.app438468.R.string.track_info_dialog_title);
				builder.setView(content);
	
				builder.setPositiveButton(android.R.string.ok, new DialogClickListener2(this));
				builder.setOnCancelListener(new DialogCancelListener2(this));
				
				AlertDialog dlg = builder.create();
				dialog = dlg;
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * For id 2, fills the info view from the trackInfo fields each time the dialog is shown. For
	 * id 3, starts the background task that fetches those fields for pendingTrackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if(id == 2) {
			// Nothing is filled unless showingTrackInfo is set, so the info fields must already be
			// loaded.
			if(showingTrackInfo) {
				if(trackInfoView != null) {
					TextView textView = (TextView)trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.title_text);
					if(textView != null) {
						// An empty title shows a placeholder, while the other sections below are
						// hidden entirely when empty.
						if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(getString(com.mivorio.dev331365.app438468.R.string.track_has_no_title));
						}
					}
	
					// Each optional section has a heading, a divider line and a text view that are
					// shown or hidden together; any view the layout lacks is skipped.
					View heading = trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.artist_heading);
					View line = trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.artist_text);
					if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if(heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if(line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if(textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if(heading != null) {
							heading.setVisibility(View.GONE);
						}
						if(line != null) {
							line.setVisibility(View.GONE);
						}
						if(textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
	
					heading = trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.album_heading);
					line = trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.album_text);
					if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if(heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if(line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if(textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if(heading != null) {
							heading.setVisibility(View.GONE);
						}
						if(line != null) {
							line.setVisibility(View.GONE);
						}
						if(textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
	
					heading = trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.year_heading);
					line = trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.year_text);
					if(trackInfoYear != null && trackInfoYear.length() > 0) {
						if(heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if(line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if(textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if(heading != null) {
							heading.setVisibility(View.GONE);
						}
						if(line != null) {
							line.setVisibility(View.GONE);
						}
						if(textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
	
					heading = trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.shoutcast_heading);
					line = trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.shoutcast_text);
					if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if(heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if(line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if(textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if(heading != null) {
							heading.setVisibility(View.GONE);
						}
						if(line != null) {
							line.setVisibility(View.GONE);
						}
						if(textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
	
					heading = trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.description_heading);
					line = trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.description_text);
					if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if(heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if(line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if(textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							
							// The scroll view work is posted rather than run now, so it runs after
							// the pending layout pass has sized the new text.
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.scrollview);
							if(scrollView != null) {
				                final ScrollView scrollView2 = scrollView;
								scrollView.post(new ScrollRunnable2(this, scrollView2));
							}
						}
					} else {
						if(heading != null) {
							heading.setVisibility(View.GONE);
						}
						if(line != null) {
							line.setVisibility(View.GONE);
						}
						if(textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			} 
		} else if (id == 3) {
			// There are three ways to fetch info: a remote task for live streams, an asset task
			// for packaged files and a stream task for other URIs. Each task is stored in
			// trackInfoTask so onDestroy can cancel it.
			AudioItem item = pendingTrackInfoItem;
			if(item != null) {
				if(item.getType().isLiveStream()) {
					pendingTrackInfoItem = item;
					StreamStatusCallback callback = new StreamStatusCallback(this, item);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					pendingTrackInfoItem = item;
					TrackInfoCallback3 tiCallback = new TrackInfoCallback3(this, item);
					if(item.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(tiCallback);
						trackInfoTask = task;
	
						try {
							String filename = item.getUri();
							// Asset paths are taken relative to the playlist folder when one is
							// set; for example, folder "radio" and URI "a.mp3" open "radio/a.mp3".
							String base = (playlist != null) ? playlist.getFolder() : null;
							if(base != null && !"".equals(base)) {
								filename = base + "/" + filename;
							}
							task.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if(handler != null) {
								handler.post(new TrackInfoFallbackRunnable(this, item));
							}
						}
					} else {
						StreamLoadTask task = new StreamLoadTask(tiCallback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without an item nothing is fetched, and TrackInfoErrorToast2 is posted.
				if(handler != null) {
					handler.post(new TrackInfoErrorToast2(this));
				}
			}
		}
	}

	/**
	 * Routes the on-screen controls. Play, pause and stop become service intents. Previous and
	 * next go to the service only while it holds this playlist, and otherwise just move the local
	 * cursor. The two indicator boxes cycle shuffle and repeat.
	 */
	@Override
	public void onClick(View v) {
		if(v != null) {
			int vId = v.getId();
			if(vId == com.mivorio.dev331365.app438468.R.id.play) {
				if(audioService != null) {
					// The service gets this playlist first so the play intent applies to it;
					// playback starts at the current index, or at 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.syncState();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
					intent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
				return;
			}
			if(vId == com.mivorio.dev331365.app438468.R.id.pause) {
				if(audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				return;
			}
			if(vId == com.mivorio.dev331365.app438468.R.id.stop) {
				if(audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				return;
			}
			if(vId == com.mivorio.dev331365.app438468.R.id.prev) {
				if(isPlayingPlaylist()) {
					// isPlayingPlaylist returning true guarantees audioService is non-null here.
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					// When the service is not on this playlist, only the highlighted track moves
					// and the list redraws.
					if(playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						// A duration of 1 is Toast.LENGTH_LONG.
						Toast.makeText(this, com.mivorio.dev331365.app438468.R.string.error_no_playlist, 1).show();
					}
				}
				return;
			}
			if(vId == com.mivorio.dev331365.app438468.R.id.next) {
				if(isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if(playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, com.mivorio.dev331365.app438468.R.string.error_no_playlist, 1).show();
					}
				}
				return;
			}
			if (vId == com.mivorio.dev331365.app438468.R.id.indicator_shuffle_box) {
				// Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
				// SEQUENTIAL.
				if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(com.mivorio.dev331365.app438468.R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(com.mivorio.dev331365.app438468.R.string.audio_shuffle_is_off));
				}
				return;
			}
			if(vId == com.mivorio.dev331365.app438468.R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the
				// stored preference rather than the playlist; a missing preference counts as OFF,
				// and a stored value must name a RepeatMode constant.
				SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE);
				RepeatMode mode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch(mode) {
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(com.mivorio.dev331365.app438468.R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(com.mivorio.dev331365.app438468.R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(com.mivorio.dev331365.app438468.R.string.repeating_current_song));
					break;
				default:
					break;
				}
			}
		}
	}


	/**
	 * Inflates the layout and controls, themes the action bar, and restores saved dialog and
	 * status state. It then either builds the playlist directly from resources or asks the
	 * playlist manager to load one; if the manager is already loading or expanding, its broadcast
	 * supplies the playlist later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(com.mivorio.dev331365.app438468.R.layout.audio_list);
	    
		// The controls come from a ViewStub switched to the radio layout; setInflatedId(-1) keeps
		// the inflated layout's own id, so the buttons can be found by id afterwards.
		final ViewStub music_controls = (ViewStub)findViewById(com.mivorio.dev331365.app438468.R.id.music_controls);
		if(music_controls != null) {
			music_controls.setLayoutResource(com.mivorio.dev331365.app438468.R.layout.radio_controls);
			music_controls.setInflatedId(-1);
	        
	        View controls = music_controls.inflate();
	        if(controls == null) {
	            music_controls.setVisibility(View.GONE);
	        } else {
	            TextView title = (TextView)controls.findViewById(com.mivorio.dev331365.app438468.R.id.track_title);
	            if(title != null) {
	                // If the color cannot be parsed, the title keeps the layout's default color.
	                try {
	                    int titleColor = ColorParser.parseColor("#bebebe");
	                    title.setTextColor(titleColor);
	                } catch(IllegalArgumentException iae) {}
	            }
	        }
		} 
	    
		// The buttons are found once here; updatePlayPauseButtons looks them up the same way if
		// the fields are still null.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(com.mivorio.dev331365.app438468.R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(com.mivorio.dev331365.app438468.R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(com.mivorio.dev331365.app438468.R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
	    
	    
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			int id = themeResolver.getDrawable(this, "button_grid");
			ActionBarHelper.configure(bar, false, id);
			ActionBarHelper.applyTheme(this, bar, themeId);
		}
	    
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(com.mivorio.dev331365.app438468.R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.loadScaledImage(backgroundImage, getResources(), com.mivorio.dev331365.app438468.R.drawable.radio86321_background_image);
		}
 
	    View frosting = findViewById(com.mivorio.dev331365.app438468.R.id.background_frosting);
	    if(frosting != null) {
	    	// 0x7f333333 is a dark gray at roughly half opacity (alpha 127 of 255), laid over the
	    	// background image.
	    	frosting.setBackgroundColor(0x7f333333);
	    }

	    boolean trackInfoNeeded = false;
	    if(savedInstanceState != null) {
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
	    	if(pendingTrackInfoItem != null) {
	    		trackInfoNeeded = true;
	    	}
	    	// The info dialog needs its data again if it was open or a lookup was still running
	    	// when the activity was recreated.
	    	trackInfoNeeded = showingTrackInfo || trackInfoNeeded;
	    	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	    	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	    	// Restoring statusText through setTrackTitle puts the old title back on screen before
	    	// the service reports anything.
	    	statusText = savedInstanceState.getString("StatusText");
	    	if(statusText != null) {
				setTrackTitle(statusText);
	    	}
			// These restored refresh flags may be replaced below when the manager is idle.
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }
	    
	    // Cleared on every creation, so updateListAdapter starts nothing on its own unless
	    // something sets the flag later.
	    pendingPlaylistSync = false;
	    
	    if(!Radio86321_PlaylistManager.isLoadingOrExpanding(this)) {
	    	playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev331365.app438468.R.array.Radio86321_track_types, com.mivorio.dev331365.app438468.R.array.Radio86321_track_files);
	    	
		    if(playlistExpandable) {
	    		refreshActionNeeded = true;
				// The maximum age passed to the manager is 0 when track info must be restored, and
				// otherwise one day (DateUtils.DAY_IN_MILLIS, 86,400,000 ms).
				loadPlaylist(trackInfoNeeded || showingTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
		    } else {
		    	// Non-expandable playlists are built at once from the track resource arrays and
		    	// shown without a round trip through the manager.
		    	playlist = new PlaylistBuilder(this).
		    		setPath("Radio86321/radio_playlist_438468_331365_86321").
		    		setTrackArrays(this, com.mivorio.dev331365.app438468.R.array.Radio86321_track_files, com.mivorio.dev331365.app438468.R.array.Radio86321_track_titles,
		    				com.mivorio.dev331365.app438468.R.array.Radio86321_track_descriptions, com.mivorio.dev331365.app438468.R.array.Radio86321_track_types). 
		    		setExpandMode(ExpandMode.AUTOMATIC).
		    	    setPlaylistMode(getPlaylistMode()).
		    		setRepeatMode(RepeatMode.OFF).
		    		setOwnerClassName(getClass().getName()).
		    		build();

		    	updateListAdapter(listView);
		    }
	    } else {
	    	// On a fresh start while the manager is busy, expandability is still worked out so the
	    	// refresh action is offered.
	    	if(savedInstanceState == null) {
		    	playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev331365.app438468.R.array.Radio86321_track_types, com.mivorio.dev331365.app438468.R.array.Radio86321_track_files);
	    		refreshActionNeeded = playlistExpandable;
	    	}
	    	// If an expansion is already running, progress is shown now, or held until the menu
	    	// exists.
	    	if(Radio86321_PlaylistManager.isExpanding(this)) {
		    	showRefreshProgress();
	    	}
	    }
	    
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    ActivityTracker.onCreate(this);
	    AppSetup.initialize(this);

		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if(display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Cancels a running track info task and drops the service reference and the background image
	 * drawables; the service binding itself is released in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		AudioService service = audioService;

		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		
		// Both the image and the background drawable are cleared, so the view holds no drawable
		// once the activity is gone.
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int localPosition, long id) {
		// Row position plus listOffset gives the playlist index; negative results are ignored.
		int position = listOffset + localPosition;
		if(position >= 0) {
			playTrack(position);
		}
		super.onListItemClick(list, view, localPosition, id);
	}

	/**
	 * Stores the scroll position and playlist state in preferences each time the activity leaves
	 * the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are reconciled. An EXPANDED status starts a new expansion, and
		// SAVED reloads the saved file with the one-day maximum age.
		if(playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio86321_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, where it is applied to the list once and then cleared.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.onResume(this);
	}

	/**
	 * Saves the list scroll state, the pending info item, the visible dialog's scroll offset and
	 * every info string, so onCreate can rebuild the dialog after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    	
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if(pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read and written only while the info dialog is shown.
		if(showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(com.mivorio.dev331365.app438468.R.id.scrollview);
			if(view != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Binds to the playback service and registers the three broadcast receivers. Each step is
	 * guarded by its flag or a null field, so a repeated onStart neither binds nor registers
	 * twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		audioSourceType = PodcastPreferences.getDefaultPlayMode(this);
		
        if(!serviceBound && !bindingPending) {
            bindingPending = true;
			// The bind intent carries the START action; BIND_AUTO_CREATE creates the service if it
			// is not already running.
			Intent baseIntent = new Intent("com.mivorio.dev331365.app438468.audio.action.START", null, this, AudioService.class);
			baseIntent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
			bindService(baseIntent, playerConnection, BIND_AUTO_CREATE);
		}

        if(audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
            // Broadcasts match a dynamically registered filter only if all of their categories are
            // in it, so adding CATEGORY_DEFAULT lets intents that carry that category through.
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Radio86321$AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, audioServiceFilter);
    		}
    	}
        
        if(ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver = new Radio86321$SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null) {
    			registerReceiver(ringtoneReceiver, ringtoneFilter);
    		}
    	}

        if(playlistReceiver == null) {
        	IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	playlistFilter.addAction("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.broadcast.ERROR");
        	playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistReceiver = new Radio86321$PlaylistManagerReceiver(this);
    		if (playlistReceiver != null) {
    			registerReceiver(playlistReceiver, playlistFilter);
    		}
    	}

        // Shows current progress right away when a service is already assigned; otherwise
        // updateNowPlaying does nothing.
        updateNowPlaying();
	}

	/**
	 * Reverses onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache task, unbinds and unregisters, and forgets cached views so they
	 * are looked up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
        if(playlistExpandable && !Radio86321_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
		
        if(pendingTask != null) {
        	pendingTask.cancel(true);
        	pendingTask = null;
        }

		// A bind still in progress is also unbound, since bindService has already been called for
		// it.
		if(serviceBound || bindingPending) {
			unbindService(playerConnection);
			serviceBound = false;
			bindingPending = false;
		}
		
        if(audioServiceReceiver != null) {
    		unregisterReceiver(audioServiceReceiver);
    		audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null) {
    		unregisterReceiver(ringtoneReceiver);
    		ringtoneReceiver = null;
        }
        if(playlistReceiver != null) {
    		unregisterReceiver(playlistReceiver);
    		playlistReceiver = null;
        }

    	// Clearing the cached views makes setTrackTitle and the Stopped handler find them again
    	// after a restart.
    	trackTitleView = null;
        seekBar = null;
        
        // Any spinner is removed and refreshPending is cleared.
        hideRefreshProgress();
		
		ActivityTracker.onStop(this);
	}
	
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Builds the share text for one item: the title, then artist, album and year in parentheses,
	 * then the URI when the item shows it. Without a title, the URI alone is used. The result is
	 * always inserted into the listening_to string.
	 */
	private String buildListeningText(AudioItem item) {
		String result = "";
		if(item != null) {
			String track = item.getTitle();
			if(track != null && track.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Present parts are joined with commas; for example, title "Jazz", artist "Ann"
				// and year "1999" with no album give "Jazz (Ann, 1999)".
				if(hasArtist || hasAlbum || hasYear) {
					track += " (";
					if(hasArtist) {
						track += artist;
						if(hasAlbum) {
							track += ", " + album;
						}
						if(hasYear) {
							track += ", " + year;
						}
					} else if(hasAlbum) {
						track += album;
						if(hasYear) {
							track += ", " + year;
						}
					} else if(hasYear) {
						track += year;
					}
					track += ")";
				}
				if(item.showsUri()) {
					if(track.length() > 0) {
						track += " ";
					}
					track += item.getUri();
				}
				result = track;
			} else {
				String target = item.getUri();
				if(target != null && target.length() > 0) {
					result = item.getUri();
				}
			}
		}
		int id = R.string.listening_to;
		return getString(id, result);
	}

	/**
	 * Prefers the service's now-playing text, then the local playlist's current item, then the
	 * action bar title, and wraps the chosen text in a plain-text SEND intent.
	 */
	private Intent createShareIntent() {
		String listeningTo = "";
		if(audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			// The no-track placeholder is treated as no title, so it is never shared.
			if(trackTitle == null || trackTitle.length() <= 0 || trackTitle.equals(getString(com.mivorio.dev331365.app438468.R.string.no_track))) {
				trackTitle = "";
			}
			listeningTo = trackTitle;
			if (trackTitle.length() > 0) {
				listeningTo = getString(com.mivorio.dev331365.app438468.R.string.listening_to, trackTitle);
			}
			AudioItem tag2 = audioService.getCurrentItem();
			// The URI is added even when the title was empty, and in that case it is shared on its
			// own.
			if (tag2 != null && tag2.showsUri()) {
				if (listeningTo.length() > 0) {
					listeningTo = listeningTo + " ";
				}
				listeningTo = listeningTo + tag2.getUri();
			}
		} else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
			listeningTo = buildListeningText(playlist.getCurrentItem());
		}
		if(listeningTo.length() == 0) {
			listeningTo = ActionBarHelper.getTitle(this, themeId);
			listeningTo = getString(R.string.listening_to, listeningTo);
		}
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", listeningTo);
		return intent;
	}

	/**
	 * Inflates the radio menu, then keeps or removes the share provider and refresh items
	 * according to the flags; the refresh item is remembered so progress can be shown on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(com.mivorio.dev331365.app438468.R.menu.radio_list_options_menu, menu);

		if(shareProviderEnabled) {
			MenuItem item = menu.findItem(com.mivorio.dev331365.app438468.R.id.share);
			if (item != null) {
			  ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
			  provider.setShareHistoryFileName("share_history.xml");
			  Intent shareIntent = createShareIntent();
			  provider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(com.mivorio.dev331365.app438468.R.id.share);
		}
		
		inflater.inflate(com.mivorio.dev331365.app438468.R.menu.default_options_menu, menu);
	    if(refreshActionNeeded) {
	    	refreshMenuItem = menu.findItem(com.mivorio.dev331365.app438468.R.id.refresh);
			// A progress request made before the menu existed is carried out now.
			if(refreshPending) {
				showRefreshProgress();
			}
	    } else {
	    	refreshMenuItem = null;
	    	menu.removeItem(com.mivorio.dev331365.app438468.R.id.refresh);
	    }
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handles menu actions; any item not handled here goes to ActionBarHelper and then to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		String toastMessage = null;
		switch (item.getItemId()) {
		case com.mivorio.dev331365.app438468.R.id.refresh:
			// The scroll position is saved before the expansion replaces the list.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case com.mivorio.dev331365.app438468.R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case com.mivorio.dev331365.app438468.R.id.stop:
			if(audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		// The shuffle items set the mode but leave handled false, so the item still goes on to
		// ActionBarHelper and the superclass.
		case com.mivorio.dev331365.app438468.R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case com.mivorio.dev331365.app438468.R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case com.mivorio.dev331365.app438468.R.id.repeat_mode_off:
			// The repeat items count as handled only when a playlist exists; without one they fall
			// through.
			if(playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case com.mivorio.dev331365.app438468.R.id.repeat_mode_single:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case com.mivorio.dev331365.app438468.R.id.repeat_mode_all:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case com.mivorio.dev331365.app438468.R.id.goto_current_track:
			if(playlist != null) {
				AudioService service = audioService;
				
			}
			toastMessage = getString(com.mivorio.dev331365.app438468.R.string.no_current_track);
			handled = true;
			break;
		}
		if(toastMessage != null) {
			Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
		}
		// Handled items stop here; otherwise ActionBarHelper gets the item before the superclass
		// does.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the row menu only for valid playlist rows. Each entry's group id selects the action,
	 * and its item id carries the row position, which onContextItemSelected turns back into a
	 * playlist index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position plus listOffset is the playlist index, while the menu entries store the
		// raw row position.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, com.mivorio.dev331365.app438468.R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(com.mivorio.dev331365.app438468.R.string.audio_context_menu_title);
			}
			// The ringtone entry also requires a phone radio.
			if (ringtoneAllowed && hasVoiceSupport()) {
			    menu.add(1, info.position, 0, com.mivorio.dev331365.app438468.R.string.audio_context_menu_ringtone);
			}
			if(notificationAllowed) {
				menu.add(2, info.position, 0, com.mivorio.dev331365.app438468.R.string.audio_context_menu_notification_sound);
			}
			if(alarmAllowed) {
				menu.add(3, info.position, 0, com.mivorio.dev331365.app438468.R.string.audio_context_menu_alarm_sound);
			}
			if(shareAllowed) {
				menu.add(4, info.position, 0, com.mivorio.dev331365.app438468.R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dispatches on the group id set by onCreateContextMenu and acts on the playlist row it names.
	 * Unknown groups, and entries whose id is -1, go to the superclass instead.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		if(itemId != -1) {
			// Menu item ids hold the list position of the selected row
			int position = listOffset + itemId;
			switch(item.getGroupId()) {
			case 1:
				if(ringtoneAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if(notificationAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if(alarmAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if(shareAllowed) {
					Intent intent;
					if(playlist != null) {
						AudioItem track = playlist.getItem(position);
						if(track != null) {
							String listeningTo = buildListeningText(track);
							if(listeningTo.length() == 0) {
								listeningTo = getString(com.mivorio.dev331365.app438468.R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT", listeningTo);
						} else {
							Toast.makeText(this, com.mivorio.dev331365.app438468.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, com.mivorio.dev331365.app438468.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if(intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if(playlist != null) {
					AudioItem track = playlist.getItem(position);
					if(track != null) {
						track.getType().isLiveStream();
						pendingTrackInfoItem = track;
						showDialog(3);
					}
				}
				break;
			case 11:
				if(playlist != null) {
					AudioItem track = playlist.getItem(position);
					// Downloads apply only to cacheable, non-live tracks. The assigned cache
					// service is used directly when present; otherwise an intent starts it. Group
					// 11 requests autoplay and group 12 does not.
					if(track != null && track.isCacheable() && !track.getType().isLiveStream()) {
						if(audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", track.getUri());
							intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if(playlist != null) {
					AudioItem track = playlist.getItem(position);
					if(track != null && track.isCacheable() && !track.getType().isLiveStream()) {
						if(audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", track.getUri());
							intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs an assigned cache service; without one nothing happens.
				if(playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(position);
					if(track != null) {
						audioCacheService.cancelDownload(track.getUri());
					}
				}
				break;
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16:
				// Pause and stop act only when the row is the current track of the same playlist
				// the service holds.
				if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
					audioService.syncState();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
					audioService.syncState();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				// Resets the row's saved progress to 0. If the row is the service's current track,
				// the player is released first. The list redraws only when something actually
				// changed.
				if(audioService != null && playlist != null) {
					boolean changed;
					if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
						audioService.syncState();
						audioService.setAutoPlay(false);
						audioService.releasePlayer();
						if(audioCacheService != null) {
							audioCacheService.setProgress(playlist.getTrackUri(position), 0);
						}
						changed = true;
					} else if(audioCacheService != null) {
						audioCacheService.setProgress(playlist.getTrackUri(position), 0);
						changed = true;
					} else {
						changed = false;
					}
					if(changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// The cached copy is deleted through the assigned cache service if there is one,
				// and otherwise through a DELETE intent.
				if(playlist != null) {
					AudioItem track = playlist.getItem(position);
					if(track != null) {
						if(audioCacheService != null) {
							audioCacheService.deleteItem(track.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", track.getUri());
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
	 * Writes the elapsed-time label, finding the view the first time it is needed; the receivers
	 * use it too.
	 */
	void setTimeCurrent(String time) {
        if(timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(com.mivorio.dev331365.app438468.R.id.time_current);
        }
        if(timeCurrentView != null) {
        	timeCurrentView.setText(time);
        }
	}
	
	/**
	 * statusText is updated even when no title view exists, so saved state and the receivers'
	 * no-track checks see the latest text.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		
        if(trackTitleView == null) {
        	trackTitleView = (TextView)findViewById(com.mivorio.dev331365.app438468.R.id.track_title);
        }
        if(trackTitleView != null) {
        	trackTitleView.setText(title);
        }
	}
	
	/**
	 * Only a device reporting PHONE_TYPE_NONE counts as lacking voice; if the telephony manager is
	 * missing, voice is assumed.
	 */
	private boolean hasVoiceSupport() {
		boolean hasVoice = true;
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if(manager != null) {
			hasVoice = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasVoice;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Applies the mode to both the local playlist and the service's playlist, which may be
	 * different objects, then stores it as PLAYLIST_MODE for getPlaylistMode. The toast is
	 * optional.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toast) {
		Playlist toPlaylist = playlist;
		if(toPlaylist != null) {
			toPlaylist.setPlaylistMode(mode);
		}
		AudioService service = audioService;
		toPlaylist = service != null ? service.getPlaylist() : null;
		if(toPlaylist != null) {
			toPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if(toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}
	
	/**
	 * Sets repeat on the service itself rather than on its playlist, and on the local playlist,
	 * then stores REPEAT_MODE, the value the repeat box cycles from.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		AudioService service = audioService;
		if(service != null) {
			service.setRepeatMode(mode);
		}
		Playlist toPlaylist = playlist;
		if(toPlaylist != null) {
			toPlaylist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}
	
	private void showToast(String message) {
		if(message != null && message.length() > 0) {
			if(toast == null) {
				// The toast is created once with empty text and reused, so each new message
				// replaces the last one.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			} 
			if(toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Shows exactly one of play and pause. Pause appears only while the service plays this
	 * activity's playlist; otherwise play appears, even if another playlist is playing.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean hideLeftButton = playing && isPlayingPlaylist();
		if(playButton == null) {
			playButton = (ImageButton)findViewById(com.mivorio.dev331365.app438468.R.id.play);
		}
		if(playButton != null) {
			if (hideLeftButton) {
		           playButton.setVisibility(View.GONE);
		    } else {
		           playButton.setVisibility(View.VISIBLE);
		    }
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(com.mivorio.dev331365.app438468.R.id.pause);
		}
		if(pauseButton != null) {
			if (hideLeftButton) {
		           pauseButton.setVisibility(View.VISIBLE);
		    } else {
		           pauseButton.setVisibility(View.GONE);
		    }
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON file; the answer reaches the playlist
	 * receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeInMillis) {
		Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.action.LOAD", null, this, Radio86321_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86321_playlist.json");
		intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
		startService(intent);
	}

	/**
	 * The playlist goes into the manager's static slot before the SAVE intent is sent, because the
	 * intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.action.SAVE", null, this, Radio86321_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86321_playlist.json");
		Radio86321_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Builds a playlist with no track arrays and sends it to the manager through its static slot,
	 * together with the resource array ids, asking it to expand and then save. PLAYLIST_EXPANDED
	 * or an expansion error ends the progress shown here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86321.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio86321_PlaylistManager.class);
		Playlist toPlaylist = new PlaylistBuilder(this).
			setPath("Radio86321/radio_playlist_438468_331365_86321").
			setExpandMode(ExpandMode.AUTOMATIC).
			setPlaylistMode(getPlaylistMode()).
		    setRepeatMode(RepeatMode.OFF).
			setOwnerClassName(getClass().getName()).
			build();

		// If the builder returns null, a toast is shown and the list is rebound to the current
		// playlist.
		if(toPlaylist != null) {
			Radio86321_PlaylistManager.setCurrentPlaylist(toPlaylist);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev331365.app438468.R.array.Radio86321_track_files);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev331365.app438468.R.array.Radio86321_track_titles);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev331365.app438468.R.array.Radio86321_track_descriptions);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev331365.app438468.R.array.Radio86321_track_types);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86321_playlist.json");
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, com.mivorio.dev331365.app438468.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	private void showRefreshProgress() {
		// With the menu present, the spinner replaces the refresh icon at once and no request is
		// left pending.
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(com.mivorio.dev331365.app438468.R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			// The menu is not ready yet, show the progress once it is created
			refreshPending = true;
		}
	}

	/**
	 * Works whether or not the menu exists, and always drops a pending request.
	 */
	final void hideRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}
	
	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
	 * saved scroll position. If a playlist sync is pending and a service is present, it may start
	 * the first track.
	 */
	void updateListAdapter(ListView list) {
	    if(list != null) {
	    	ListAdapter listAdapter = getListAdapter();
	    	if(listAdapter == null) {
		        setListAdapter(new PlaylistAdapter(this, playlist, com.mivorio.dev331365.app438468.R.layout.audio_list_row_radio86321));
	    	} else {
	    		// Any adapter already set is taken to be a PlaylistAdapter, the only kind this
	    		// class sets.
	    		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	    		if(adapter != null) {
	    			adapter.setPlaylist(playlist);
	    		}
	    	}
	        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	        if(prefs != null) {
	        	// listIndex and listTop are written by savePlaybackState; both default to 0, which
	        	// means the top of the list.
	        	int listIndex = prefs.getInt("listIndex", 0);
	        	int listTop = prefs.getInt("listTop", 0);
	            getListView().setSelectionFromTop(listIndex, listTop);
	        }

	    	if(pendingPlaylistSync && playlist != null) {
	    		AudioService service = audioService;
	    		if(service != null) {
	    			Playlist servicePlaylist = service.getPlaylist();
	    			boolean plistsMatch = playlist.isSamePlaylist(servicePlaylist);
	    			if(service.isIdle() || (service.isPaused() && !plistsMatch)) {
	    				// We aren't playing yet or the playlist has changed and we are paused so we
	    				// should start playing now.
	    				playTrack(0);
	    			}
	    			// The flag is cleared only when a service is present, so a sync requested
	    			// before then waits for a later call.
	    			pendingPlaylistSync = false;
	    		}
	    	}
	    }
	}

	/**
	 * Makes the new playlist the service's playlist while keeping the service's place in it. When
	 * the service holds another copy of the same playlist, the current index is carried over or
	 * looked up by item and then by URI. The player state is then copied and the service resyncs.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if(audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null) {
				// A service playlist that matches the activity's playlist needs no index
				// adjustment; only its state is copied.
				if(!servicePlaylist.matches((Object) playlist)) {
					if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
						// A service on an unrelated playlist is left untouched, and it is not
						// given the new playlist either.
						return;
					}
					// We may have added tracks so the current track index has to match the
					// AudioService again. If the service's current track is another one then
					// try to find its index in the new playlist.
					int trackIndex = servicePlaylist.getCurrentTrackIndex();
					if(trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if(current != null) {
							// First try to find it by object then by Uri
							trackIndex = newPlaylist.indexOf(current);
							if(trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index that the new playlist rejects leaves that playlist's own current
					// index in place.
					if(newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getPlaybackState());
			}
			// A service that had no playlist is simply handed the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.syncState();
		}
	}

	/**
	 * A track counts as cached only when a cache service is assigned and the file for the URI
	 * exists; a null or empty URI never counts.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * A stored preference wins; without one, the local playlist, then the service, then SEQUENTIAL
	 * decide. A stored value must name a PlaylistMode constant.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE);
		String saved = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
		if(saved != null) {
			mode = PlaylistMode.valueOf(saved);
		}
		if(mode == null) {
			if(playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if(audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Compares only playlist identity through isSamePlaylist; it does not look at whether audio is
	 * actually playing.
	 */
	final boolean isPlayingPlaylist() {
		boolean playing = false;
		AudioService service = audioService;
		if(service != null && playlist != null) {
			playing = playlist.isSamePlaylist(service.getPlaylist());
		}

		return playing;
	}
	
	/**
	 * Checks that external storage is mounted, that the row is valid, that the track is not a live
	 * stream and, for ringtones, that the device has voice. It then sends the item and folder to
	 * SetRingtoneService. Each failure shows its own toast.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			boolean cannotSet = false;
			if(playlist != null) {
				if(playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if(item != null) {
					// Live streams are refused, and the toast names the requested sound type.
					if(item.getType().isLiveStream()) {
						cannotSet = true;
						Toast.makeText(this, getString(com.mivorio.dev331365.app438468.R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasVoiceSupport() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						cannotSet = true;
						Toast.makeText(this, com.mivorio.dev331365.app438468.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						cannotSet = false;
					}
					if(!cannotSet) {
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(ringtoneIntent);
					}
				} else {
					Toast.makeText(this, com.mivorio.dev331365.app438468.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, com.mivorio.dev331365.app438468.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(com.mivorio.dev331365.app438468.R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display names; any other value throws, so callers
	 * must pass one of them.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;
		switch(ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(com.mivorio.dev331365.app438468.R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(com.mivorio.dev331365.app438468.R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(com.mivorio.dev331365.app438468.R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	private ServiceConnection cacheConnection = new CacheServiceConnection5(this);

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Moves the playlist cursor. Then, if the adapter has an item at that row and a service
	 * exists, it gives the service this playlist and sends a play intent for the index.
	 */
	void playTrack(int index) {
		if(playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		// The item is read from the adapter at the same index, which requires an adapter to be
		// set.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if(item != null) {
			AudioService service = audioService;
			if(service != null) {
				service.setPlaylist(playlist);
				service.syncState();
				service.setAutoPlay(false);
				Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
				intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", index);
				startService(intent);
				// Dropping the cached title view makes updateNowPlaying reload the title from the
				// service.
				trackTitleView = null;
				// If the service is not bound yet, the same play intent is used to bind; otherwise
				// the screen is refreshed at once.
				if(!serviceBound) {
					bindingPending = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
		        	updateNowPlaying();
				}
			}
		}
	}
	
	/**
	 * Refreshes the title, elapsed time and buttons from the service, but only while the service
	 * holds this playlist. The title is written only when no title view is cached, which callers
	 * force by clearing trackTitleView.
	 */
	final void updateNowPlaying() {
		AudioService service = audioService;
		if (service != null && isPlayingPlaylist()) {
			if (service.hasCurrentTrack()) {
				if(trackTitleView == null) {
					setTrackTitle(service.getNowPlayingText());
				}
    			int position = service.getPosition();
    			// A position of -1 is shown as 0:00.
    			if(position != -1) {
    				setTimeCurrent(TimeFormatter.format(position));
    			} else {
        			setTimeCurrent("0:00");
    			}
    			boolean playing = service.isPlaying();
    			if (playing) {
    				// While the service is playing, tickRunnable is posted on the time label to
    				// run one second later.
    				if(timeCurrentView != null) {
    					timeCurrentView.postDelayed(tickRunnable, 1000);
    				}
    			}
			} else {
    			setTimeCurrent("0:00");
			}
			updatePlayPauseButtons(service.isPlaying());
		}
	}
	
	/**
	 * Stores the first visible row and its top offset, plus the playlist's player state and
	 * current track; updateListAdapter reads the scroll values back. For example, row 5 scrolled
	 * 12 pixels up saves listIndex 5 and listTop -12.
	 */
	private void savePlaybackState() {
		int listPos = getListView().getFirstVisiblePosition();
		View listView = getListView().getChildAt(0);
		int listTop = listView == null ? 0 : listView.getTop();
	    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	    if(prefs != null) {
	    	SharedPreferences.Editor editor = prefs.edit(); 
	    	if(editor != null) {
	    		editor.putInt("listIndex", listPos);
	    		editor.putInt("listTop", listTop);
	    		if(playlist != null) {
	    			editor.putString("playerState", playlist.getPlayerState().name());
	    			editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
	    		}
	    		editor.commit();
	    	}
	    }
	}

	// Tracking for current track state
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the info dialog, saved in onSaveInstanceState and read back in onCreate.
	 */
	int trackInfoScrollY;
    /**
     * Info strings shown by onPrepareDialog and saved across recreation; a null or empty value
     * hides its section, except the title, which shows a placeholder.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	/**
	 * Running info lookup, cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
    /**
     * Item whose info is being fetched; it is saved so the lookup can restart after recreation.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Content view of dialog 2, created in onCreateDialog.
     */
    private View trackInfoView;
}
