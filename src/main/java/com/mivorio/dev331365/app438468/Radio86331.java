/*
 * Shows a radio station playlist in a list and drives an audio service for playback and a cache
 * service for downloads, keeping play buttons, title and time in step with them. onCreate builds
 * or requests the playlist. onStart binds the audio service and registers three broadcast
 * receivers that call back into the package-visible fields and methods here; onStop saves, unbinds
 * and unregisters. Expandable playlists go through a playlist manager service by intents, and its
 * answers arrive as broadcasts that replace the playlist and sync it into the audio service.
 * Repeat and shuffle choices go to shared preferences, and list scroll position to the activity's
 * own preferences.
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

public class Radio86331 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabledByDefault = true;
		
	private static ThemeHelper themeHelper = new ThemeHelper();
	private Radio86331$AudioServiceReceiver audioServiceReceiver;
	private Radio86331$SetRingtoneReceiver setRingtoneReceiver;	
	private Radio86331$PlaylistManagerReceiver playlistManagerReceiver;    
	
	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper only then, and the value is reused
	 * for the app title and action bar updates.
	 */
	int themeId = -1;
    /**
     * Added to a list row position to get the playlist index in clicks and context menus; at its
     * default of 0 the two are equal.
     */
    private int playlistOffset;
    private View trackInfoView;    
	/**
	 * Set when the refresh spinner is requested before the options menu exists, so
	 * onCreateOptionsMenu can show it later; kept across recreation.
	 */
	private boolean progressWhenReady;
    private MenuItem refreshMenuItem;
    private TextView trackTitleView;
	TextView timeCurrentView;	
	private ImageView backgroundImage;    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * List scroll state held between onRestoreInstanceState and onResume.
     */
    private Parcelable listState;
    /**
     * Scroll offset of the track info dialog, read from its scroll view in onSaveInstanceState and
     * restored in onCreate.
     */
    int trackInfoScrollY;    
    /**
     * Track info texts shown by dialog 2, where each empty value hides its row; all are saved and
     * restored with instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;      
    SeekBar seekBar;        
    private CacheSyncTask5 cacheSyncTask;    
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;        
 	/**
 	 * List this screen shows; replaced by playlist manager broadcasts and handed to the audio
 	 * service on play.
 	 */
 	Playlist playlist;
 	/**
 	 * When set, refreshListAdapter may start track 0 once and then clears it.
 	 */
 	boolean playlistReloadPending;
 	
 	/**
 	 * Handler used to post track info results and errors back to the activity.
 	 */
 	private final Handler mainHandler = new Handler();            
    private int rotation = -1;	
	
	/**
	 * serviceBound is the bound state; bindRequested keeps onStart from binding again while a bind
	 * is pending. onStop unbinds when either is set and clears both.
	 */
	boolean serviceBound = false;    
	private boolean bindRequested = false;     	
	AudioService audioService;
	/**
	 * Last text passed to setTrackTitle, saved across recreation and compared with the no-track
	 * string by the receivers.
	 */
	String statusText;	
    /**
     * Whether the track list is expanded through the playlist manager; decides the load path in
     * onCreate, the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
	private boolean retainingConfig;
	boolean pendingLoad = false;
    /**
     * Whether the options menu keeps the refresh item; saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Feature switches checked when building the context menu and again when an entry is chosen.
     */
    private boolean ringtoneEnabled = false;    
    private boolean notificationEnabled = false;    
    private boolean alarmEnabled = false;    
    private boolean shareEnabled = true;  
    private boolean shareMenuEnabled = false;
    		
    AudioCacheService audioCacheService;
	boolean serviceConnected;	
    
    private ServiceConnection serviceConnection = new AltPlaybackServiceConnection2(this);
    
    private ServiceConnection cacheServiceConnection = new AltCacheServiceConnection2(this);

	/**
	 * Running metadata fetch for the track info dialog; cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;    
	
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched; saved so a recreated activity asks for the info again.
	 */
	AudioItem trackInfoItem;
	
	PendingTask pendingTask;
	/**
	 * Blinks the time view while paused; the audio service receiver starts and stops it.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new AltBlinkRunnable2(this));	
	/**
	 * Posted on the time view one second ahead from updateNowPlaying while playing.
	 */
	Runnable progressUpdater = new AltProgressUpdateRunnable(this);
        
    /**
     * Composes share text for an item: the title followed by whichever of artist, album and year
     * exist in parentheses, then the URI if the item says to share it; with no title the URI alone
     * is used. The result always goes through the listening_to format string. Example: title
     * "Song", artist "Band", no album, year "1999" gives "Song (Band, 1999)" before formatting; a
     * null item formats an empty string.
     */
    private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";		
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";
					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum) {
							nowPlaying += ", " + album;
						}					
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (hasAlbum) {
						nowPlaying += album;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (hasYear) {
						nowPlaying += year;
					}				
					nowPlaying += ")";
				}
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
		nowPlaying = getString(R.string.listening_to, nowPlaying);
		return nowPlaying;
	}    	
	
		
	/**
	 * Takes the mode from this screen's playlist, else from the service, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {						
			if (playlist != null) {
				mode = playlist.getMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	        
	
	@Override
	public void onClick(View v) {
		// Handles the transport buttons and the shuffle and repeat indicators; service commands
		// are startService intents built from the service's own action names.
		if (v == null) {
			return;
		}
		
		int id = v.getId();
		if (id == R.id.play) {
			// Play first hands the service this screen's playlist, so playback comes from this
			// list even if the service held another, then starts at the current index, or 0
			// without a playlist.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshState();
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				startIntent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				startIntent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);				
				startService(startIntent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {				
				Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(startIntent);
			}
		} else if (id == R.id.stop) {			
			if (audioService != null) {
				Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(startIntent);
			}
		} else if (id == R.id.prev) {
			// When the service holds this playlist it moves the track; otherwise only the local
			// selection moves and the list is redrawn, leaving playback alone.
			if (isServicePlayingPlaylist()) {
				Intent startIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(startIntent);
			} else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isServicePlayingPlaylist()) {
				Intent startIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(startIntent);
			} else if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Toggles between the two modes; any mode other than sequential switches to
			// sequential.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// The current repeat mode is read back from the preferences written by setRepeatMode
			// and advanced OFF, ONE_TRACK, ALL_TRACKS, OFF. A stored name that is not a RepeatMode
			// constant makes valueOf throw.
			RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE)
					.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
			}
		}
	}
    
    
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {        
        // Item ids are the list row positions set in onCreateContextMenu and the group id selects
        // the action; -1 and unknown groups go to the superclass, and every handled group returns
        // true even when its guard skipped the work.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        position += playlistOffset;
        
        switch(item.getGroupId()) {
            case 1:
                // Groups 1 to 3 set the row's audio as ringtone, notification or alarm sound
                // through setRingtone, each only with its feature enabled.
                if (ringtoneEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
                
            case 2:
                if (notificationEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            
            case 3:
                if (alarmEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            
            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String shareText = buildNowPlayingText(audioItem);
                            // Falls back to a listening-to line with the app title when the
                            // composed text is empty.
                            if (shareText.length() == 0) {
                                String appTitle = ActionBarHelper.getAppTitle(this, themeId);
                                shareText = getString(R.string.listening_to, appTitle);
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            
            case 6:
                // Track Info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioItem.getPlayerType().isLive();
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
                
            case 14:
                playTrack(position);
                break;

            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // A bound cache service is called directly; otherwise the same request is
                        // sent to it as an intent, which also starts it.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }                            
                    }
                }
                break;
                
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // Live streams and items that are not downloadable are never downloaded.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getPlayerType().isLive()) {
                        if (audioCacheService != null) {
                        	audioCacheService.download(audioItem.getUri(), false, false);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
                            startService(intent);
                        }                        
                    }
                }
                break;
                
            // Same as group 12 but with true as the last download argument and as the AUTOPLAY
            // extra.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getPlayerType().isLive()) {
                        if (audioCacheService != null) {
                        	audioCacheService.download(audioItem.getUri(), false, true);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);
                            startService(intent);
                        }                        
                    }
                }
                break;
                
            case 13:
                // Cancelling needs a bound cache service; without one nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
                
            case 15:
                playTrack(position);
                break;
                
            case 16:
                // Pause and stop act only when the row is the current track of the playlist the
                // service holds, and turn auto-resume off first.
                if (audioService != null && playlist != null) {
                    boolean isPlaying =
                            playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(position);
                    if (isPlaying) {
                        audioService.refreshState();
                        audioService.setAutoResume(false);
                        Intent startService = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(startService);
                    }
                }
                break;
                
            case 17:
                if (audioService != null && playlist != null) {
                    boolean isPlaying =
                            playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(position);
                    if (isPlaying) {
                        audioService.refreshState();
                        audioService.setAutoResume(false);
                        Intent startService = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(startService);
                    }
                }
                break;
            case 18:
                // Resets the row's saved progress to 0 in the cache service; for the current track
                // the service releases it first. The list is redrawn only when something changed,
                // which for another row needs a bound cache service.
                if (audioService != null && playlist != null) {
                    boolean isPlaying = false;
                    if (playlist.matches(audioService.getPlaylist())) {
                        isPlaying = playlist.isCurrent(position);
                    }
                    boolean updateCacheService = false;
                    if (isPlaying) {
                        audioService.refreshState();
                        audioService.setAutoResume(false);
                        audioService.releaseTrack();
                        updateCacheService = true;
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getTrackUri(position), 0);
                        }
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getTrackUri(position), 0);
                        updateCacheService = true;
                    }
                    if (updateCacheService) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
		}        
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the controls, theme and background, restores saved state, then gets the playlist:
		// an expandable list is requested from the playlist manager, a fixed one is built from
		// resource arrays, and while the manager is already loading or expanding nothing new is
		// requested.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The controls layout is inflated into the stub; if inflation yields nothing the stub is
		// hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView) inflatedView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A parse failure leaves the layout's own title colour.
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
		
		// Buttons are looked up only when not cached and get this activity as click listener.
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
	    ActionBar ab = getSupportActionBar();
	    if (ab != null) {
	        int buttonPadding =
	                themeHelper.getDrawable(this, "button_grid");
	        ActionBarHelper.configure(ab, false, buttonPadding);            
	        ActionBarHelper.applyTheme(this, ab, themeId);
	    }

	    ListView listView = getListView();
	    
	    registerForContextMenu(listView);
	    	    
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadScaledImage(backgroundImage, getResources(),
					R.drawable.radio86331_background_image);
		}
		View frostingImage = findViewById(R.id.background_frosting);
		if (frostingImage != null) {
			frostingImage.setBackgroundColor(0x7f333333);
		}
	    	    		
		// A saved pending info item means the info dialog should come back, which makes the load
		// below ask for age 0.
		boolean showTrackInfo = false;
    	if (savedInstanceState != null) {
    		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
    		if (trackInfoItem != null) {
    			showTrackInfo = true;
    		}    		
    		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
    		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		statusText = savedInstanceState.getString("StatusText");
    		if (statusText != null) {
    			setTrackTitle(statusText);
    		}
    		progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}    	
    	playlistReloadPending = false;    	
    	if (!Radio86331_PlaylistManager.isLoadingOrExpanding(this)) {
    		playlistExpandable =
                    Playlist.isExpandable(this, R.array.Radio86331_track_types,
                    R.array.Radio86331_track_files);
    		if (playlistExpandable) {
    			needRefreshAction = true;
    			// Max age is 86400000 ms, 24 hours; 0 is used while track info is shown or
    			// pending.
    			loadPlaylist(showTrackInfo || showingTrackInfo ? 0 : 86400000);
    		} else {
    	    	// A fixed list gets the track arrays directly and is shown at once without the
    	    	// manager.
    	    	playlist = new PlaylistBuilder(this)
	    	    	.named("Radio86331/radio_playlist_438468_331365_86331")
	    	    	.setTrackArrays(this, R.array.Radio86331_track_files,
                            R.array.Radio86331_track_titles, R.array.Radio86331_track_descriptions,
                            R.array.Radio86331_track_types)
	    	    	.setExpandMode(ExpandMode.AUTOMATIC)
	    	    	.setPlaylistMode(getPlaylistMode())
	    	    	.setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
	    	    	.build();
    	    	refreshListAdapter(listView);    			
    		}
    	} else {
    	    // On a fresh start expandability is recomputed; after recreation the saved values
    	    // stand.
    	    if (savedInstanceState == null) {
        	    playlistExpandable =
                        Playlist.isExpandable(this, R.array.Radio86331_track_types,
                                R.array.Radio86331_track_files);
        	    needRefreshAction = playlistExpandable;
            }
    	    // Only an expand in progress shows the spinner, and it ends with the manager's
    	    // broadcast.
    	    if (Radio86331_PlaylistManager.isExpanding(this)) {
    	    	showRefreshProgress();        		    	    	
    	    }
    	}
    	
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	    	
		ActivityTracker.onCreate(this);
				
		AppSetup.init(this);
		
		@SuppressWarnings("deprecation")
	    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    if (display != null) {
	    	rotation = display.getRotation();
	    }
	}	
	
	
	/**
	 * Initialize the contents of a Context Menu. Derived classes should
	 * call through to the base class for standard context menu filling
	 * to take place.
	 * 
	 * @param menu The context menu that is being built
	 * @param view The view for which the context menu is being built
	 * @param menuInfo Extra information about the item for which the context
	 * 		menu is being built.
	 */    
	@Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {		
		super.onCreateContextMenu(menu,view,menuInfo);		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row position becomes the item id so onContextItemSelected can map back; rows outside
		// the playlist get no menu, and a null item gets a generic header and no track info entry.
		int relativePosition = info.position + playlistOffset;
		if (playlist == null || !playlist.hasItem(relativePosition)) {
			return;
		}
		AudioItem item = playlist.getItem(relativePosition);
		if (item != null) {
			menu.setHeaderTitle(item.getTitle());
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}								
            
		// The ringtone entry also needs a phone radio.
		if (ringtoneEnabled && hasPhoneRadio()) {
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 2 is the track info dialog, whose inflated view is kept in trackInfoView for
		// onPrepareDialog and for saving its scroll; id 3 is the indeterminate progress shown
		// while info is fetched.
		switch(id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
										
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				dialog = builder
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new PlayerFlagClickListener(this))
					.setOnCancelListener(new PlayerFlagCancelListener(this))
					.create();							
				break;
									
			case 3:
				ProgressDialog pd = new ProgressDialog(Radio86331.this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new MetadataCancelListener(this));
				dialog = pd;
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
	    
	    if (shareMenuEnabled) {
    	    MenuItem shareItem = menu.findItem(R.id.share);
    	    if (shareItem != null) {
    	            	            
    	        ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
    	        provider.a("share_history.xml");
    	        
                Intent shareIntent = createShareIntent();
                
                provider.a(shareIntent);    	        
            }
	    } else {
	        menu.removeItem(R.id.share);
	    }
	    
	    inflater.inflate(R.menu.default_options_menu, menu);
	    // The refresh item is kept only when needed; a spinner requested before the menu existed
	    // is shown now that the item exists.
	    if (needRefreshAction) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
    	    if (progressWhenReady) {
    	        showRefreshProgress();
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
		
		// Cancels the info fetch and drops references to the service, item and background
		// drawables; unbinding happens in onStop.
		AudioService service = audioService;
		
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

	private Intent createShareIntent() {
	    String nowPlaying = "";
	    // Text comes from the active service's now-playing text plus the item URI when shareable;
	    // otherwise from the selected playlist item; otherwise a listening-to line with the app
	    // title.
	    if (audioService != null && audioService.isActive()) {
	        String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0) {
                // The no-track placeholder is never shared as a title.
                if (!trackTitle.equals(getString(R.string.no_track))) {
                    nowPlaying = getString(R.string.listening_to, trackTitle);
                }
            }
            AudioItem trackItem = audioService.getCurrentItem();
            if (trackItem != null && trackItem.shouldShareUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += trackItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }        
        if (nowPlaying.length() == 0) {
            String appTitle = ActionBarHelper.getAppTitle(this, themeId);
            nowPlaying = getString(R.string.listening_to, appTitle);
        }        
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);   
	    return shareIntent;
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {		
		// Negative playlist indexes are ignored.
		int relativePosition = playlistOffset + position;
		if (relativePosition >= 0) {
			playTrack(relativePosition);
		}		
		super.onListItemClick(list, view, position, id);
	}
			
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		case R.id.refresh:
			consumed = true;
			// Scroll position is saved before expanding so refreshListAdapter can return to it on
			// the rebuilt list.
			savePlaybackPosition();
			expandPlaylist();
			break;
			
		case R.id.share:
		    consumed = true;
		    Intent shareIntent = createShareIntent();		    
            startActivity(shareIntent);
		    break;
			
		case R.id.stop:
			consumed = true;
			if (audioService != null) {				
				Intent startService = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(startService);
			}								
			break;
	
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
			
		case R.id.repeat_mode_off:			
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				consumed = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				consumed = true;
			}
			break;
	
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumed = true;
			}
			break;							
							
		case R.id.goto_current_track:
			consumed = true;
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		}
		return consumed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Scroll position and playlist state are saved on every pause.
		savePlaybackPosition();
		// Set by onRetainNonConfigurationInstance and reset on each pause.
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Fills the info dialog from the trackInfo fields. Each optional field has a heading, a
		// line and a text; all three are shown for a non-empty value and hidden otherwise, so a
		// previous track's rows do not linger.
		if (id == 2) {
			if (!showingTrackInfo || trackInfoView == null) {
				return;
			}
			TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (titleTextView != null) {				
				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
					titleTextView.setText(trackInfoTitle);
				} else {
					titleTextView.setText(getString(R.string.track_has_no_title));
				}
			}
			
			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
			TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
			TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
			TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
			TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
					// The scroll is posted so it runs after this preparation finishes.
					ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						scrollView.post(new ScrollToPositionTask(this, scrollView));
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
		} else if (id == 3) {
			// Without an item nothing is fetched and an error toast is posted instead.
			if (trackInfoItem == null) {
				if (mainHandler != null) {
					final Handler handler = mainHandler; 
					if (handler != null) {
						handler.post(new TrackInfoErrorToast4(this));
					}
				}
				return;
			}
			
			AudioItem item = trackInfoItem;
			// Live streams are fetched by URI through RemoteTrackInfoTask, assets through an asset
			// file descriptor, anything else by URI through StreamLoadTask; the task is kept so
			// onDestroy can cancel it.
			if (item.getPlayerType().isLive()) {
				trackInfoItem = item;
				AltStreamInfoCallback onCompleteListener = new AltStreamInfoCallback(this, trackInfoItem);
				trackInfoTask = new RemoteTrackInfoTask(onCompleteListener);
				((RemoteTrackInfoTask) trackInfoTask).execute(item.getUri());
			} else {
				trackInfoItem = item;
				TrackInfoListener onCompleteListener = new AltTrackInfoCallback2(this, trackInfoItem);
				if (item.isAsset()) {
					trackInfoTask = new AssetLoadTask(onCompleteListener);
					try {
						String fileName = item.getUri();
						// Assets sit under the playlist folder when it has one. Example: folder
						// "radio" and URI "a.mp3" open "radio/a.mp3".
						String folder = (playlist != null) ? playlist.getFolder() : null;
						if (folder != null && !"".equals(folder)) {
							fileName = folder + "/" + fileName;
						}
						AssetManager assets = getAssets();
						AssetFileDescriptor afd = assets.openFd(fileName);
						((AssetLoadTask) trackInfoTask).execute(afd);
					} catch (IOException e) {
						// When the asset cannot be opened the task and item are cleared and a
						// runnable for the item is posted.
						e.printStackTrace();
						trackInfoTask = null;
						trackInfoItem = null;
						if (mainHandler != null) {
							final Handler handler = mainHandler; 
							if (handler != null) {
								final AudioItem trackInfoItemCopy = item;
								handler.post(new AltShowTrackInfoRunnable(this, trackInfoItemCopy));
							}
						}											
					}
				} else {
					trackInfoTask = new StreamLoadTask(onCompleteListener);
					((StreamLoadTask) trackInfoTask).execute(item.getUri());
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
        // Only expandable lists reload: a stored EXPANDED status expands again, a SAVED one
        // reloads the file with a 24-hour max age, 1000*60*60*24 = 86400000 ms.
        if (playlistExpandable) {
	    	ActivityTracker.onRestart();
	    	PlaylistStatus status = Radio86331_PlaylistManager.readStoredStatus(this);
	    	if (status == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
	    	}
	    	else if (status == PlaylistStatus.SAVED) {
	    		loadPlaylist(1000 * 60 * 60 * 24);
	    	}
        }
	}
		
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);		
		// Applied later in onResume.
		listState = savedInstanceState.getParcelable("listState");					
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list state is applied once and cleared, so later resumes keep the current scroll.
		if (listState != null) {
			ListView list = getListView();
			if (list != null) {
				list.onRestoreInstanceState(listState);
			}
			listState = null;
		}
		ActivityTracker.onResume(this);		
	}	
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys must match those read in onCreate and onRestoreInstanceState. The dialog scroll is
		// written only while the info dialog is showing.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();		
		outState.putParcelable("listState", listState);
			
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}    

	@Override
	protected void onStart() {
		super.onStart();   
		ActivityTracker.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Binding is requested once; either flag blocks another bind until onStop clears both.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev331365.app438468.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
			bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
					
		// Each receiver is registered only when null; onStop unregisters and nulls it, so one of
		// each is registered per start.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio86331$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter =
					new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
						
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Radio86331$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}						
		
		if (playlistManagerReceiver == null) {
			IntentFilter manageListFilter =
					new IntentFilter("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.broadcast.PLAYLIST_LOADED");
			manageListFilter.addAction("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			manageListFilter.addAction("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.broadcast.PLAYLIST_SAVED");
			manageListFilter.addAction("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			manageListFilter.addAction("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.broadcast.ERROR");
						
			manageListFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Radio86331$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, manageListFilter);
			}
		}													
				
		// Refreshes controls from a service that is already bound; with no service yet it returns
		// at once.
		updateNowPlaying();	
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saving is skipped while the manager is saving or expanding, since an expand request
		// already saves.
		if (playlistExpandable) {
		    if (!Radio86331_PlaylistManager.isSavingOrExpanding(this)) {
		    	savePlaylist();
			}		    
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound || bindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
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
		// Cached views are cleared so later calls look them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		
		ActivityTracker.onStop(this);						
	}		
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
   /**
    * Checks in order that external storage is mounted, a playlist exists, the position has an
    * item, the item is not live, and, for a ringtone, that there is a phone radio; each failure
    * shows a toast and stops. The item, playlist folder and type then go to SetRingtoneService.
    */
   private void setRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();		
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }        
		
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
		
        AudioItem item = null;
		if (playlist.hasItem(position)) {
		    item = playlist.getItem(position);
		}
        if (item == null) {
            Toast
                    .makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                    .show();
            return;
        }
		
		if (item.getPlayerType().isLive()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
		}
		
		if (!hasPhoneRadio() && ( type == RingtoneManager.TYPE_RINGTONE )) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
		}
		
		Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
		setRingtoneIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", item);
        setRingtoneIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		setRingtoneIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE", type);
		startService(setRingtoneIntent);	
	}
	
	/**
	 * Only the three types setRingtone uses have names; any other throws.
	 */
	private String getRingtoneTypeName(int type) {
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
	 * Creates the adapter on first use or gives the existing one the current playlist, then
	 * restores scroll from the listIndex and listTop values saved by savePlaybackPosition.
	 */
	void refreshListAdapter(ListView list) {
		if (list == null) {
			return;
		}
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio86331));
		} else {
		    PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
		}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			int top = prefs.getInt("listTop", 0);
			ListView listView = getListView();
			listView.setSelectionFromTop(index,  top);
		}
        if (playlistReloadPending && playlist != null && audioService != null) {
            boolean samePlaylist = playlist.matches(audioService.getPlaylist());
            // Track 0 starts when the service is idle, or stopped on a different playlist;
            // otherwise playback is left alone. The flag clears either way, but only once a
            // playlist and service exist.
            if (audioService.isIdle()) {   
                playTrack(0);
            }
            else if (audioService.isStopped() && !samePlaylist) {
                playTrack(0);
            } 
            playlistReloadPending = false;
        }		
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON file no older than maxAgeMillis; the answer
	 * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {		
		Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.action.LOAD", null, this, Radio86331_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86331_playlist.json");
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Puts an empty playlist with the current mode in the manager's current slot, asks the manager
	 * to fill it from the track resource arrays and save it to the JSON file, and shows the
	 * spinner, which PLAYLIST_EXPANDED or ERROR_EXPANDING hides.
	 */
	final void expandPlaylist() {
		Intent intent =
				new Intent("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.action.EXPAND", null,
						getApplicationContext(), Radio86331_PlaylistManager.class);

		Playlist workingPlaylist = null;
		String playlistName = "Radio86331/radio_playlist_438468_331365_86331";
		workingPlaylist =
				new PlaylistBuilder(this)
						.named(playlistName)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
		if (workingPlaylist != null) {			
			Radio86331_PlaylistManager.setCurrentPlaylist(workingPlaylist);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86331_track_files);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86331_track_titles);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86331_track_descriptions);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86331_track_types);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86331_playlist.json");
            intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();			
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}		
	
	private boolean hasPhoneRadio() {		
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Without a TelephonyManager the device counts as having a radio; otherwise any phone type
		// other than none does.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	// True when the cache service has a downloaded file for the given uri.
	boolean hasCachedFile(String uri) {
		// A null or empty URI or an unbound cache service gives false before any file is checked.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the flag keeps a later onCreateOptionsMenu from starting a spinner.
		progressWhenReady = false;
	}

    /**
     * True when the service holds a playlist matching this screen's, whatever its playback state;
     * receivers and controls use it to decide whether service events concern this list.
     */
    final boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

	/**
	 * Stores the first visible row and its top pixel offset, e.g. row 12 scrolled up by 30 px
	 * gives listIndex 12 and listTop -30, plus the playlist's player state and current index.
	 */
	private void savePlaybackPosition() {
		ListView list = getListView();
	    int index = list.getFirstVisiblePosition();
	    View v = list.getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();
	    
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt( "listIndex", index);
				edit.putInt( "listTop", top);
                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
				edit.commit();
			}
		}		
	}

	final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86331.PlaylistManager.action.SAVE", null,
                this, Radio86331_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86331_playlist.json");
        // The playlist reaches the manager through its static current slot, set before the save
        // request is sent.
        Radio86331_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

	private void showRefreshProgress() {
		if (refreshMenuItem != null) {    	        
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}
	
	/**
	 * Acts only when the service holds this screen's playlist. While active it sets the title if
	 * the title view is not cached, shows the position, with -1 shown as 0:00, and while playing
	 * schedules the updater one second ahead; then the play and pause buttons follow the service.
	 */
	final void updateNowPlaying() {
        if (audioService == null) {
            return;
        }

        if (!isServicePlayingPlaylist()) {
            return;
        }        
       
        if (audioService.isActive()) {	
        	
        	if (trackTitleView == null) {
        		setTrackTitle(audioService.getNowPlayingText());
        	}  
        	    	
        	int seekPosition = audioService.getCurrentPosition();	
        	if (seekPosition != -1) {
        		setTimeText(TimeFormatter.format(seekPosition));
        	} else {
        		setTimeText("0:00");
        	}
			           
        	if (audioService.isPlaying() && timeCurrentView != null) {
        		timeCurrentView.postDelayed(progressUpdater, 1000);
        	}
        } else {        	
    		setTimeText("0:00");
        }
        updatePlayButtons(audioService.isPlaying());
	}
	
	void playTrack(int index) {
		if (playlist != null) {						
			// Selects the index locally, then hands the list to the service and plays that index
			// with auto-resume off.
			playlist.setCurrentIndex(index);
		}        
        // The adapter must already be set, and its item decides whether any request is sent.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshState();
            audioService.setAutoResume(false);

            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", index);
            startService(startIntent);
            // Clearing the cached title view makes updateNowPlaying set the title again.
            trackTitleView = null;
            if (!serviceBound) {
                // Not bound yet; bind to the service that was just started.
                bindRequested = true;
                bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }       
	}

    /**
     * Hands a replacement playlist to the service. If the service's list is not this screen's
     * current one but matches the new one, its selection is carried over; the service's playback
     * state is copied whenever it has a list.
     */
    static void syncPlayerPlaylist(Radio86331 activity, Playlist newPlaylist) {
        if (activity.audioService == null || newPlaylist == null) {
            return;
        }
        Playlist servicePlaylist = activity.audioService.getPlaylist();
        if (servicePlaylist != null) {

            if (!servicePlaylist.matches((Object) activity.playlist)) {
                if (!servicePlaylist.matches(newPlaylist)) {
                    return;
                }
                /* playlists are same source. copy current item selection to new playlist */
                int trackIndex = servicePlaylist.getCurrentIndex();
                // The service's index is kept only while it still points at the service's current
                // item; otherwise the item is looked up in the new list, then by URI. Example:
                // index 4 whose item now sits at 6 in the new list gives 6; not found gives -1,
                // which hasItem rejects.
                if (trackIndex == -1 ||
                        !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
                                activity.audioService.getCurrentItem())) {
                    AudioItem currentItem = activity.audioService.getCurrentItem();
                    if (currentItem != null) {
                        trackIndex = newPlaylist.indexOf(currentItem);
                        if (trackIndex == -1) {
                            trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                        }
                    } else {
                        trackIndex = -1;
                    }
                }
                if (newPlaylist.hasItem(trackIndex)) {
                    newPlaylist.setCurrentIndex(trackIndex);
                }
            }
            // Copied even when no index was carried over.
            newPlaylist.setPlaybackState(activity.audioService.getPlaybackState());
        }

        /* set new playlist in service */
        activity.audioService.setPlaylist(newPlaylist);
        activity.audioService.refreshState();
    }
    
    /**
     * Applies the mode to this screen's and the service's playlists and stores it under
     * PLAYLIST_MODE; a null or empty toast text, as from the options menu, shows nothing.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setMode(mode);            
        }
		Playlist servicePlayllist = null;
		if (audioService != null) {
			servicePlayllist = audioService.getPlaylist();
		}		
		if (servicePlayllist != null) {
			servicePlayllist.setMode(mode);
		}
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }
    
    /**
     * Stored under REPEAT_MODE, which the repeat indicator click reads to pick the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeat(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
            	edit.putString("REPEAT_MODE", mode.name());
            	edit.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }    

	void setTimeText(String text) {
    	// Views are looked up lazily and cached, and onStop clears some caches so they are found
    	// again.
    	if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
    	}
    	if (timeCurrentView != null) {
    		timeCurrentView.setText(text);
    	}
    }
    
	void setTrackTitle(String title) {	
		// Recorded even when the view is missing, so saved state and the receivers see the latest
		// title.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// One Toast is reused, so quick repeated toggles replace its text instead of queueing
			// toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}		
		}
	}
	
	void updatePlayButtons(boolean playing) {
		// Pause is shown and play hidden only when playing is true and the service holds this
		// screen's playlist; the stop button is not changed.
		boolean servicePlaying = playing && isServicePlayingPlaylist();
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);	
    	}
	    if (playButton != null) {
	    	if (servicePlaying) {
	    		playButton.setVisibility(View.GONE);
	    	} else {
	    		playButton.setVisibility(View.VISIBLE);
	    	}
	    }
	    if (pauseButton == null) {
		    pauseButton = (ImageButton) findViewById(R.id.pause);
	    }
	    if (pauseButton != null) {
	    	if (servicePlaying) {
	    		pauseButton.setVisibility(View.VISIBLE);
	    	} else {
	    		pauseButton.setVisibility(View.GONE);
	    	}
	    }
	}
	
}
