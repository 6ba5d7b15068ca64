/*
 * Shows a list of audio tracks and controls their playback through an AudioService. Play, pause,
 * stop, previous and next are sent as intents, while a bound reference is used for direct queries.
 * Loading, expanding and saving the playlist run in a separate manager service that answers with
 * broadcasts, and playback state also arrives by broadcast. The three receivers registered in
 * onStart and removed in onStop are the way results flow back into fields such as playlist,
 * seekBar and statusText. onCreate either builds the playlist from resource arrays or, for an
 * expandable playlist, asks the manager to load a saved copy. Shuffle and repeat choices go to
 * shared preferences, track-info dialog state survives recreation through the instance state
 * bundle, and view fields set to null in onStop are looked up again on demand.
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
 * This activity shows a list of available audio tracks, and controls to start playback.
 */
 public class Radio86326 extends SherlockListActivity implements View.OnClickListener {

	private static boolean				verboseLogging						= true;
	
	// Identifiers for our dialogs
	private static final int			GETTING_TRACK_INFO_DIALOG			= 3;
	/**
	 * Passed to showDialog. GETTING_TRACK_INFO_DIALOG is a spinner whose preparation starts the
	 * metadata task, TRACK_INFO_DIALOG shows the trackInfo fields, and LAUNCH_ERROR_DIALOG is
	 * built by DialogFactory.
	 */
	private static final int			TRACK_INFO_DIALOG					= 2;
	private static final int			LAUNCH_ERROR_DIALOG					= 0;
	

	/**
	 * Shared by every instance; onCreate uses it for the action bar's "button_grid" drawable.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * These are non-null only between onStart and onStop. The null checks in onStart keep any
	 * receiver from being registered twice.
	 */
	private Radio86326$AudioServiceReceiver	audioServiceReceiver;
	private Radio86326$SetRingtoneReceiver ringtoneReceiver;
	private Radio86326$PlaylistManagerReceiver	playlistReceiver;

	/**
	 * -1 means not yet resolved. onCreate fills it once from ActionBarHelper, and it then picks
	 * the theme and the title used as share-text fallback.
	 */
	int themeId = -1;
	
	// Current player mode
	private PlayerType					playerType							= PlayerType.STREAM;

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the service's current track and state
	 * when the new playlist replaces the one the service is playing.
	 */
	static void attachPlaylist(Radio86326 theActivity, Playlist theNewPlaylist) {
		// With no bound service or no new playlist, nothing is attached.
		if (theActivity.audioService == null || theNewPlaylist == null) {
			return;
		}
		Playlist theServicePlaylist = theActivity.audioService.getPlaylist();
		// When the service has no playlist, the new one is handed over with no index or state
		// copied.
		if (theServicePlaylist != null) {
			// When the service already holds this activity's playlist object, only the playback
			// state is carried over.
			if (!theServicePlaylist.isSameAs(theActivity.playlist)) {
				// The service is playing an unrelated playlist, so it is left alone and keeps
				// playing it.
				if (!theServicePlaylist.matches(theNewPlaylist)) {
					return;
				}

				// The service's index is trusted only while its item is the one actually playing.
				// Otherwise the playing item is searched in the new list, first as an item and
				// then by location. For example, if the service index is -1 but the playing item
				// sits at 4 in the new list, 4 is used.
				int theCurrent = theServicePlaylist.getCurrentIndex();
				if (theCurrent == -1 || !AudioItem.isSame(theServicePlaylist.getItem(theCurrent), theActivity.audioService.getPlayingItem())) {
					AudioItem theTmp = theActivity.audioService.getPlayingItem();
					if (theTmp != null) {
						theCurrent = theNewPlaylist.indexOf(theTmp);
						if (theCurrent == -1) {
							theCurrent = theNewPlaylist.indexOfUri(theTmp.getLocation());
						}
					} else {
						theCurrent = -1;
					}
				}
				// An index that is still -1, or out of range, leaves the new playlist's own
				// current index unchanged.
				if (theNewPlaylist.isValidIndex(theCurrent)) {
					theNewPlaylist.setCurrentIndex(theCurrent);
				}
			}
			theNewPlaylist.setPlaybackState(theActivity.audioService.getPlaybackState());
		}
		theActivity.audioService.setPlaylist(theNewPlaylist);
		theActivity.audioService.refreshPlaylist();
	}

	/**
	 * Checks whether the audio cache holds a file for the given location.
	 */
	static boolean isCached(Radio86326 theActivity, String theLocation) {
		// Returns false when the cache service is not bound or the location is null or empty.
		// Otherwise it tests whether a file exists at the path the cache service gives for that
		// location.
		return theActivity.audioCacheService != null && theLocation != null && theLocation.length() > 0
				&& new File(theActivity.audioCacheService.getCacheFilePath(theLocation)).exists();
	}

	/**
	 * Toast reused for short status messages, such as shuffle and repeat mode changes.
	 */
	private Toast						toast								= null;

	// Current playlist and player service
	Playlist							playlist;
	/**
	 * Set to null in onDestroy. Callers guard each use with a null check or with
	 * isServicePlayingPlaylist, which checks it.
	 */
	AudioService						audioService;
	/**
	 * When this is null, the cache actions in the context menu fall back to starting
	 * AudioCacheService with an intent.
	 */
	AudioCacheService audioCacheService;
	boolean								serviceReady;
	boolean								serviceBound						= false;

	/**
	 * True from a bindService call until onStop resets it. Together with serviceBound it stops
	 * onStart and playTrack from binding twice, and onStop unbinds when either flag is set.
	 */
	private boolean bindPending = false;
	
	// Context menu and share options
	private boolean	ringtoneEnabled = false;
	private boolean	notificationSoundEnabled = false;
	/**
	 * These flags decide which context menu entries are added and whether a selection is acted on.
	 * Only sharing starts enabled, and showShareAction false removes the share action from the
	 * options menu.
	 */
	private boolean	alarmSoundEnabled = false;
	private boolean	shareEnabled = true;
	private boolean showShareAction = false;
	
	boolean debugFlag = false;
	
	/**
	 * Created on the UI thread in field initialisation; onPrepareDialog posts track-info result
	 * and error runnables to it.
	 */
	private final Handler		uiHandler							= new Handler();

	// Connections to the audio service and the audio cache service
	private ServiceConnection playerConnection = new PlaybackServiceConnection2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

	/**
	 * progressTicker blinks the elapsed time while playback is paused; refreshPlaybackUi posts
	 * timeUpdater one second ahead.
	 */
	ProgressTicker		progressTicker = new ProgressTicker(new BlinkRunnable5(this));
	Runnable timeUpdater = new ProgressUpdateRunnable3(this);

	PendingTask pendingOperation;

	// Current display rotation
	private int										displayRotation			= -1;
	
	/**
	 * Set the current track as ringtone, notification sound, or alarm sound.
	 * 
	 * @param theTrackPos	Track position in playlist
	 * @param theType	Ringtone type; either {@link RingtoneManager#TYPE_RINGTONE},
	 * 			{@link RingtoneManager#TYPE_NOTIFICATION} or {@link RingtoneManager#TYPE_ALARM}
	 */
	private void setTrackAsSound(int theTrackPos, int theType) {
		
		// Verify external storage status, will not work without it!
		String theState = Environment.getExternalStorageState();
		// Storage is checked first. When it is not mounted, the toast names the chosen sound type.
		if (Environment.MEDIA_MOUNTED.equals(theState)) {
			// Check that there is a selected item
			AudioItem theItem = null;
			// A null playlist gets its own toast and returns. An invalid index leaves theItem
			// null, which leads to the "could not get selected item" toast.
			if (playlist != null) {
				if (playlist.isValidIndex(theTrackPos)) {
					theItem = playlist.getItem(theTrackPos);
				}
			} else {
				Toast.makeText(Radio86326.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}
			if (theItem != null) {
				// A live stream has no file to install as a sound, so it is refused with a message
				// naming the type.
				if (theItem.getTrackType().isLiveStream()) {
					String theMessage = getString((R.string.unable_to_set_live_stream), 
							getSoundTypeName(theType));
					Toast.makeText(Radio86326.this, theMessage, Toast.LENGTH_LONG).show();
				} else {
					// We'll check if it's a phone, because otherwise we can't create a ringtone
					if (!hasTelephony() && theType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Radio86326.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();						
					} else {
						// The ringtone service receives the item, the playlist folder and the
						// type. Its result broadcasts go to ringtoneReceiver.
						Intent theIntent = new Intent(Radio86326.this, SetRingtoneService.class);
						theIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", theItem);
						theIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						theIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE", theType);
						startService(theIntent);
					}
				}
			} else {
				Toast.makeText(Radio86326.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			String theMessage = getString(R.string.unable_to_set_no_external_storage, 
					getSoundTypeName(theType));
			Toast.makeText(Radio86326.this, theMessage, Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * <p>
	 * Load saved playlist.
	 * </p>
	 * <p>
	 * This routine sends a request to the playlist manager service, which will load it.
	 * </p>
	 * <p>
	 * This activity will receive a message (a broadcast intent) indicating whether a playlist was loaded.
	 * </p>
	 * 
	 * @param theAllowedAge Specify number of milliseconds saved playlist is allowed to be old
	 */
	private void loadPlaylist(long theAllowedAge) {
		// This uses the same file name that savePlaylist and expandPlaylist use, so an expansion
		// saved earlier can be loaded here. The manager answers with PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED.
		Intent theAssetLoadRequest = new Intent("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.action.LOAD", null, this, Radio86326_PlaylistManager.class);
		theAssetLoadRequest.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86326_playlist.json");
		theAssetLoadRequest.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", theAllowedAge);
		startService(theAssetLoadRequest);
	}

	
	// State for reloading the list
	boolean					reloadPending						= false;
	/**
	 * Set true in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean									configChanging							= false;
	/**
	 * Captured in onSaveInstanceState or onRestoreInstanceState, then applied once in onResume and
	 * cleared.
	 */
	private Parcelable										savedListState;
	
	// Refresh action item, used to show a progress indicator
	private MenuItem									refreshMenuItem;
	/**
	 * True only for expandable playlists; onCreateOptionsMenu keeps the refresh item only when it
	 * is set.
	 */
	private boolean										needRefreshAction		= false;
	boolean									showingTrackInfo		= false;
	
	private boolean									playlistExpandable		= false;
	/**
	 * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
	 * can show it later.
	 */
	private boolean									progressWhenReady		= false;
	
	/**
	 * Added to list positions to get playlist indices. It starts at 0 and nothing here changes it,
	 * so positions and indices are the same.
	 */
	private int listOffset = 0;
	
	/**
	 * *
	 * <p>
	 * Refresh the controls, just as if the list was just loaded
	 * </p>
	 */
	void refreshListView(ListView theListView) {
		// A null list view skips everything, including the auto-start check.
		if (theListView != null) {
			// The first call creates the adapter; later calls give the existing adapter the
			// current playlist instead.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio86326));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll position saved by saveListPosition: the first visible row and
			// its pixel offset, each defaulting to 0.
			SharedPreferences theProfile = getPreferences(MODE_PRIVATE);
			if (theProfile != null) {
				int theListIndex = theProfile.getInt("listIndex", 0);
				int theListTop = theProfile.getInt("listTop", 0);
				getListView().setSelectionFromTop(theListIndex, theListTop);
			}
			
			// See if we were waiting for the list to auto-start
			if (reloadPending && playlist != null && audioService != null) {
				boolean isPlaylistActive = playlist.matches(audioService.getPlaylist());
				// Track 0 starts when the service is set to auto-play and is either idle or
				// holding another playlist. reloadPending is cleared either way, so this check
				// fires once.
				if ((audioService.isAutoPlay() && audioService.isIdle()) || (audioService.isAutoPlay() && !isPlaylistActive)) {
					playTrack(0);
				}
				reloadPending = false;
			}
		}
	}



	/**
	 * *
	 * <p>
	 * Gets the corresponding track title or placeholder
	 * </p>
	 * 
	 * 
	 * @param theItem	Audio item to show title for
	 * @return	Text string containing title or placeholder
	 */
	private String getNowPlayingText(AudioItem theItem) {
		String theNowPlaying = "";
		if (theItem != null) {
			theNowPlaying = theItem.getTitle();
			// With no title, the bare location is used, without artist, album or year.
			if (theNowPlaying == null || theNowPlaying.length() <= 0) {
				String theFilename = theItem.getLocation();
				if (theFilename != null && theFilename.length() > 0) {
					theNowPlaying = theItem.getLocation();
				} else {
					theNowPlaying = "";
				}
			} else {
				boolean buildTitle = false;
				String theTitle = null;
				String theArtist = theItem.getArtist();
				String theAlbum = theItem.getAlbum();
				String theYear = theItem.getYear();
				
				boolean hasArtist = (theArtist != null && theArtist.length() > 0);
				boolean hasAlbum = (theAlbum != null && theAlbum.length() > 0);
				boolean hasYear = (theYear != null && theYear.length() > 0);
				
				// Parentheses are added only when at least one of artist, album or year is
				// present. For title T, artist A and album B with no year, the result is "T (A,
				// B)".
				if (hasArtist || hasAlbum || hasYear) {
					theTitle = theNowPlaying + " (";
				
					if (hasArtist) {
						theTitle = theTitle + theArtist; 
						if (hasAlbum) {
							theTitle = theTitle + ", " + theAlbum;
						}
						if (hasYear) {
							theTitle = theTitle + ", " + theYear;
						}
					} else if (hasAlbum) {
						theTitle = theTitle + theAlbum;
						if (hasYear) {
							theTitle = theTitle + ", " + theYear;
						}
					} else if (hasYear) {
						theTitle = theTitle + theYear;
					}
					buildTitle = true;
					theTitle = theTitle + ")";
				}
				// theTitle is non-null here, because when it was not built it becomes
				// theNowPlaying, which is a non-empty title in this branch. The location is then
				// appended after a space.
				if (theItem.shouldShareUri()) {
					if (!buildTitle) {
						theTitle = theNowPlaying;
					}
					if (theTitle.length() > 0) {
						theTitle = theTitle + " ";
					}
					theTitle = theTitle + theItem.getLocation();
					buildTitle = true;
				}
				if (buildTitle) {
					theNowPlaying = theTitle;
				}
			}
		} else {
			theNowPlaying = "";
		}
		// A null item still yields the listening_to text, wrapped around an empty string.
		return getString(R.string.listening_to, theNowPlaying);
	}

	
	/**
	 * *
	 * <p>
	 * Change the current playback mode
	 * </p>
	 * <p>
	 * Sets both the playlist's current mode and the user preference for when a new query is done.
	 * </p>
	 * 
	 * @param theMode
	 *            Mode to set
	 * @param theToastMessage Optional message to show toast for
	 */
	private void setPlaybackMode(PlaylistMode theMode, String theToastMessage) {
		// The mode is applied to both the activity's playlist and the service's playlist, since
		// they can be different objects.
		if (playlist != null) {
			playlist.setPlaylistMode(theMode);
		}
		Playlist activePlaylist = null;
		if (audioService != null) {
			activePlaylist = audioService.getPlaylist();
		}
		if (activePlaylist != null) {
			activePlaylist.setPlaylistMode(theMode);
		}
		

		SharedPreferences theAudioPrefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
        if (theAudioPrefs != null) {
            SharedPreferences.Editor editSettings = theAudioPrefs.edit();
            if (editSettings != null) {
                editSettings.putString("PLAYLIST_MODE", theMode.name());
                // commit writes the preference synchronously before returning.
                editSettings.commit();
            }
        }

		// Options menu callers pass null, so they change the mode without a toast.
		if (theToastMessage != null && theToastMessage.length() > 0) {
			showToast(theToastMessage);
		}
	}

	
	/**
	 * *
	 * <p>
	 * Change the current repeat mode
	 * </p>
	 * <p>
	 * Sets both the audio service's and the playlist's current mode, and saves the new mode in the preferences.
	 * </p>
	 * 
	 * @param theMode
	 *            Mode to set
	 * @param theToastMessage Optional message to show toast for
	 */
	private void setRepeatMode(RepeatMode theMode, String theToastMessage) {
		if (audioService != null) {
			// The service receives the mode directly, as well as through the playlist.
			audioService.setRepeatMode(theMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(theMode);
		}
		

		SharedPreferences theAudioPrefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
        if (theAudioPrefs != null) {
            SharedPreferences.Editor editSettings = theAudioPrefs.edit();
            if (editSettings != null) {
                // onClick reads REPEAT_MODE back to choose the next step in the repeat cycle.
                editSettings.putString("REPEAT_MODE", theMode.name());
                editSettings.commit();
            }
        }

		if (theToastMessage != null && theToastMessage.length() > 0) {
			showToast(theToastMessage);
		}
	}

	/**
	 * *
	 * <p>
	 * Show a toast with some text. If it's already being shown, it changes the text, to prevent slide show with toasts
	 * </p>
	 * 
	 * @param theToastText
	 * 			Text to show in toast
	 */
	private void showToast(String theToastText) {
		if (theToastText != null && theToastText.length() > 0) {
			// A single toast is reused, and setText replaces its text rather than queueing a new
			// toast.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(theToastText);
				toast.show();
			}
		}
	}



	
	/**
	 * *
	 * <p>
	 * Update the visibility of the play and pause buttons
	 * </p>
	 * 
	 * @param theIsPlaying	Set to true if player is playing
	 */
	void updatePlayButtons(boolean theIsPlaying) {
		// The pause button appears only when playing and the service holds this playlist.
		// Otherwise play is shown, so at most one of the two is visible.
		boolean theShowPause = theIsPlaying && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (theShowPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (theShowPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * *
	 * <p>
	 * Plays an item in the playlist
	 * </p>
	 * <p>
	 * Sets the current track in the playlist, then requests the service to start playing the track
	 * </p>
	 * 
	 * @param theSelectedItem
	 *            Index of the track in the playlist
	 */
	private void playTrack(int theSelectedItem) {
		
		// Set current track
		if (playlist != null) {
			// The index is set before the service receives the playlist, so the service's copy
			// carries the new current track.
			playlist.setCurrentIndex(theSelectedItem);
		}
		// The item comes from the adapter at the same index, which relies on list positions and
		// playlist indices being the same.
		AudioItem theItem = (AudioItem) getListAdapter().getItem(theSelectedItem);
		if (theItem != null && audioService != null) {

			// Make sure the service has the latest version of the playlist
			audioService.setPlaylist(playlist);

			// Request to start playing the track
			audioService.refreshPlaylist();
			audioService.setAutoAdvance(false);
			// The request is built from the service's own play action and class, with TRACK_INDEX
			// selecting the track.
			Intent theTrackMessage = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			theTrackMessage.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", theSelectedItem);
			startService(theTrackMessage);

			// Make sure our reference to the track title view is not invalid!
			trackTitleView = null;

			// Make sure we've bound to the service, so we can get updates
			if (!serviceBound) {
				// bindPending is set before binding, so an onStart that follows does not start a
				// second bind.
				bindPending = true;
				bindService(theTrackMessage, playerConnection, BIND_AUTO_CREATE);
			}else {
				refreshPlaybackUi();
			}
		}
	}

	// Seek bar
	SeekBar										seekBar;


	private TextView								trackTitleView;
	private ImageButton										playButton;
	private ImageButton										pauseButton;
	private ImageButton										stopButton;
	private ImageView										backgroundImage;
	
	// Current track title text
	String										statusText;

	TextView timeCurrentView;

	
	/**
	 * *
	 * <p>
	 * Update the current time text view with the current position
	 * </p>
	 * 
	 * @param theViewText
	 *            Text to show in view

	 */
	void setCurrentTimeText(String theViewText) {
		if (timeCurrentView == null) {
			// When the layout has no time view, the lookup returns null and the text is ignored.
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(theViewText);
		}
	}

	
	/**
	 * *
	 * <p>
	 * Update the title of a track
	 * </p>
	 * 
	 * @param theTitle
	 *            Text to update
	 */
	void setTrackTitle(String theTitle) {
		// statusText is kept even without a view. It is saved in the instance state, and the
		// receivers compare it with the no_track placeholder.
		statusText = theTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(theTitle);
		}
	}

	/**
	 * *
	 * <p>
	 * Starts the playlist expanding
	 * </p>
	 * <p>
	 * Sends an expand request to the playlist manager service, which will signal us with a broadcast intent once the
	 * playlist is expanded
	 * </p>
	 */
	final void expandPlaylist() {
		
		Intent theAssetLoadRequest = new Intent("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.action.EXPAND", null, getApplicationContext(),
				Radio86326_PlaylistManager.class);
		// The playlist carries only an id and its modes here. It is stored as the manager's
		// current playlist before the request starts, and the PLAYLIST_EXPANDED handler reads it
		// back from getCurrentPlaylist.
		Playlist theNewPlaylist = new PlaylistBuilder(this)	.setId("Radio86326/radio_playlist_438468_331365_86326").setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (theNewPlaylist != null) {
			// Hand the playlist to the playlist manager
			Radio86326_PlaylistManager.setCurrentPlaylist(theNewPlaylist);
			// Resource array ids are sent rather than their contents. SAVE_AFTER_EXPANDING asks
			// the manager to save into the file that loadPlaylist reads.
			theAssetLoadRequest.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86326_track_files);
			theAssetLoadRequest.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86326_track_titles);
			theAssetLoadRequest.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86326_track_descriptions);
			theAssetLoadRequest.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86326_track_types);
			theAssetLoadRequest.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME","Radio86326_playlist.json");
			theAssetLoadRequest.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(theAssetLoadRequest);
			
			// Show the progress indicator, if possible
			showRefreshSpinner();
		} else {
			// When the build fails, the list is redrawn with whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}

	/**
	 * *
	 * <p>
	 * Get the playback mode for the activity/service
	 * </p>
	 * 
	 * @return A PlaylistMode value representing the current mode for the audio activity; sequential when none is known
	 */
	final PlaylistMode getPlaybackMode() {
        PlaylistMode theMode = null;
        if (theMode == null) {
            // The activity's playlist takes priority over the service's mode, and SEQUENTIAL is
            // used only when neither exists.
            if (playlist != null) {
                theMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                theMode = audioService.getPlaylistMode();
            } else {
                theMode = PlaylistMode.SEQUENTIAL;
            }
        }
       return theMode;
    }
	
	/**
	 * *
	 * <p>
	 * Save the playlist scroll position and state for later
	 * </p>
	 * <p>
	 * Saves the first visible position and pixel offset from that position, in case we have to recreate the activity
	 * </p>
	 */
	private void saveListPosition() {
		// The offset is the first row's top in pixels, which is negative when the row is partly
		// scrolled off. Row 5 at top -20 is later restored by setSelectionFromTop(5, -20).
		int theIndex = getListView().getFirstVisiblePosition();
		View theRow = getListView().getChildAt(0);
		int theTop = (theRow == null) ? 0 : theRow.getTop();
		SharedPreferences theProfile = getPreferences(MODE_PRIVATE);
		if (theProfile != null) {
			SharedPreferences.Editor theEditor = theProfile.edit();
			if (theEditor != null) {
				theEditor.putInt("listIndex", theIndex);
				theEditor.putInt("listTop", theTop);
				if (playlist != null) {
					theEditor.putString("playerState", playlist.getPlayerState().name());
					theEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				theEditor.commit();
			}
		}
	}

	
	/**
	 * *
	 * <p>
	 * Verify that a playlist is being played
	 * </p>
	 * 
	 * @return true if the current playlist is in use by audio service
	 */
	final boolean isServicePlayingPlaylist() {
		// Requires both the service and a playlist, and uses Playlist.matches against the playlist
		// the service holds.
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * *
	 * <p>
	 * Determine if device has a telephony radio (phone)
	 * </p>
	 * 
	 * @return True unless the device is known to have no telephone radio
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE returns false.
		if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		}
		return false;
	}

	/**
	 * *
	 * <p>
	 * Retrieves the ringtone type name
	 * </p>
	 * 
	 * @param theRingtoneType
	 * 			Type of sound: ringtone, notification sound and alarm sound
	 * @return Text to show in UI
	 */
	private String getSoundTypeName(int theRingtoneType) {
		String theTypeName;
		switch (theRingtoneType) {
		case RingtoneManager.TYPE_ALARM:
			theTypeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			theTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			theTypeName = getString(R.string.ringtone);
			break;
		default:
			// Callers pass only the three RingtoneManager constants. Any other value throws.
			throw new IllegalArgumentException("Invalid type: " + theRingtoneType);
		}
		return theTypeName;
	}

	
	/**
	 * *
	 * <p>
	 * Build an intent to share current or selected track
	 * </p>
	 * 
	 * @return Intent ready to use
	 */
	private Intent buildShareIntent() {
		String theMessage = "";
		
		// Figure out which track has been selected, if any
		if (audioService != null && audioService.hasTrack()) {
		
			String theSelectedTitle = audioService.getNowPlaying();
			if (theSelectedTitle != null && theSelectedTitle.length() > 0 && !theSelectedTitle.equals(getString(R.string.no_track))) {
				theMessage = getString(R.string.listening_to, theSelectedTitle);
			}
			AudioItem theTmp = audioService.getPlayingItem();
			if (theTmp	!= null && theTmp.shouldShareUri()) {
				if (theMessage.length() > 0) {
					theMessage += " ";
				}
				theMessage += theTmp.getLocation();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			theMessage = getNowPlayingText(playlist.getCurrentItem());
		}

		// If there is no message to show, we fib
		if (theMessage.length() == 0) {
			theMessage = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		// Build intent		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, theMessage);
		return shareIntent;
	}
	
	
	/**
	 * *
	 * <p>
	 * This routine shows a spinner to indicate refreshing
	 * </p>
	 */
	private void showRefreshSpinner() {
		// Before the options menu exists there is no item to change, so the request is remembered
		// for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;			
		} else {
			progressWhenReady = true;
		}
	}
	

	/**
	 * *
	 * <p>
	 * This routine hides the spinner indicating refreshing
	 * </p>
	 */
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// The flag is cleared as well, so a remembered spinner request does not appear later.
		progressWhenReady = false;
	}


		
	/**
	 * *
	 * <p>
	 * Updates user interface with audio service state.
	 * </p>
	 * 
	 */
	final void refreshPlaybackUi() {
		// Nothing is refreshed unless the service holds this playlist.
		if (audioService != null && isServicePlayingPlaylist()) {
			// Show title
			if (audioService.hasTrack()) {
				// The title is taken from the service only when the view reference is null, which
				// happens after onStop or playTrack. This avoids overwriting a title set by a
				// broadcast.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlaying());
				}
	
				int theCurrentSeekTime = audioService.getCurrentPosition();
				// A position of -1 means none is known, and it is shown as "0:00".
				if (theCurrentSeekTime != -1) {
					setCurrentTimeText(TimeFormatter.format(theCurrentSeekTime));
				} else {
					setCurrentTimeText("0:00");
				}
	
				// Ensure that progress is being updated, if needed
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						// The updater is posted on the time view, so no update is scheduled when
						// that view is missing.
						timeCurrentView.postDelayed(Radio86326.this.timeUpdater, 1000L);
					}
				}
			} else {
				setCurrentTimeText("0:00");
			}
	
			// Indicate state
			updatePlayButtons(audioService.isPlaying());
		}
	}


	/**
	 * *
	 * <p>
	 * Save current playlist; notify that we want it saved
	 * </p>
	 */
	final void savePlaylist() {
		Intent theAssetLoadRequest = new Intent("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.action.SAVE", null, this,Radio86326_PlaylistManager.class);
		theAssetLoadRequest.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86326_playlist.json");
		// The manager receives the playlist through its static setter, not through the intent.
		Radio86326_PlaylistManager.setCurrentPlaylist(playlist);
		startService(theAssetLoadRequest);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public void onBackPressed() {
		// The tracker is notified before super, which by default finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View theView) {
		if (theView != null) {
			int theID = theView.getId();
			if (theID == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent theMessage = new Intent(audioService.getPlayAction(), null, Radio86326.this, audioService.getClass());
					// The index defaults to 0 without a playlist. With a playlist, its current
					// index is sent unchanged, which may be -1.
					int theTrackIndex = 0;
					if (playlist != null) {
						theTrackIndex = playlist.getCurrentIndex();
					}
					theMessage.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", theTrackIndex);
					theMessage.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
					startService(theMessage);
				}
			} else if (theID == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (theID == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (theID == R.id.prev) {
				// When the service plays this list, it moves tracks itself. Otherwise only the
				// local current index moves and the list redraws, and no playback starts.
				if (isServicePlayingPlaylist()) {  
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.movePrevious();
						BaseAdapter theAdapter = (BaseAdapter) getListAdapter();
						if (theAdapter != null) {
							theAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Radio86326.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (theID == R.id.next) {
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveNext(AdvanceReason.MANUAL);
						BaseAdapter theAdapter = (BaseAdapter) getListAdapter();
						if (theAdapter != null) {
							theAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Radio86326.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (theID == R.id.indicator_shuffle_box) {
				// Set correct playback mode (shuffle or sequential)
				if (getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
					setPlaybackMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaybackMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (theID == R.id.indicator_repeat_box) {
				// Set correct repeat mode: repeat one -> repeat all -> no repeat
				RepeatMode theMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (theMode) {

				// default shares the OFF case, so the cycle is OFF to ONE_TRACK to ALL_TRACKS and
				// back to OFF.
				default:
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean theResult = true;
		
		// Get track position in list
		int theSelectedItem = item.getItemId();
		
		if (theSelectedItem != -1) {

			theSelectedItem += listOffset;
			
			// Call appropriate procedure
			switch (item.getGroupId()) {
			case 1:
				// Each flag is checked again here, because building the menu and handling a choice
				// are separate steps.
				if (ringtoneEnabled) {
					setTrackAsSound(theSelectedItem, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled) {
					setTrackAsSound(theSelectedItem, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled) {
					setTrackAsSound(theSelectedItem, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {

					Intent theIntent = null;
					if (playlist != null) {
						AudioItem theItem = playlist.getItem(theSelectedItem);
						if (theItem != null) {
	
							
							String theMessage = getNowPlayingText(theItem);
							
							// If there is no message to show, we fib
							if (theMessage.length() == 0) {
								// The fallback puts the activity title inside the listening_to
								// text.
								theMessage = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
				
							theIntent = new Intent(Intent.ACTION_SEND);
							theIntent.setType("text/plain");
							theIntent.putExtra(android.content.Intent.EXTRA_TEXT, theMessage);
						} else {
							Toast.makeText(Radio86326.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Radio86326.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					// When done, launch share
					if (theIntent != null) {
						startActivity(theIntent);
					}
				}
				break;
			case 6:
				// Fetch and show track info for the selected item
				if (playlist != null) {
					AudioItem theSelectedItem2 = playlist.getItem(theSelectedItem);
					if (theSelectedItem2 != null) {
						theSelectedItem2.getTrackType().isLiveStream();
						// onPrepareDialog for the spinner dialog reads trackInfoItem and starts
						// the fetch.
						trackInfoItem = theSelectedItem2;
						showDialog(GETTING_TRACK_INFO_DIALOG);
					}
				}
				break;
			case 11:
				// Message Audio Cache to download remote audio and play it
				if (playlist != null) {
					AudioItem theSelectedItem2 = playlist.getItem(theSelectedItem);
					if (theSelectedItem2 != null && theSelectedItem2.isCacheable()) {
						if (!theSelectedItem2.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								// The third argument matches the AUTOPLAY extra used in the intent
								// path: true here and false in the next case.
								audioCacheService.download(theSelectedItem2.getLocation(), false, true);
							} else {
								Intent theRequest = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								theRequest.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", theSelectedItem2.getLocation());
								theRequest.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);
								startService(theRequest);
							}
						}
					}
				}
				break;
			case 12:
				// Message Audio Cache to download remote audio
				if (playlist != null) {
					AudioItem theSelectedItem2 = playlist.getItem(theSelectedItem);
					if (theSelectedItem2 != null && theSelectedItem2.isCacheable()) {
						if (!theSelectedItem2.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(theSelectedItem2.getLocation(), false, false);
							} else {
								Intent theRequest = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								theRequest.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", theSelectedItem2.getLocation());
								theRequest.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
								startService(theRequest);
							}
						}
					}
				}
				break;
			case 13:
				// Message Audio Cache to stop remote audio transfer
				if (playlist != null && audioCacheService != null) {
					AudioItem theSelectedItem2 = playlist.getItem(theSelectedItem);
					if (theSelectedItem2 != null) {
						audioCacheService.cancelDownload(theSelectedItem2.getLocation());
					}
				}
				break;
			case 14:
				// Play track as context menu action
				playTrack(theSelectedItem);
				break;
			case 15:
				// Play track, treating as local
				playTrack(theSelectedItem);
				break;
			case 16:
				// Pause if selected item is currently playing
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(theSelectedItem)) {
					audioService.refreshPlaylist();
					audioService.setAutoAdvance(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				// Stop if selected item is currently playing
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(theSelectedItem)) {
					audioService.refreshPlaylist();
					audioService.setAutoAdvance(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				// Clear the cache for the selected item, releasing the player first if the item is currently playing
				boolean isPlaying = false;
				boolean hasChanged = false;
				if (audioService != null && playlist != null) {
					isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(theSelectedItem);
					if (isPlaying) {
						audioService.refreshPlaylist();
						audioService.setAutoAdvance(false);
						audioService.releasePlayer();
					}
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getTrackUri(theSelectedItem), 0);
					}
					hasChanged = isPlaying || audioCacheService != null;
				}
				if (hasChanged) {
					// Update list view with current state of item
					BaseAdapter theAdapter = (BaseAdapter) getListAdapter();
					if (theAdapter != null) {
						theAdapter.notifyDataSetChanged();
					}	 
				}
				break;
			case 19:
				// Delete file (if any) in audio cache for selected item
				if (playlist != null) {
					AudioItem theSelectedItem2 = playlist.getItem(theSelectedItem);
					if (theSelectedItem2 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(theSelectedItem2.getLocation());
						} else {
							Intent theRequest = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							theRequest.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", theSelectedItem2.getLocation());
							startService(theRequest);
						}
					}
				}
				break;
			default:
				// Group ids not listed above are passed to the superclass.
				theResult = super.onContextItemSelected(item);
				break;
			}
		} else {
			theResult = super.onContextItemSelected(item);
		}
		return theResult;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		// Initialize the specialized playback controls
		ViewStub theControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (theControlsStub != null) {
			theControlsStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID leaves the inflated layout's own root id in place.
			theControlsStub.setInflatedId(ViewStub.NO_ID);
			View theControlsInflated = theControlsStub.inflate();
			if (theControlsInflated == null) {
				theControlsStub.setVisibility(View.GONE);
			} else {
				// Set the track title color
				TextView theTrackView = (TextView) theControlsInflated.findViewById(R.id.track_title);
				if (theTrackView != null) {
					try {
						// A color that fails to parse is ignored, leaving the default text color.
						int theColor = ColorParser.parseColor("#bebebe");
						theTrackView.setTextColor(theColor);
					} catch (IllegalArgumentException theException) {
						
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
		ActionBar theActionBar = getSupportActionBar();
		if (theActionBar != null) {
			ActionBarHelper.configure(theActionBar, false, themeHelper.getDrawable(this, "button_grid"));
			ActionBarHelper.applyTheme(this, theActionBar, themeId);
		}
		
		// Setup context menu
		ListView theListView = getListView();
		// Long presses on the list then reach onCreateContextMenu.
		registerForContextMenu(theListView);
		

		// Setup background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadScaledImage(backgroundImage, getResources(), R.drawable.radio86326_background_image);
		}
		View theFrosting = findViewById(R.id.background_frosting);
		if (theFrosting != null) {
			// setBackgroundColor takes an ARGB int, so the shifts place 127 in the alpha byte and
			// 51 in each of red, green and blue.
			theFrosting.setBackgroundColor(127 << 24 | 51 << 16 | 51 << 8 | 51);
		}


		boolean pendingListRefresh = false;

		// Restore saved state
		if (savedInstanceState != null) {
			
			// Restore the track info dialog state
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				// A track-info fetch pending at save time forces the saved playlist to be loaded
				// with an age limit of 0.
				pendingListRefresh = true;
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
			
		reloadPending = false;
		
		// While the manager is already loading or expanding, for example after a rotation, no
		// second request is started; its result arrives through playlistReceiver.
		if (!Radio86326_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio86326_track_types, R.array.Radio86326_track_files);

			// Get the current state of the list and player
			if (playlistExpandable) {
				needRefreshAction = true;
				// 1000 × 60 × 60 × 24 = 86,400,000 ms, so a saved copy up to one day old is
				// accepted. 0 allows no age at all.
				loadPlaylist(showingTrackInfo || pendingListRefresh ? 0L : 1000L * 60L * 60L * 24L);
			} else {

				// Build our playlist
				playlist = new PlaylistBuilder(this).setId("Radio86326/radio_playlist_438468_331365_86326").setTracks(this, R.array.Radio86326_track_files, R.array.Radio86326_track_titles,
						R.array.Radio86326_track_descriptions, R.array.Radio86326_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				
				// Update the list view
				refreshListView(theListView);
			}
		} else {
			// On a recreated activity these flags were already restored from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio86326_track_types, R.array.Radio86326_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio86326_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		
		// Ensure correct volume control stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Track visit
		ActivityTracker.onCreate(this);

		// Do some post-create set-up
		AppSetup.initialize(this);
		
		// Remember the current display rotation
		Display theDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (theDisplay != null) {
			displayRotation = theDisplay.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Get selected item from list
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Only rows that map to a valid playlist index get a menu.
		int theTrackPos = info.position + listOffset;
		
		// Show context menu only if it's a track
		if (playlist != null && playlist.isValidIndex(theTrackPos)) {
			AudioItem theItem = playlist.getItem(theTrackPos);
			if (theItem != null) {
				menu.setHeaderTitle(theItem.getTitle());
				// The item id is the raw list position; onContextItemSelected adds listOffset
				// back.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also requires a phone, matching the check in setTrackAsSound.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		  	
		LayoutInflater inflater;
		ProgressDialog progressDialog;
		switch (id) {
		default:
			dialog = super.onCreateDialog(id);
			break;
		case GETTING_TRACK_INFO_DIALOG:
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancelListenerAlt(this));
			break;
		case TRACK_INFO_DIALOG:
			inflater = LayoutInflater.from(this);
			// The view is kept so that onPrepareDialog can fill it each time the dialog is shown.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissOnClickListenerAlt2(this)).setOnCancelListener(new DismissOnCancelListenerAlt2(this)).create();
			break;
		case LAUNCH_ERROR_DIALOG:
			dialog = DialogFactory.create(this);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// Fix our share item with correct intent
		if (showShareAction) {
			MenuItem shareAction = menu.findItem(R.id.share);
			if (shareAction != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareAction.getActionProvider();
				shareProvider.a("share_history.xml");
				shareProvider.a(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
			// The default menu is added after the share handling, so its items come after the
			// share item in the menu.
			inflater.inflate(R.menu.default_options_menu, menu);
		MenuItem refreshAction;
		// The refresh item exists only for expandable playlists. A spinner request made earlier is
		// shown once the item is known.
		if (needRefreshAction) {
			refreshAction = menu.findItem(R.id.refresh);
			refreshMenuItem = refreshAction;
			if (progressWhenReady) {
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
		
		AudioService theService = audioService;
		
		// Cancel any pending track info task
		if (loadingTask != null) {
			// The track-info task is cancelled here. Unbinding and unregistering already happened
			// in onStop.
			loadingTask.cancel(true);
			loadingTask = null;
		}
		trackInfoItem = null;
		
		// Remember we don't have a service reference
		audioService = null;
		
		// Cleanup background image
		if (backgroundImage != null) {
			// Clearing the drawables drops the activity's references to the background image.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int theTrackPos = position + listOffset;
		// A negative index is ignored, but the superclass is still called.
		if (theTrackPos >= 0) {
			playTrack(theTrackPos);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean theResult = false;

		switch (item.getItemId()) {
		
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			theResult = true;
			break;


		case R.id.refresh:
			// The scroll position is saved first, so refreshListView restores it from preferences
			// after expansion.
			saveListPosition();
			expandPlaylist();
			theResult = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			theResult = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaybackMode(PlaylistMode.SHUFFLE, null);
			// Returning false passes the item on to ActionBarHelper and then to the superclass.
			theResult = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaybackMode(PlaylistMode.SEQUENTIAL, null);
			theResult = false;
			break;
		case R.id.repeat_mode_off:
			// Without a playlist, the item stays unhandled and is delegated below.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				theResult = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				theResult = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				theResult = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService theService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			theResult = true;
			break;
		}
		
		if (!theResult) {
			// Unhandled items go to ActionBarHelper, then to the superclass.
			if (!ActionBarHelper.handleOptionsItem(this, item)) {
				theResult = super.onOptionsItemSelected(item);
			} else {
				theResult = true;
			}
			
		}
		
		return theResult;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
	
		// Save current list position
		saveListPosition();

		configChanging = false;
	}
	

	// Track info dialog
	/**
	 * *
	 * <p>
	 * Reference to current track info dialog view
	 * </p>
	 */
	private View trackInfoView;
	/**
	 * The track info strings are filled when metadata is fetched, saved and restored with the
	 * instance state, and shown by onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	int trackInfoScrollY;
		String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	/**
	 * Cancelled in onDestroy; pendingListTask is cancelled in onStop.
	 */
	TrackInfoTask loadingTask;
	private CacheSyncTaskAlt pendingListTask;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each of the five sections shows its heading, divider and text only for a non-empty
		// value, and otherwise sets all three to GONE. The title alone falls back to
		// track_has_no_title.
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView theText;
				
				theText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (theText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						theText.setText(trackInfoTitle);
					} else {
						theText.setText(getString(R.string.track_has_no_title));
					}
				}

				View theTitle;
				View theDivider;
				theTitle = trackInfoView.findViewById(R.id.artist_heading);
				theDivider = trackInfoView.findViewById(R.id.artist_line);
				theText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (theTitle != null) {
						theTitle.setVisibility(View.VISIBLE);
					}
					if (theDivider != null) {
						theDivider.setVisibility(View.VISIBLE);
					}
					if (theText != null) {
						theText.setText(trackInfoArtist);
						theText.setVisibility(View.VISIBLE);
					}
				} else {
					if (theTitle != null) {
						theTitle.setVisibility(View.GONE);
					}
					if (theDivider != null) {
						theDivider.setVisibility(View.GONE);
					}
					if (theText != null) {
						theText.setVisibility(View.GONE);
					}
				}
				theTitle = trackInfoView.findViewById(R.id.album_heading);
				theDivider = trackInfoView.findViewById(R.id.album_line);
				theText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (theTitle != null) {
						theTitle.setVisibility(View.VISIBLE);
					}
					if (theDivider != null) {
						theDivider.setVisibility(View.VISIBLE);
					}
					if (theText != null) {
						theText.setText(trackInfoAlbum);
						theText.setVisibility(View.VISIBLE);
					}
				} else {
					if (theTitle != null) {
						theTitle.setVisibility(View.GONE);
					}
					if (theDivider != null) {
						theDivider.setVisibility(View.GONE);
					}
					if (theText != null) {
						theText.setVisibility(View.GONE);
					}
				}
				theTitle = trackInfoView.findViewById(R.id.year_heading);
				theDivider = trackInfoView.findViewById(R.id.year_line);
				theText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (theTitle != null) {
						theTitle.setVisibility(View.VISIBLE);
					}
					if (theDivider != null) {
						theDivider.setVisibility(View.VISIBLE);
					}
					if (theText != null) {
						theText.setText(trackInfoYear);
						theText.setVisibility(View.VISIBLE);
					}
				} else {
					if (theTitle != null) {
						theTitle.setVisibility(View.GONE);
					}
					if (theDivider != null) {
						theDivider.setVisibility(View.GONE);
					}
					if (theText != null) {
						theText.setVisibility(View.GONE);
					}
				}
				theTitle = trackInfoView.findViewById(R.id.shoutcast_heading);
				theDivider = trackInfoView.findViewById(R.id.shoutcast_line);
				theText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (theTitle != null) {
						theTitle.setVisibility(View.VISIBLE);
					}
					if (theDivider != null) {
						theDivider.setVisibility(View.VISIBLE);
					}
					if (theText != null) {
						theText.setText(trackInfoShoutcast);
						theText.setVisibility(View.VISIBLE);
					}
				} else {
					if (theTitle != null) {
						theTitle.setVisibility(View.GONE);
					}
					if (theDivider != null) {
						theDivider.setVisibility(View.GONE);
					}
					if (theText != null) {
						theText.setVisibility(View.GONE);
					}
				}

				theTitle = trackInfoView.findViewById(R.id.description_heading);
				theDivider = trackInfoView.findViewById(R.id.description_line);
				theText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (theTitle != null) {
						theTitle.setVisibility(View.VISIBLE);
					}
					if (theDivider != null) {
						theDivider.setVisibility(View.VISIBLE);
					}
					if (theText != null) {
						theText.setText(trackInfoDescription);
						theText.setVisibility(View.VISIBLE);
						ScrollView theScrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (theScrollView != null) {
							// The scroll is posted rather than run at once, so it happens after
							// the view is laid out with the new text.
							theScrollView.post(new ScrollToRunnableAlt(this,theScrollView));
						}
					}
				} else {
					if (theTitle != null) {
						theTitle.setVisibility(View.GONE);
					}
					if (theDivider != null) {
						theDivider.setVisibility(View.GONE);
					}
					if (theText != null) {
						theText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			AudioItem theItem = trackInfoItem;
			if (theItem != null) {
				trackInfoItem = theItem;
				// Live streams use RemoteTrackInfoTask, bundled assets use AssetLoadTask, and
				// other tracks use StreamLoadTask.
				if (!theItem.getTrackType().isLiveStream()) {
					TrackInfoCallbackAlt2 theCallback = new TrackInfoCallbackAlt2(this, theItem);
					if (theItem.isAsset()) {
						AssetLoadTask theAssetLoadTask = new AssetLoadTask(theCallback);
						loadingTask = theAssetLoadTask;
						AssetFileDescriptor theAssetFileDescriptor;
						try {
							String theFilename = theItem.getLocation();
							String theFolder = (playlist != null) ? playlist.getFolder() : null;
							String theAssetPath = theFilename;
							// Folder "f" and file "a.mp3" give "f/a.mp3". A null or empty folder
							// leaves the bare file name.
							if (theFolder != null && !"".equals(theFolder)) {
									theAssetPath = theFolder + "/" + theFilename;
							}
							theAssetFileDescriptor = getAssets().openFd(theAssetPath);
							theAssetLoadTask.execute(theAssetFileDescriptor);
						} catch (IOException theException) {
							theException.printStackTrace();
							// When the asset cannot be opened, the task and item are cleared and
							// TrackInfoRunnableAlt is posted for that item.
							loadingTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoRunnableAlt(this,	theItem));
							}
						}
							

					} else {
						StreamLoadTask theStreamTask = new StreamLoadTask(theCallback);
						loadingTask = theStreamTask;
						theStreamTask.execute(theItem.getLocation());
					}
				} else {
					RemoteTrackInfoTask theTask = new RemoteTrackInfoTask(new MetadataCallback(this, theItem));
					loadingTask = theTask;
					theTask.execute(theItem.getLocation());
				} 
			} else if (uiHandler != null) {
				// With no item to look up, the error runnable is posted instead.
				uiHandler.post(new TrackInfoErrorRunnableAlt2(this));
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
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			// EXPANDED starts a fresh expansion, SAVED reloads with the one-day limit, and any
			// other status does nothing.
			PlaylistStatus theStatus = Radio86326_PlaylistManager.getStatus(this);
			if (theStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (theStatus == PlaylistStatus.SAVED) {
				loadPlaylist(1000L * 60L * 60L * 24L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held until onResume, because the list may not be filled yet.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list state is captured here. The GettingTrackInfo key is written only while a fetch
		// is pending, and onCreate treats its presence as pending.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View theView = trackInfoView.findViewById(R.id.scrollview);
			if (theView != null) {
				trackInfoScrollY = theView.getScrollY();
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
	
		// Track visit
		ActivityTracker.onStart(this);

		// Apply the action bar theme
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		// Get default player mode
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// BIND_AUTO_CREATE creates the service if needed. bindPending stops a second bind before
		// the connection arrives.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent theIntent = new Intent("com.mivorio.dev331365.app438468.audio.action.START", null, this, AudioService.class);
			theIntent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
			bindService(theIntent, playerConnection, BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter theFilter = new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
			theFilter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
			theFilter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
			theFilter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
			theFilter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
			// CATEGORY_DEFAULT is added to each filter.
			theFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio86326$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, theFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter theFilter = new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
			theFilter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
			theFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio86326$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, theFilter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter theFilter = new IntentFilter("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.broadcast.PLAYLIST_LOADED");
			theFilter.addAction("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			theFilter.addAction("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.broadcast.PLAYLIST_SAVED");
			theFilter.addAction("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			theFilter.addAction("com.mivorio.dev331365.app438468.Radio86326.PlaylistManager.broadcast.ERROR");
			theFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio86326$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, theFilter);
			}
		}

		// Update current progress indicators
		refreshPlaybackUi();

	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Save the playlist if it is expandable and the playlist manager is not already saving or expanding it
		if (playlistExpandable && !Radio86326_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (pendingListTask != null) {
			pendingListTask.cancel(true);
			pendingListTask = null;
		}
		
		
		// A bound or still pending connection is unbound. The flags are reset so onStart binds again.
		if (serviceBound || bindPending) {
			// Both flags are reset after unbinding, so the next onStart binds again.
			unbindService(playerConnection);
			serviceBound = false;
			bindPending = false;
		}

		if (audioServiceReceiver != null) {
			// No playback or playlist updates reach the activity while it is stopped. The fields
			// are set to null so onStart registers fresh receivers.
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
		
		// These references are cleared so the next use looks the views up again.
		trackTitleView = null;
		
		seekBar = null;
		
		// Remove progress action view
		hideRefreshSpinner();

		// Track visit
		ActivityTracker.onStop(this);

		
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService theService = audioService;
	}

}
