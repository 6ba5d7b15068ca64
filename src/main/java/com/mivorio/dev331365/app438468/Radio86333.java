/*
 * Radio86333 is a list screen that shows one playlist of radio and audio tracks over a background
 * image and drives a bound AudioService by sending it start-service intents. onCreate either
 * builds the playlist at once from string-array resources or, when the tracks are expandable, asks
 * Radio86333_PlaylistManager to load or expand it; the results return as broadcasts to receivers
 * registered in onStart and removed in onStop. The activity and the service each hold a playlist,
 * and most actions first compare them with matches(), so controls and UI updates only act when the
 * service is playing this screen's list. Shuffle and repeat choices go to shared preferences and
 * to both playlists, while scroll position, playback state and track-info dialog fields survive
 * pauses and recreation. Context menu group ids and dialog ids are plain integers that must agree
 * between onCreateContextMenu, onContextItemSelected, onCreateDialog and onPrepareDialog.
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

public class Radio86333 extends SherlockListActivity implements View.OnClickListener {
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * A value of -1 means not yet resolved; onCreate fills it from ActionBarHelper.getThemeId, and
	 * it is used to theme the action bar and to get the title for share text.
	 */
	int themeColor = -1;
	/**
	 * The track-info fields from here to trackDescription are read by onPrepareDialog for dialog 2
	 * and are written to and read back from the saved instance state.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * True while the track-info dialog is showing; when restored as true, onCreate asks for the
	 * playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info dialog 3 fetches in onPrepareDialog; it is saved as a Parcelable so a fetch
	 * that was under way is remembered across recreation.
	 */
	AudioItem pendingInfoItem;
	/**
	 * The running metadata task, cancelled in onDestroy and cleared when an asset cannot be
	 * opened.
	 */
	TrackInfoTask infoTask;
	/**
	 * Scroll offset of the info dialog's ScrollView, saved only while that dialog is showing.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * The playlist this screen shows; it can be null until a load or expansion arrives, so most
	 * callers check it first.
	 */
	Playlist playlist;
	PendingTask sessionTask;
	private CacheSyncTask6 activityTask;
	/**
	 * ListView state read in onRestoreInstanceState and applied once in onResume, after which it
	 * is cleared.
	 */
	private Parcelable listState;
	private static boolean sLaunchAllowed = true;
	/**
	 * One reused Toast, so quick mode toggles replace the shown message instead of queuing new
	 * toasts.
	 */
	private Toast toast = null;
	/**
	 * Last text passed to setTrackTitle; the receivers compare it with the no-track string and it
	 * is saved in the instance state.
	 */
	String statusText;
	/**
	 * True when the track arrays can be expanded; it gates the manager work in onRestart and the
	 * save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next refreshList starts track 0 if the service is idle or busy with another
	 * list; onCreate clears it.
	 */
	boolean playlistNeedsSync;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView timeCurrentView;
	boolean serviceBound = false;
	/**
	 * Marks a bind request in flight so onStart does not bind twice; onStop unbinds when this or
	 * serviceBound is set and clears both.
	 */
	private boolean serviceBinding = false;
	/**
	 * Null until the service connection supplies the service, and set back to null in onDestroy.
	 */
	AudioService audioService;
	private Radio86333$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService audioCacheService;
	private Radio86333$SetRingtoneReceiver ringtoneReceiver;
	private Radio86333$PlaylistManagerReceiver playlistReceiver;
	boolean cacheBound;
	private PlayerType playbackSource = PlayerType.STREAM;
	/**
	 * With these initial values, which this class never changes, only the share entry appears in
	 * the context menu and no share provider is used in the options menu.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareProviderEnabled = false;
	boolean launchedFromShortcut = false;
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * Set when the activity is retained for a configuration change and reset in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * The refresh action item, kept only when the menu has one; the spinner is drawn as its action
	 * view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the options menu existed, so onCreateOptionsMenu can
	 * show the spinner once the item is there.
	 */
	private boolean progressActionPending;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists.
	 */
	private boolean refreshActionNeeded;
	/**
	 * Added to list row positions to get playlist indexes; nothing in this class assigns it, so it
	 * stays 0 and rows map straight to indexes.
	 */
	private int listOffset;
	private ServiceConnection playbackConnection = new LegacyPlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new LegacyCacheServiceConnection(this);
	
	/**
	 * Drives the blinking of the time view, started while paused and stopped while playing or
	 * preparing.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new LogoBlinkTask(this));
	/**
	 * Posted on the time view one second after the playback UI is refreshed during playback.
	 */
	Runnable positionUpdater = new ProgressUpdateTask2(this);

	/**
	 * Builds the text for one item: its title, then a parenthesised list of whichever of album,
	 * artist and year are non-empty, in that order, then the URI when the item asks to share it.
	 * For example title "Song", no album, artist "Band" and year "1999" give "Song (Band, 1999)".
	 * The track part, even when empty, is always passed through the listening_to format string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String track = "";
		if(item != null) {
			track = item.getTitle();
			if(track != null && track.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean showAlbum = album != null && album.length() > 0;
				boolean showArtist = artist != null && artist.length() > 0;
				boolean showYear = year != null && year.length() > 0;
				if(showAlbum || showArtist || showYear) {
					track += " (";
					if(showAlbum) {
						track += album;
						if(showArtist) {
							track += ", " + artist;
						}
						if(showYear) {
							track += ", " + year;
						}
					}
					else if(showArtist) {
						track += artist;
						if(showYear) {
							track += ", " + year;
						}
					}
					else if(showYear) {
						track += year;
					}
					track += ")";
				}
				// The URI follows after a space, and only for items whose shouldShareUri returns
				// true.
				if(item.shouldShareUri()) {
					if(track.length() > 0) {
						track += " ";
					}
					track += item.getUri();
				}
			}
			else {
				// An untitled item falls back to its URI, or to an empty track part when the URI
				// is null or empty.
				track = item.getUri();
				if(track == null || track.length() <= 0) {
					track = "";
				}
				else {
					track = item.getUri();
				}
			}
		}
		String nowPlaying = getString(R.string.listening_to, track);
		return nowPlaying;
	}
	
	/**
	 * Hands a local track to SetRingtoneService after a chain of checks that each end in a toast
	 * on failure: external storage must be mounted, a playlist must exist, the index must be valid
	 * and the track must not be a live stream.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		String extStorageState = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			if(playlist != null) {
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if(item != null) {
					if(item.getTrackType().isStream()) {
						String typeName = getRingtoneTypeName(ringtoneType);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
					}
					else if(isNonGsmPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						// The item, the playlist folder and the ringtone type travel as extras;
						// the outcome comes back as one of the two SetRingtoneService broadcasts.
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", item);
						i.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						i.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(i);
					}
					else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			String typeName = getRingtoneTypeName(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the manager to load the saved playlist file, passing maxAge as the MAX_AGE_MILLISECS
	 * extra; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void requestPlaylistLoad(long maxAge) {
		Intent i = new Intent("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.action.LOAD", null, this, Radio86333_PlaylistManager.class);
		i.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86333_playlist.json");
		i.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(i);
	}

	/**
	 * Creates the adapter on the first call and afterwards only gives it the current playlist,
	 * then restores the scroll saved by savePlaybackState. A null list view makes the whole call
	 * do nothing.
	 */
	void refreshList(ListView list) {
		if(list != null) {
			if(getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio86333);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				// Index and pixel offset of the first visible row; both default to 0, which
				// scrolls to the top when nothing was saved.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// The one-shot sync starts track 0 when the service is idle or active on another list,
			// then clears itself so later refreshes do not restart playback.
			if(playlistNeedsSync && playlist != null && audioService != null) {
				boolean thisList = playlist.matches(audioService.getPlaylist());
				if(audioService.isIdle() || (audioService.isActive() && !thisList)) {
					playTrack(0);
				}
				playlistNeedsSync = false;
			}
		}
	}

	/**
	 * Sets the mode on this screen's playlist and on the service's playlist, which may be separate
	 * objects, and stores the mode's name under PLAYLIST_MODE; a null or empty message skips the
	 * toast.
	 */
	private void applyPlaylistMode(PlaylistMode mode, String toastMessage) {
		if(playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioServicePlaylist = audioService != null? audioService.getPlaylist() : null;
		if(audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences audioPrefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
		if(audioPrefs != null) {
			SharedPreferences.Editor editor = audioPrefs.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if(toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Repeat follows the same pattern: the service, this playlist and the REPEAT_MODE preference
	 * are updated, and the repeat toggle in onClick reads that preference back to choose the next
	 * mode.
	 */
	private void applyRepeatMode(RepeatMode mode, String toastMessage) {
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences audioPrefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
		if(audioPrefs != null) {
			SharedPreferences.Editor editor = audioPrefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * The toast is created once with empty text; later calls only change its text and show it
	 * again.
	 */
	private void showToast(String message) {
		if(message != null && message.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Pause is shown and play hidden only when isPlaying is true and the service holds this
	 * playlist; otherwise play is visible, so another list playing still shows play here. Null
	 * button fields are looked up again first.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean thisList = isPlaying && isPlayingThisPlaylist();
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			if(thisList) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(thisList) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * @return true if the cache service has a cached file for this uri
	 */
	boolean isCached(String uri) {
		// The path from getCachedFilePath is checked on disk; a missing cache service or a null or
		// empty uri returns false without touching the file system.
		return audioCacheService != null && uri != null && uri.length() > 0 &&
				new File(audioCacheService.getCachedFilePath(uri)).exists();
	}
	
	/**
	 * Selects index in this playlist, gives the playlist to the service and starts playback with a
	 * play intent carrying TRACK_INDEX. The item comes from the list adapter, so refreshList must
	 * have set an adapter first.
	 */
	void playTrack(int index) {
		if(playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if(item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			i.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", index);
			startService(i);
			// Clearing the cached title view makes the next updatePlaybackUi call set the title
			// from the service's now-playing text.
			trackTitleView = null;
			// When not yet bound, the same intent is used to bind and the connection supplies
			// audioService; when bound, the UI refreshes at once.
			if(!serviceBound) {
				serviceBinding = true;
				bindService(i, playbackConnection, BIND_AUTO_CREATE);
			}
			else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Hands the given playlist to the service, keeping the service's current track selected in it.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if(audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null) {
				// If the service's list matches this activity's list, no index is carried over and
				// only the state is copied. If it matches neither this list nor newPlaylist, the
				// method returns and the service keeps its own list.
				if(!servicePlaylist.matches((Object)playlist)) {
					if(!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service list's index is kept only while it still points at the service's
					// current item; otherwise the item is looked up in newPlaylist by item, then
					// by URI, and -1 means it was not found.
					int index = servicePlaylist.getCurrentIndex();
					if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if(current != null) {
							index = newPlaylist.indexOfItem(current);
							if(index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or outside the list leaves newPlaylist's own selection
					// unchanged.
					if(newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied into newPlaylist whenever the service already had a
				// list.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	/**
	 * The time view is looked up on first use, and the call does nothing when the layout has none.
	 */
	void setTimeText(String text) {
		if(timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if(timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws, so callers
	 * must pass only those constants.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		switch(type) {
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
	 * statusText changes even when the view is missing, so saved state and the receivers see the
	 * latest title.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Asks the PlaylistManager to expand and re-save the playlist.
	 * The expanded playlist arrives later as a broadcast.
	 */
	final void expandPlaylist() {
		Intent pm = new Intent(
				"com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Radio86333_PlaylistManager.class);
		// A fresh playlist is placed in the manager's static slot before the request starts, and
		// the playlist receiver later reads the expanded result back from that same slot.
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist playlist = builder
					.setPath("Radio86333/radio_playlist_438468_331365_86333")
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
		// Without a playlist no request is sent, and the list is redrawn with whatever playlist
		// the activity already holds.
		if(playlist != null) {
			Radio86333_PlaylistManager.setCurrentPlaylist(playlist);
			pm.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86333_track_files);
			pm.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86333_track_titles);
			pm.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86333_track_descriptions);
			pm.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86333_track_types);
			pm.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86333_playlist.json");
			pm.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(pm);
			showRefreshSpinner();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Prefers this playlist's mode, then the service's, and falls back to SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if(playlistMode == null) {
			if(playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if(audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Records the first visible row and its pixel top so refreshList can restore the scroll, plus
	 * the playlist's state name and current index. With no first child, for example an empty list,
	 * the top is stored as 0.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View topChild = getListView().getChildAt(0);
		int listTop = topChild == null? 0 : topChild.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if(playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * False when either side is missing; otherwise Playlist.matches decides, and the receivers use
	 * this to drop broadcasts meant for other lists.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean playingThisPlaylist = audioService != null &&
				playlist != null &&
				playlist.matches(audioService.getPlaylist());
		return playingThisPlaylist;
	}

	/**
	 * Returns true when no TelephonyManager is available; otherwise true for any phone type other
	 * than PHONE_TYPE_NONE.
	 */
	private boolean isNonGsmPhone() {
		boolean isNonGsm = true;
		final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null) {
			isNonGsm = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return isNonGsm;
	}

	/**
	 * Prefers the service's now-playing text, skipped when it equals the no-track string, and
	 * appends the current item's URI when that item asks for it. Without a service track the
	 * playlist's current item is used, and when all this yields nothing the action bar title is
	 * shared.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if(audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem cachedLink = audioService.getCurrentItem();
			if(cachedLink != null && cachedLink.shouldShareUri()) {
				if(shareText.length() > 0) {
					shareText += " ";
				}
				shareText += cachedLink.getUri();
			}
		}
		else if(playlist == null || playlist.getCurrentIndex() == -1) {
			shareText = "";
		}
		else {
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}
		
		if(shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}
	
	/**
	 * Before the menu is built there is no item to draw on, so the request is stored in
	 * progressActionPending and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshSpinner() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActionPending = false;
		}
		else {
			progressActionPending = true;
		}
	}
	
	/**
	 * The pending flag is always cleared so a later menu build cannot show an old spinner.
	 */
	final void hideRefreshSpinner() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressActionPending = false;
	}
	
	/**
	 * Does nothing unless the service is playing this playlist. The title is set only when the
	 * title view has not been looked up yet, which playTrack and onStop arrange by clearing it;
	 * the time shows the service position, or 0:00 when the position is -1 or there is no track.
	 */
	final void updatePlaybackUi() {
		if(audioService != null && isPlayingThisPlaylist()) {
			if(audioService.hasTrack()) {
				if(trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int maxval = audioService.getPosition();
				if(maxval != -1) {
					String maxStr = TimeFormatter.format(maxval);
					setTimeText(maxStr);
				}
				else {
					setTimeText("0:00");
				}
				// The position updater is posted only while playing, and only once setTimeText has
				// found the time view.
				if(audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(positionUpdater, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * As with expansion, the playlist reaches the manager through its static slot, so the slot is
	 * set before the save request starts; PLAYLIST_SAVED reports completion.
	 */
	final void savePlaylist() {
		Intent pm = new Intent("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.action.SAVE", null, this, Radio86333_PlaylistManager.class);
		pm.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86333_playlist.json");
		Radio86333_PlaylistManager.setCurrentPlaylist(playlist);
		startService(pm);
	}
	
	/**
	 * Handles the transport buttons and the shuffle and repeat indicators; service actions are
	 * sent as intents aimed at the service's own class.
	 */
	@Override
	public void onClick(View view) {
		if(view != null) {
			int viewId = view.getId();
			// Play first makes this playlist the service's list, so the button plays this screen's
			// current track, or index 0 when there is no playlist.
			if(viewId == R.id.play) {
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					i.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", playlist != null? playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
					startService(i);
				}
			}
			else if(viewId == R.id.pause) {
				if(audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}
			}
			else if(viewId == R.id.stop) {
				if(audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
			}
			else if(viewId == R.id.prev) {
				// While this list is playing, previous and next go to the service; otherwise only
				// the local selection moves and the list redraws.
				if(isPlayingThisPlaylist()) {
					Intent i = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(i);
				}
				else if(playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(viewId == R.id.next) {
				if(isPlayingThisPlaylist()) {
					Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(i);
				}
				else if(playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(viewId == R.id.indicator_shuffle_box) {
				// Shuffle flips between the two modes, using getPlaylistMode for the current
				// value.
				if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if(viewId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, reading the current
				// value from the stored preference rather than the playlist; valueOf throws if the
				// stored name is not a RepeatMode.
				SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
				RepeatMode repeatMode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch(repeatMode) {
					case OFF:
						applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * The group id picks the action and the item id carries the row position, which plus
	 * listOffset gives the playlist index; group ids must agree with those added in
	 * onCreateContextMenu. An item id of -1 goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		if(itemId != -1) {
			int selectedItem = listOffset + itemId;
			switch(item.getGroupId()) {
				case 1:
					// The feature flags are checked again here as well as when the entries are
					// added.
					if(ringtoneAllowed) {
						setAsRingtone(selectedItem, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				case 2:
					if(notificationAllowed) {
						setAsRingtone(selectedItem, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case 3:
					if(alarmAllowed) {
						setAsRingtone(selectedItem, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				case 4:
					if(shareAllowed) {
						Intent intent = null;
						if(playlist != null) {
							// getItem is called without an index check here, so the chosen row
							// must be a valid playlist index.
							AudioItem item2 = playlist.getItem(selectedItem);
							if(item2 != null) {
								String share = buildNowPlayingText(item2);
								if(share.length() == 0) {
									share = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, share);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if(intent != null) {
							startActivity(intent);
						}
					}
					handled = true;
					break;
				case 6:
					// Track info stores the item and shows dialog 3, whose onPrepareDialog starts
					// the metadata fetch for it.
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedItem);
						if(audioItem != null) {
							audioItem.getTrackType().isStream();
							pendingInfoItem = audioItem;
							showDialog(3);
						}
					}
					handled = true;
					break;
				// Only cacheable, non-stream items are downloaded, through the bound cache service
				// or, when it is not bound, by a DOWNLOAD intent; the last argument and the
				// AUTOPLAY extra both ask for playback afterwards.
				case 11: //Cache and play
					if(playlist != null) {
						AudioItem toBeCached = playlist.getItem(selectedItem);
						if(toBeCached != null && toBeCached.isCacheable()) {
							if(!toBeCached.getTrackType().isStream()) {
								if(audioCacheService != null) {
									audioCacheService.download(toBeCached.getUri(), false, true);
								}
								else {
									Intent i = new Intent(
											"com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									i.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", toBeCached.getUri());
									i.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);
									startService(i);
								}
							}
						}
					}
					handled = true;
					break;
				// Same as group 11, but with autoplay turned off in both paths.
				case 12: //Cache without playing
					if(playlist != null) {
						AudioItem toBeCached = playlist.getItem(selectedItem);
						if(toBeCached != null && toBeCached.isCacheable()) {
							if(!toBeCached.getTrackType().isStream()) {
								if(audioCacheService != null) {
									audioCacheService.download(toBeCached.getUri(), false, false);
								}
								else {
									Intent i = new Intent(
											"com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									i.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", toBeCached.getUri());
									i.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
									startService(i);
								}
							}
						}
					}
					handled = true;
					break;
				case 13: //Cancel caching
					// Cancelling needs a bound cache service; without one nothing happens.
					if(playlist != null && audioCacheService != null) {
						AudioItem toBeCancelled = playlist.getItem(selectedItem);
						if(toBeCancelled != null) {
							audioCacheService.cancelDownload(toBeCancelled.getUri());
						}
					}
					handled = true;
					break;
				// Both play cases start the chosen row through playTrack.
				case 14: //Play now
					playTrack(selectedItem);
					handled = true;
					break;
				case 15: //Playing now
					playTrack(selectedItem);
					handled = true;
					break;
				case 16: //Pause
					// Pause acts only when the service holds this list and the row is its current
					// track.
					if(audioService != null && playlist != null) {
						boolean tracksInSync = playlist.matches(audioService.getPlaylist());
						if(tracksInSync && playlist.isCurrentIndex(selectedItem)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(i);
						}
					}
					handled = true;
					break;
				case 17: //Stop
					// Stop has the same condition as pause: this list in the service and the row
					// as its current track.
					if(audioService != null && playlist != null) {
						boolean tracksInSync = playlist.matches(audioService.getPlaylist());
						if(tracksInSync && playlist.isCurrentIndex(selectedItem)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(i);
						}
					}
					handled = true;
					break;
				case 18: //Restart
					// For the service's current track, the track is released and its cached
					// progress reset to 0; for any other row only the cached progress is reset,
					// which needs the cache service. The list redraws only when something changed.
					if(audioService != null && playlist != null) {
						boolean tracksInSync = playlist.matches(audioService.getPlaylist());
						boolean changesMade = false;
						if(tracksInSync && playlist.isCurrentIndex(selectedItem)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.releaseTrack();
							if(audioCacheService != null) {
								audioCacheService.setProgress(playlist.getCacheKey(selectedItem), 0);
							}
							changesMade = true;
						}
						else if(audioCacheService != null) {
							audioCacheService.setProgress(playlist.getCacheKey(selectedItem), 0);
							changesMade = true;
						}
						if(changesMade) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;
				case 19: //Delete
					// Delete goes to the bound cache service or, without a binding, to a DELETE
					// intent carrying the item's URI.
					if(playlist != null) {
						AudioItem item2 = playlist.getItem(selectedItem);
						if(item2 != null) {
							if(audioCacheService != null) {
								audioCacheService.deleteItem(item2.getUri());
							}
							else {
								Intent i = new Intent(
										"com.mivorio.dev331365.app438468.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								i.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", item2.getUri());
								startService(i);
							}
						}
					}
					handled = true;
					break;
				default:
					// Unknown groups return the superclass result at once.
					return super.onContextItemSelected(item);
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; NO_ID lets the inflated root keep the id
		// from its own layout.
		ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
		if(controlStub != null) {
			controlStub.setLayoutResource(R.layout.radio_controls);
			controlStub.setInflatedId(ViewStub.NO_ID);
			View controlView = controlStub.inflate();
			if(controlView == null) {
					controlStub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView)controlView.findViewById(R.id.track_title);
				if(titleView != null) {
					try {
						// A parse failure leaves the title view's default text color in place.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch(IllegalArgumentException iae) {
						//nop
					}
				}
			}
		}
		
		// Buttons are fetched here and given this activity as click listener; stop is looked up
		// only here.
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if(stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// themeColor starts at -1 on each new instance, so the theme id is read once per creation.
		if(themeColor == -1) {
			themeColor = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.getDrawable(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.loadScaledImage(backgroundImage, getResources(), R.drawable.radio86333_background_image);
		}
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if(backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean fetchInfo = false;
		// Restores the info dialog fields and flags; a saved item being fetched counts like an
		// open dialog when the load age is chosen below.
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			fetchInfo = showingTrackInfo; 
			pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if(pendingInfoItem != null) {
				fetchInfo = true;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			progressActionPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		playlistNeedsSync = false;
		// When the manager is idle, expandable tracks are loaded from the saved file and others
		// are built at once from the resource arrays. While it is busy, the activity waits for its
		// broadcast and only shows the spinner again for an expansion in progress.
		if(!Radio86333_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio86333_track_types, R.array.Radio86333_track_files);
			if(playlistExpandable) {
				refreshActionNeeded = true;
				// A max age of 0 is used while track info is open or pending; otherwise 86,400,000
				// ms, that is 24 hours.
				long maxAge = (showingTrackInfo || fetchInfo) ? 0 : 86400000L;
				requestPlaylistLoad(maxAge);
			}
			else {
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder
							.setPath("Radio86333/radio_playlist_438468_331365_86333")
							.setTrackArrays(this,
									R.array.Radio86333_track_files,
									R.array.Radio86333_track_titles,
									R.array.Radio86333_track_descriptions,
									R.array.Radio86333_track_types
									)
							.setExpandMode(ExpandMode.AUTOMATIC)
							.setPlaylistMode(getPlaylistMode())
							.setRepeatMode(RepeatMode.OFF)
							.setOwner(getClass().getName())
							.build();
				refreshList(lv);
			}
		}
		else {
			// The flags are recomputed only on a fresh start; after recreation they come from the
			// saved state.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio86333_track_types, R.array.Radio86333_track_files);
				refreshActionNeeded = playlistExpandable;
			}
			if(Radio86333_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		
		AppSetup.initialize(this);

		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if(display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds track info for any item, then the ringtone, notification, alarm and share entries as
	 * their flags allow; each entry's item id is the row position, which onContextItemSelected
	 * turns back into an index. An invalid index adds no entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		if(playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs isNonGsmPhone to be true, matching the check in
			// setAsRingtone.
			if(ringtoneAllowed && isNonGsmPhone()) {
				int order = 0;
				menu.add(1, info.position, order, R.string.audio_context_menu_ringtone);
			}
			if(notificationAllowed) {
				int order = 0;
				menu.add(2, info.position, order, R.string.audio_context_menu_notification_sound);
			}
			if(alarmAllowed) {
				int order = 0;
				menu.add(3, info.position, order, R.string.audio_context_menu_alarm_sound);
			}
			if(shareAllowed) {
				int order = 0;
				menu.add(4, info.position, order, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 inflates the info layout into trackInfoView for onPrepareDialog to fill; dialog 3
	 * is an indeterminate progress dialog shown while metadata loads.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case 0:
		        dialog = DialogFactory.create(this);
		        break;
		
			case 2: //Track info
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
		        dialog = new AlertDialog.Builder(this)
			        .setTitle(R.string.track_info_dialog_title)
			        .setView(trackInfoView)
		            .setPositiveButton(android.R.string.ok, new ClearFlagClickListener(this))
		            .setOnCancelListener(new DismissCancelListener(this))
		            .create();
		        break;
		        
			case 3: //Getting track info
				ProgressDialog pDialog = new ProgressDialog(this);
				dialog = pDialog;
				pDialog.setMessage(getString(R.string.getting_track_info));
				pDialog.setIndeterminate(true);
				pDialog.setOnCancelListener(new CancelLoadListener2(this));
				break;
				
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean handled = false;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider flag starts false and is not changed in this class, in which case the
		// share item is removed from the menu.
		if(shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider.a("share_history.xml");
				Intent shareIntent = createShareIntent();
				shareActionProvider.a(shareIntent);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when refreshActionNeeded is set; storing it lets a spinner
		// requested earlier appear now.
		if(refreshActionNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressActionPending) {
				showRefreshSpinner();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		handled = super.onCreateOptionsMenu(menu);
		return handled;
	}
	
	/**
	 * Cancels any metadata fetch and drops the references to the service and to the background
	 * image and its drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if(infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingInfoItem = null;
		audioService = null;
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Tapping a row plays it; listOffset maps the row to its playlist index, and negative results
	 * are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if(index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		switch(id) {
			case R.id.stop:
				if(audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
				handled = true;
				break;

			// Refresh saves the scroll and playback state first, then starts an expansion.
			case R.id.refresh:
				savePlaybackState();
				expandPlaylist();
				handled = true;
				break;

			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
				
			// The shuffle items leave handled false, so the call still falls through to
			// ActionBarHelper and the superclass.
			case R.id.shuffle_mode_on:
				applyPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			// Repeat items act only when a playlist exists; otherwise they also fall through.
			case R.id.repeat_mode_off:
				if(playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				if(playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if(playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
				
			case R.id.goto_current_track:
				if(playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
				
			default:
				break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves scroll and playback state each time the activity leaves the foreground and clears
	 * retainingConfig.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 fills the title, with a fallback string when it is empty, and shows each of
		// artist, album, year, shoutcast and description only when its value is non-empty, hiding
		// heading, divider and text together otherwise.
		if(id == 2 && (showingTrackInfo && trackInfoView != null)) {
			TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
			if(textView != null) {
				if(trackTitle != null && trackTitle.length() > 0) {
					textView.setText(trackTitle);
				}
				else {
					textView.setText(getString(R.string.track_has_no_title));
				}
			}
			View label = trackInfoView.findViewById(R.id.artist_heading);
			View line = trackInfoView.findViewById(R.id.artist_line);
			TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
			if(trackArtist != null && trackArtist.length() > 0) {
				if(label != null) label.setVisibility(View.VISIBLE);
				if(line != null) line.setVisibility(View.VISIBLE);
				if(text != null) {
					text.setText(trackArtist);
					text.setVisibility(View.VISIBLE);
				}
			}
			else {
				if(label != null) label.setVisibility(View.GONE);
				if(line != null) line.setVisibility(View.GONE);
				if(text != null) text.setVisibility(View.GONE);
			}
			label = trackInfoView.findViewById(R.id.album_heading);
			line = trackInfoView.findViewById(R.id.album_line);
			text = (TextView)trackInfoView.findViewById(R.id.album_text);
			if(trackAlbum != null && trackAlbum.length() > 0) {
				if(label != null) label.setVisibility(View.VISIBLE);
				if(line != null) line.setVisibility(View.VISIBLE);
				if(text != null) {
					text.setText(trackAlbum);
					text.setVisibility(View.VISIBLE);
				}
			}
			else {
				if(label != null) label.setVisibility(View.GONE);
				if(line != null) line.setVisibility(View.GONE);
				if(text != null) text.setVisibility(View.GONE);
			}
			label = trackInfoView.findViewById(R.id.year_heading);
			line = trackInfoView.findViewById(R.id.year_line);
			text = (TextView)trackInfoView.findViewById(R.id.year_text);
			if(trackYear != null && trackYear.length() > 0) {
				if(label != null) label.setVisibility(View.VISIBLE);
				if(line != null) line.setVisibility(View.VISIBLE);
				if(text != null) {
					text.setText(trackYear);
					text.setVisibility(View.VISIBLE);
				}
			}
			else {
				if(label != null) label.setVisibility(View.GONE);
				if(line != null) line.setVisibility(View.GONE);
				if(text != null) text.setVisibility(View.GONE);
			}
			label = trackInfoView.findViewById(R.id.shoutcast_heading);
			line = trackInfoView.findViewById(R.id.shoutcast_line);
			text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if(trackShoutcast != null && trackShoutcast.length() > 0) {
				if(label != null) label.setVisibility(View.VISIBLE);
				if(line != null) line.setVisibility(View.VISIBLE);
				if(text != null) {
					text.setText(trackShoutcast);
					text.setVisibility(View.VISIBLE);
				}
			}
			else {
				if(label != null) label.setVisibility(View.GONE);
				if(line != null) line.setVisibility(View.GONE);
				if(text != null) text.setVisibility(View.GONE);
			}
			label = trackInfoView.findViewById(R.id.description_heading);
			line = trackInfoView.findViewById(R.id.description_line);
			text = (TextView)trackInfoView.findViewById(R.id.description_text);
			if(trackDescription != null && trackDescription.length() > 0) {
				if(label != null) label.setVisibility(View.VISIBLE);
				if(line != null) line.setVisibility(View.VISIBLE);
				if(text != null) {
					text.setText(trackDescription);
					text.setVisibility(View.VISIBLE);
					ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if(scroller != null) {
						// The task is posted rather than run directly so it runs on a later pass
						// of the UI thread, after the description text has been set.
						scroller.post(new ScrollToPositionTask2(this, scroller));
					}
				}
			}
			else {
				if(label != null) label.setVisibility(View.GONE);
				if(line != null) line.setVisibility(View.GONE);
				if(text != null) text.setVisibility(View.GONE);
			}
		}
		else if(id == 3) {
			// Dialog 3 starts the metadata fetch for pendingInfoItem: streams use
			// RemoteTrackInfoTask on the URI, assets open a file descriptor from the app's assets,
			// and other items are read from their URI. With no pending item an error task is
			// posted instead.
			AudioItem caching = pendingInfoItem;
			if(caching != null) {
				if(caching.getTrackType().isStream()) {
					pendingInfoItem = caching;
					MetadataResultHandlerAlt trackInfoFetchCallback = new MetadataResultHandlerAlt(this, caching);
					RemoteTrackInfoTask remote = new RemoteTrackInfoTask(trackInfoFetchCallback);
					infoTask = remote;
					remote.execute(caching.getUri());
				}
				else {
					pendingInfoItem = caching;
					TrackInfoCallback7 callback = new TrackInfoCallback7(this, caching);
					if(caching.isAsset()) {
						AssetLoadTask asset = new AssetLoadTask(callback);
						infoTask = asset;
						try {
							String filename = caching.getUri();
							String folder = playlist != null? playlist.getFolder() : null;
							// The asset path is folder/filename, or just the filename when the
							// folder is null or empty; for example folder "Radio86333" and uri
							// "a.mp3" give "Radio86333/a.mp3".
							String path = (folder == null || "".equals(folder))?
									filename : folder + "/" + filename;
							AssetFileDescriptor afd = getAssets().openFd(path);
							asset.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingInfoItem = null;
							if(handler != null) {
								handler.post(new PlayTrackRunnable(this, caching));
							}
						}
					}
					else {
						StreamLoadTask stream = new StreamLoadTask(callback);
						infoTask = stream;
						stream.execute(caching.getUri());
					}
				}
			}
			else if(handler != null) {
				handler.post(new ShowTrackInfoErrorTask(this));
			}
		}
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
    
	/**
	 * For expandable playlists, manager work resumes by status: an EXPANDED playlist is expanded
	 * again and a SAVED one is reloaded with a 24-hour max age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio86333_PlaylistManager.getStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		listState = savedState.getParcelable("listState");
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
	 * Marks the instance as retained across a configuration change; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list view state and each field that onCreate reads back; the dialog scroll offset
	 * is stored only while the info dialog is showing, so onCreate's default of 0 applies
	 * otherwise.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
		if(pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
        	if(scrollView != null) {
	        	trackInfoScrollY = scrollView.getScrollY();
	        	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
        }
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressActionPending);
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the playback service once, registers the three receivers and refreshes the UI; onStop
	 * undoes the binding and the registrations, and the null checks keep a receiver from being
	 * registered twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeColor);
		playbackSource = PodcastPreferences.getDefaultPlayMode(this);
		// serviceBinding is set before bindService so another onStart before the connection
		// answers does not bind again.
		if(!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent i = new Intent("com.mivorio.dev331365.app438468.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
			bindService(i, playbackConnection, BIND_AUTO_CREATE);
		}
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio86333$AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio86333$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if(playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev331365.app438468.Radio86333.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio86333$PlaylistManagerReceiver(this);
			if(playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		updatePlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels
	 * activityTask, unbinds the service, unregisters the receivers and clears cached views so they
	 * are looked up again on the next start.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(playlistExpandable && !Radio86333_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if(activityTask != null) {
			activityTask.cancel(true);
			activityTask = null;
		}
		if(serviceBound || serviceBinding) {
			unbindService(playbackConnection);
			serviceBound = false;
			serviceBinding = false;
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
		// With the title view cleared, the first updatePlaybackUi after restart sets the title
		// from the service again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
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
}
