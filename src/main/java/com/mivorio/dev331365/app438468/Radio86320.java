/*
 * Radio station list screen. It gets its playlist either built straight from resource arrays or
 * loaded or expanded through Radio86320_PlaylistManager, shows it in a list, and drives an
 * AudioService with bound calls and start intents for play, pause, stop, previous and next.
 * Playlist results, playback events and ringtone results arrive through three broadcast receivers
 * that onStart registers and onStop unregisters, alongside the service bind and unbind. The
 * playlist object is shared with the manager through its static current playlist and with the
 * service, so syncServicePlaylist carries the service's current track over when a new copy
 * replaces it. Shuffle and repeat choices are kept in shared preferences, the list scroll position
 * in activity preferences, and track info dialog state in the saved instance bundle.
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

public class Radio86320 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Static, so all instances share it; onCreate uses it only to fetch the action bar's grid
	 * drawable.
	 */
	private static ThemeHelper sThemeHelper = new ThemeHelper();

	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper.getThemeId once per
	 * instance.
	 */
	int gridStyle = -1;

	/**
	 * The list shown on screen; the playlist manager receiver replaces it as a whole, and
	 * isPlayingThisPlaylist compares it with the service's playlist.
	 */
	Playlist playlist;
	private PlayerType playbackSource = PlayerType.STREAM;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * One Toast reused by showToast, which swaps its text on each call.
	 */
	private Toast toast = null;

	/**
	 * Checked for null before use in nearly every path; onDestroy clears it.
	 */
	AudioService audioService;
	boolean serviceConnected = false;
	/**
	 * Set whenever bindService is called, so onStart does not bind again while a bind is pending;
	 * onStop unbinds if this or serviceConnected is set and clears both.
	 */
	private boolean serviceBindRequested = false;
	private Radio86320$AudioServiceReceiver audioServiceReceiver;

	/**
	 * When this is null, the cache actions in the context menu fall back to start intents for
	 * AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceConnected;

	private View trackInfoView;
	/**
	 * Track info dialog contents, written by onSaveInstanceState and restored in onCreate so the
	 * dialog can be refilled after the activity is recreated.
	 */
	boolean showingTrackInfo;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoTitle;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	private ImageView backgroundImage;

	/**
	 * Context menu feature flags; only sharing starts enabled, and no code in this class changes
	 * any of them.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;

	private MenuItem refreshMenuItem;
	/**
	 * Decides whether the options menu keeps the refresh item.
	 */
	private boolean refreshActionNeeded;
	/**
	 * Records a spinner request made before refreshMenuItem exists; onCreateOptionsMenu acts on it
	 * once the item is found.
	 */
	private boolean progressRequested;

	TrackInfoTask trackInfoTask;
	/**
	 * The item whose info trackInfoTask is fetching; saved under the GettingTrackInfo key so the
	 * fetch target survives recreation.
	 */
	AudioItem pendingTrackItem;
	private CacheSyncTaskCopy infoTask;

	private Radio86320$SetRingtoneReceiver setRingtoneReceiver;

	boolean hasPendingAction = false;
	PendingTask pendingPlayTask;

	/**
	 * True when the track arrays call for expansion; it decides between loading through the
	 * manager and building directly, and whether onRestart and onStop talk to the manager.
	 */
	private boolean playlistExpandable;
	private static boolean sInitialFlag = true;

	private Radio86320$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * When set, refreshList may start track 0 once both playlist and service exist; onCreate
	 * clears it and refreshList resets it after acting on it.
	 */
	boolean needsRefresh;

	/**
	 * Last text passed to setTrackTitle; the receivers compare it against the no_track text and
	 * onSaveInstanceState stores it.
	 */
	String statusText;
	/**
	 * Added to list row positions to get playlist indexes in the click and context menu handlers.
	 */
	private int listOffset;
	/**
	 * Set by onRetainNonConfigurationInstance and cleared by onPause.
	 */
	private boolean retainingConfig;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * The view fields below are looked up lazily with findViewById and cached; onStop nulls
	 * trackTitleView and seekBar so they are fetched again later.
	 */
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView timeCurrentView;

	/**
	 * Created along with the activity, so posted runnables run on the thread that built it, the UI
	 * thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation taken at the end of onCreate; stays -1 if there is no default display.
	 */
	private int rotation = -1;

	/**
	 * The connection callbacks are separate classes that receive this activity.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
	private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection4(this);

	/**
	 * Builds the listening_to text for one track. With a title, the album, artist and year that
	 * are present follow in parentheses, separated by commas, and the URI is appended when the
	 * item asks for it. Without a title the URI alone is used with no details; with neither, the
	 * format receives an empty string. Example: title "News", no album, artist "A", year "1999"
	 * gives "News (A, 1999)", and with shouldShowUri true a space and the URI are added.
	 */
	private String buildNowPlayingText(AudioItem track)
	{
		String trackTitle = "";
		String album;
		String artist;
		String year;

		if (track != null)
		{
			trackTitle = track.getTitle();
			if (trackTitle == null || trackTitle.length() <= 0)
			{
				trackTitle = track.getUri();
				if (trackTitle == null || trackTitle.length() <= 0)
				{
					trackTitle = "";
				}
				else
				{
					trackTitle = track.getUri();
				}
			}
			else
			{
				album = track.getAlbum();
				artist = track.getArtist();
				year = track.getYear();

				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				if (hasAlbum || hasArtist || hasYear)
				{
					trackTitle += " (";

					if (hasAlbum)
					{
						trackTitle += album;
						if (hasArtist)
						{
							trackTitle += ", " + artist;
						}
						if (hasYear)
						{
							trackTitle += ", " + year;
						}
					}
					else if (hasArtist)
					{
						trackTitle += artist;

						if (hasYear)
						{
							trackTitle += ", " + year;
						}
					}
					else if (hasYear)
					{
						trackTitle += year;
					}

					trackTitle += ")";
				}

				if (track.shouldShowUri())
				{
					if (trackTitle.length() > 0)
					{
						trackTitle += " ";
					}

					trackTitle += track.getUri();
				}
			}
		}

		return getString(R.string.listening_to, trackTitle);
	}

	/**
	 * Starts SetRingtoneService for the track at index only when external storage is mounted, a
	 * playlist exists, the index is valid and the track is not a live stream; each failed
	 * condition shows its own long toast. A ringtone, unlike a notification or alarm sound, also
	 * needs isTelephonyIdle to return true.
	 */
	private void setAsSound(int index, int ringtoneType)
	{
		AudioItem theTrack;
		String mediaState = Environment.getExternalStorageState();
		boolean usingExternal = Environment.MEDIA_MOUNTED.equals(mediaState);

		if (usingExternal)
		{
			if (playlist != null)
			{
				if (playlist.isValidIndex(index))
				{
					theTrack = playlist.getItem(index);
				}
				else
				{
					theTrack = null;
				}

				if (theTrack != null)
				{
					// soundTypeName puts the requested sound type into the message, so
					// ringtoneType must be one of the three types it accepts.
					if (theTrack.getTrackType().isLiveStream())
					{
						Toast.makeText(Radio86320.this,
								getString(R.string.unable_to_set_live_stream, soundTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else if (isTelephonyIdle() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
					{
						// The service gets the item, the playlist folder (so it can resolve the
						// item's file) and the sound type.
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", theTrack);
						ringtoneIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(ringtoneIntent);
					}
					else
					{
						Toast.makeText(Radio86320.this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(Radio86320.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			}
			else
			{
				Toast.makeText(Radio86320.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(Radio86320.this,
					getString(R.string.unable_to_set_no_external_storage, soundTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks Radio86320_PlaylistManager to load the saved JSON playlist, passing maxAgeMillis as its
	 * MAX_AGE_MILLISECS extra; onCreate and onRestart pass 86400000 ms, which is 24 hours. The
	 * outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to the playlist
	 * manager receiver.
	 */
	private void loadPlaylist(final long maxAgeMillis)
	{
		Intent playlistIntent;

		playlistIntent = new Intent("com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.action.LOAD", null, this, Radio86320_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86320_playlist.json");
		playlistIntent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(playlistIntent);
	}

	/**
	 * Binds playlist to the list, creating the PlaylistAdapter on first use and only swapping its
	 * playlist afterwards, then restores the scroll position that savePosition stored. Does
	 * nothing when listView is null. With needsRefresh set and both playlist and service present,
	 * track 0 starts when the service is idle, or when it is stopped on a different playlist; the
	 * flag stays set until that branch runs.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(
						this, playlist, R.layout.audio_list_row_radio86320
				);
				setListAdapter(playlistAdapter);
			}
			else
			{
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null)
				{
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				int savedPosition = prefs.getInt("listIndex", 0);
				int savedOffset = prefs.getInt("listTop", 0);
				// Reads back the listIndex and listTop keys that savePosition writes; both default
				// to 0, the top of the list.
				getListView().setSelectionFromTop(savedPosition, savedOffset);
			}

			if (needsRefresh && playlist != null && audioService != null)
			{
				boolean playingHere = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle())
				{
					playTrack(0);
				}
				else if (audioService.isStopped())
				{
					if (!playingHere)
					{
						playTrack(0);
					}
				}

				needsRefresh = false;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to whatever playlist the service holds, then
	 * stores its name under PLAYLIST_MODE in the shared AudioActivity preferences. A null or empty
	 * toastMessage shows nothing, which is what the options menu passes.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage)
	{
		Playlist activePlaylist;

		if (playlist != null)
		{
			playlist.setPlaylistMode(playlistMode);
		}

		if (audioService != null)
		{
			activePlaylist = audioService.getPlaylist();
		}
		else
		{
			activePlaylist = null;
		}

		if (activePlaylist != null)
		{
			activePlaylist.setPlaylistMode(playlistMode);
		}

		SharedPreferences playPrefs = getSharedPreferences(
				"com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE);

		if (playPrefs != null)
		{
			SharedPreferences.Editor edit = playPrefs.edit();

			if (edit != null)
			{
				edit.putString("PLAYLIST_MODE", playlistMode.name());
				edit.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}

	/**
	 * Same order as setPlaylistMode: service, playlist, then REPEAT_MODE in preferences. onClick's
	 * repeat toggle reads REPEAT_MODE back to choose the next mode, so this key must stay in step
	 * with what was applied.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences playPrefs = getSharedPreferences(
				"com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE);

		if (playPrefs != null)
		{
			SharedPreferences.Editor edit = playPrefs.edit();

			if (edit != null)
			{
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}

	/**
	 * Creates the shared toast with empty text on first use and then sets the message, so later
	 * calls reuse the same Toast.
	 */
	private void showToast(String toastMessage)
	{
		if (toastMessage != null && toastMessage.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(Radio86320.this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	/**
	 * Shows pause and hides play only when isPlaying is true and the service holds this playlist;
	 * otherwise play is shown and pause hidden. Buttons are looked up on demand and skipped if the
	 * layout lacks them.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean showPause = isPlaying && isPlayingThisPlaylist();

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null)
		{
			if (showPause)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when a cache service is present, the URI is non-empty and a file exists at the
	 * path the cache service maps it to.
	 */
	boolean isTrackCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Makes index current, hands the playlist to the service with auto-advance off and sends it a
	 * play intent for that index. The list adapter must already be set, since it is dereferenced
	 * without a check; nothing is sent while audioService is null. If the service is not yet
	 * connected, a bind is requested with the same intent; otherwise the now-playing display is
	 * refreshed at once.
	 */
	void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}

		AudioItem track = (AudioItem) getListAdapter().getItem(index);
		if (track != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.commitPlaylist();
				audioService.setAutoAdvance(false);

				Intent playIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());

				playIntent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", index);
				startService(playIntent);

				// updateNowPlaying reloads the title from the service only while trackTitleView is
				// null, so nulling it makes the next refresh show the new track's text.
				trackTitleView = null;

				if (!serviceConnected)
				{
					serviceBindRequested = true;
					bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateNowPlaying();
				}
			}
		}
	}

	// Hands the new playlist to the audio service, keeping the service's current track where possible.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// Works only when both the service and newPlaylist exist. If the service's playlist does
		// not match the activity's playlist but isSamePlaylist says it is the same list as
		// newPlaylist, its current index is carried over. When that index is -1 or points at a
		// different track than the service is playing, the playing item is looked up in
		// newPlaylist first by item, then by URI. An index isValidIndex rejects leaves
		// newPlaylist's own index as it was. Example: the service's list is at 3 but plays U, and
		// newPlaylist holds U at 5, so newPlaylist's current index becomes 5.
		if (audioService != null && newPlaylist != null)
		{
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null)
			{
				if (!serviceList.matches((Object) playlist))
				{
					if (!serviceList.isSamePlaylist(newPlaylist))
					{
						// The service holds an unrelated playlist, so the method returns before
						// handing newPlaylist over.
						return;
					}

					int currentTrackNumber = serviceList.getCurrentIndex();
					if (currentTrackNumber == -1
							|| !AudioItem.isSameTrack(serviceList.getItem(currentTrackNumber), audioService.getCurrentItem()))
					{
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null)
						{
							currentTrackNumber = newPlaylist.indexOf(currentTrack);
							if (currentTrackNumber == -1)
							{
								currentTrackNumber = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						}
						else
						{
							currentTrackNumber = -1;
						}
					}

					if (newPlaylist.isValidIndex(currentTrackNumber))
					{
						newPlaylist.setCurrentIndex(currentTrackNumber);
					}
				}

				// The player state is copied whenever the service already had a playlist, matching
				// or not.
				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.commitPlaylist();
		}
	}

	/**
	 * Fetches time_current lazily and skips the update when the layout has none.
	 */
	void setTimeText(String timeText)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null)
		{
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
	 * TYPE_ALARM.
	 */
	private String soundTypeName(int type)
	{
		String result = "";

		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return result;
	}

	/**
	 * statusText is updated even when no title view exists, so the receivers and
	 * onSaveInstanceState see the latest text.
	 */
	void setTrackTitle(String trackTitle)
	{
		statusText = trackTitle;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Builds a playlist with the file path, automatic expansion, the current shuffle mode and
	 * repeat off but no track arrays. It is published through the static setCurrentPlaylist before
	 * the EXPAND intent starts, and the intent carries the track resource array ids and asks for
	 * saving to the JSON file afterwards. The result arrives as PLAYLIST_EXPANDED or ERROR, both
	 * of which hide the spinner shown here. If the build yields null, a toast appears and the
	 * current playlist is shown as is.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio86320_PlaylistManager.class);
		Playlist p = new PlaylistBuilder(this).setFilePath("Radio86320/radio_playlist_438468_331365_86320").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName()).build();

		if (p != null)
		{
			Radio86320_PlaylistManager.setCurrentPlaylist(p);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86320_track_files);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86320_track_titles);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86320_track_descriptions);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86320_track_types);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86320_playlist.json");
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}

	}

	/**
	 * Prefers the activity's playlist, then the service's mode, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode currentPlaylistMode()
	{
		PlaylistMode result = null;

		if (result == null)
		{
			if (playlist != null)
			{
				result = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				result = audioService.getPlaylistMode();
			}
			else
			{
				result = PlaylistMode.SEQUENTIAL;
			}
		}

		return result;
	}

	/**
	 * Stores the first visible row and its pixel top (0 when no row is laid out) under listIndex
	 * and listTop for refreshList. When a playlist exists, it also stores the player state name
	 * and the current index.
	 */
	private void savePosition()
	{
		int index = getListView().getFirstVisiblePosition();

		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only when both exist and isSamePlaylist says the service holds this activity's
	 * playlist; most playback UI updates are gated on it.
	 */
	final boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Returns true when no TelephonyManager is available or the device reports a phone type other
	 * than PHONE_TYPE_NONE; it does not look at call state.
	 */
	private boolean isTelephonyIdle()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Picks the share text in order. While the service is active, it uses listening_to around the
	 * now-playing text (skipped when empty or equal to no_track), followed by the current item's
	 * URI when that item shows it. Otherwise it uses the playlist's current item through
	 * buildNowPlayingText. When the service path yields only a URI, the text is that bare URI
	 * without the listening_to wrapper. If nothing was found, the action bar title is used.
	 */
	private Intent buildShareIntent()
	{
		String trackTitle = "";

		if (audioService != null && audioService.isActive())
		{
			String serviceTitle = audioService.getNowPlayingText();

			if (serviceTitle != null && serviceTitle.length() > 0)
			{
				if (!serviceTitle.equals(getString(R.string.no_track)))
				{
					trackTitle = getString(R.string.listening_to, serviceTitle);
				}
			}

			AudioItem trackItem = audioService.getCurrentItem();
			if (trackItem != null && trackItem.shouldShowUri())
			{
				if (trackTitle.length() > 0)
				{
					trackTitle += " ";
				}

				trackTitle += trackItem.getUri();
			}
		}
		else
		{
			if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				trackTitle = buildNowPlayingText(playlist.getCurrentItem());
			}
		}

		if (trackTitle.length() == 0)
		{
			trackTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(this, gridStyle));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return shareIntent;
	}

	/**
	 * Swaps the refresh item for an indeterminate progress view; before the options menu exists it
	 * only records the request in progressRequested.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRequested = false;
		}
		else
		{
			progressRequested = true;
		}
	}

	/**
	 * Clears the request flag even without a menu item, so an earlier request is not shown later
	 * by onCreateOptionsMenu.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}

		progressRequested = false;
	}

	/**
	 * Refreshes title, time and buttons from the service, but only when it holds this playlist.
	 * The title is reloaded only while trackTitleView is null, which playTrack and onStop arrange.
	 * A position of -1 shows 0:00. While playing, progressRunnable is posted once on the time view
	 * for one second later.
	 */
	final void updateNowPlaying()
	{
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.isActive())
			{
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}

				int pos = audioService.getPosition();

				if (pos != -1)
				{
					setTimeText(TimeFormatter.format(pos));
				}
				else
				{
					setTimeText("0:00");
				}

				if (audioService.isPlaying())
				{
					if (timeCurrentView != null)
					{
						timeCurrentView.postDelayed(progressRunnable, 1000L);
					}
				}
			}
			else
			{
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Its startBlinking and stopBlinking calls come from the receivers for the Paused state and
	 * the other states.
	 */
	ProgressTicker seekTimer = new ProgressTicker(new BlinkRunnable3(this));

	/**
	 * Posted by updateNowPlaying one second ahead while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable2(this);

	/**
	 * The static current playlist must be set before the SAVE intent starts, because the intent
	 * carries only the file name.
	 */
	final void savePlaylistFile()
	{
		Intent intent = new Intent(
				"com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.action.SAVE",
				null,
				this,
				Radio86320_PlaylistManager.class
		);

		intent.putExtra(
				"com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME",
				"Radio86320_playlist.json"
		);

		Radio86320_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	@Override public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();

			if (id == R.id.play)
			{
				// Hands the playlist to the service, then resends its current index (0 without a
				// playlist) with player type 3, the same type onStart's bind uses.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.commitPlaylist();

					Intent playIntent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent pauseIntent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
			}
			else if (id == R.id.prev)
			{
				// Previous and next go to the service when it holds this playlist; otherwise only
				// the selection moves in the local playlist and the rows are redrawn, without
				// starting playback.
				if (isPlayingThisPlaylist())
				{
					Intent prevIntent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(prevIntent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();

						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(Radio86320.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					Intent nextIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(nextIntent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();

						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(Radio86320.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the current value
				// from preferences rather than from the playlist; a stored name that is no
				// RepeatMode constant makes valueOf throw.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));

				switch (repeatMode)
				{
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
					break;
				}
			}
		}
	}

	/**
	 * The item id carries the row position and the group id the action, as onCreateContextMenu
	 * adds them. Handled groups return true; groups 5 and 7 to 10 and any unknown group go to the
	 * superclass.
	 */
	@Override public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		int pos = item.getItemId();

		if (pos != -1)
		{
			AudioItem theTrack;
			int index = pos + listOffset;
			switch (item.getGroupId())
			{
			case 1:
				// A disabled feature still counts as handled, so the menu event is consumed
				// without action.
				if (ringtoneEnabled)
				{
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (notificationEnabled)
				{
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmEnabled)
				{
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				if (shareEnabled)
				{
					Intent shareIntent = null;

					if (playlist != null)
					{
						// The share text is built for the chosen row rather than the playing
						// track, with the action bar title as fallback.
						AudioItem t = playlist.getItem(index);
						if (t != null)
						{
							String trackTitle = buildNowPlayingText(t);
							if (trackTitle.length() == 0)
							{
								trackTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(this, gridStyle));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
						}
						else
						{
							Toast.makeText(Radio86320.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}
					}
					else
					{
						Toast.makeText(Radio86320.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}

				handled = true;
				break;
			case 5:
				break;
			case 6:
				if (playlist != null)
				{
					AudioItem pt = playlist.getItem(index);
					if (pt != null)
					{
						pt.getTrackType().isLiveStream();
						pendingTrackItem = pt;
						// Dialog 3 is the progress dialog; its onPrepareDialog branch starts the
						// info fetch for pendingTrackItem.
						showDialog(3);
					}
				}
				handled = true;
				break;
			case 7:
				break;
			case 8:
				break;
			case 9:
				break;
			case 10:
				break;
			case 11:
				// Downloads skip non-cacheable items and live streams. They go through the cache
				// service when present, otherwise through a DOWNLOAD intent with the URI; group 11
				// asks for autoplay and group 12 does not.
				if (playlist != null)
				{
					theTrack = playlist.getItem(index);
					if (theTrack != null)
					{
						if (theTrack.isCacheable())
						{
							if (!theTrack.getTrackType().isLiveStream())
							{
								if (audioCacheService != null)
								{
									audioCacheService.download(theTrack.getUri(), false, true);
								}
								else
								{
									Intent dlIntent =
											new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									dlIntent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", theTrack.getUri());
									dlIntent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);
									startService(dlIntent);
								}
							}
						}
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null)
				{
					theTrack = playlist.getItem(index);
					if (theTrack != null)
					{
						if (theTrack.isCacheable())
						{
							if (!theTrack.getTrackType().isLiveStream())
							{
								if (audioCacheService != null)
								{
									audioCacheService.download(theTrack.getUri(), false, false);
								}
								else
								{
									Intent dlIntent =
											new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									dlIntent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", theTrack.getUri());
									dlIntent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
									startService(dlIntent);
								}
							}
						}
					}
				}
				handled = true;
				break;
			case 13:
				// Cancelling needs the cache service; without it nothing is sent.
				if (playlist != null && audioCacheService != null)
				{
					theTrack = playlist.getItem(index);
					if (theTrack != null)
					{
						audioCacheService.cancelDownload(theTrack.getUri());
					}
				}
				handled = true;
				break;
			case 14:
				playTrack(index);
				handled = true;
				break;
			case 15:
				playTrack(index);
				handled = true;
				break;
			case 16:
				// Pause and stop apply only when the chosen row is the service's current track on
				// this playlist.
				if (audioService != null && playlist != null)
				{
					if (playlist.isSamePlaylist(audioService.getPlaylist()))
					{
						if (playlist.isCurrentIndex(index))
						{
							audioService.commitPlaylist();
							audioService.setAutoAdvance(false);

							Intent playIntent = new Intent(audioService.getPauseAction(),
									null, this, audioService.getClass());

							startService(playIntent);
						}
					}
				}
				handled = true;
				break;
			case 17:
				if (audioService != null && playlist != null)
				{
					if (playlist.isSamePlaylist(audioService.getPlaylist()))
					{
						if (playlist.isCurrentIndex(index))
						{
							audioService.commitPlaylist();
							audioService.setAutoAdvance(false);

							Intent playIntent = new Intent(audioService.getStopAction(),
									null, this, audioService.getClass());

							startService(playIntent);
						}
					}
				}
				handled = true;
				break;
			case 18:
				// Resets the stored cache progress for the row to 0, first releasing the track
				// when it is the one loaded in the service. For any other row nothing changes
				// without a cache service.
				if (audioService != null && playlist != null)
				{
					boolean listNeedsUpdating = false;

					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.commitPlaylist();
						audioService.setAutoAdvance(false);

						audioService.releaseTrack();

						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getTrackUri(index), 0);
						}

						listNeedsUpdating = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getTrackUri(index), 0);
						listNeedsUpdating = true;
					}

					if (listNeedsUpdating)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19:
				// Deletes the cached file through the cache service, or through a DELETE intent
				// when it is absent.
				if (playlist != null)
				{
					theTrack = playlist.getItem(index);
					if (theTrack != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteItem(theTrack.getUri());
						}
						else
						{
							Intent dlIntent =
									new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							dlIntent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", theTrack.getUri());
							startService(dlIntent);
						}
					}
				}
				handled = true;
				break;
			}
		}

		if (handled)
		{
			return true;
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			// -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView titleTextView = (TextView) inflated.findViewById(R.id.track_title);
				if (titleTextView != null)
				{
					// A parse failure keeps the layout's default title colour.
					try
					{
						int color = ColorParser.parse("#bebebe");
						titleTextView.setTextColor(color);
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}

		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		if (gridStyle == -1)
		{
			gridStyle = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
		{
			ActionBarHelper.configure(actionbar, false, sThemeHelper.getDrawable(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionbar, gridStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null)
		{
			ImageLoader.loadScaledImage(backgroundImage, getResources(), R.drawable.radio86320_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			// ARGB colour with alpha 0x7F, about half opacity, laid over the background image.
			frosting.setBackgroundColor(0x7F333333);
		}

		// Restores the track info dialog state, the title text and the refresh flags that
		// onSaveInstanceState wrote.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Starts false, so refreshList does not start a track on its own on first show.
		needsRefresh = false;

		// While the manager is already loading or expanding, no new request is made: only the
		// flags are set and the spinner is shown again. Otherwise an expandable playlist is loaded
		// through the manager, and a plain one is built straight from the resource arrays and
		// shown.
		if (!Radio86320_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio86320_track_types, R.array.Radio86320_track_files);

			if (playlistExpandable)
			{
				refreshActionNeeded = true;
				long maxAge;

				// Reload right away while track info is being shown or fetched
				if (!showingTrackInfo && pendingTrackItem == null)
				{
					// 86400000 ms is 24 hours.
					maxAge = 86400000L;
				}
				else
				{
					maxAge = 0;
				}

				loadPlaylist(maxAge);	// Playlist Expandable
			}
			else
			{
				playlist = new PlaylistBuilder(this).setFilePath("Radio86320/radio_playlist_438468_331365_86320").setTrackArrays(
						this, R.array.Radio86320_track_files, R.array.Radio86320_track_titles, R.array.Radio86320_track_descriptions, R.array.Radio86320_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName()).build();
				refreshList(listView);
			}
		}
		else
		{
			// On a fresh start the flags are computed here; after recreation they came from the
			// bundle above.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio86320_track_types, R.array.Radio86320_track_files);
				refreshActionNeeded = playlistExpandable;
			}

			if (Radio86320_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		AppSetup.init(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (display != null)
		{
			rotation = display.getRotation();
		}
	}

	/**
	 * Adds items whose group id onContextItemSelected switches on, with the row position as the
	 * item id; nothing is added for a row outside the playlist. By default only track info (group
	 * 6, when the item exists) and share (group 4) appear, because the other flags start false;
	 * the ringtone item also needs isTelephonyIdle.
	 */
	@Override public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// menuInfo is an AdapterContextMenuInfo for the ListView registered in onCreate.
		int pos = info.position;
		int index = pos + listOffset;

		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem theTrack = playlist.getItem(index);

			if (theTrack != null)
			{
				menu.setHeaderTitle(theTrack.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isTelephonyIdle())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 shows track info in a custom view kept in trackInfoView for onPrepareDialog to
	 * fill, and its OK and cancel listeners receive this activity. Dialog 3 is an indeterminate
	 * progress dialog. Other ids go to the superclass.
	 */
	@Override protected Dialog onCreateDialog(int id)
	{
		Dialog result = null;

		switch (id)
		{
		case 0:
			result = DialogFactory.create(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			result = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(
					trackInfoView).setPositiveButton(android.R.string.ok,
							new FlagResetClickListenerCopy(this)).setOnCancelListener(new FlagResetCancelListenerCopy(this)).create();
			break;
		case 3:
			ProgressDialog progress;
			result = progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelTaskCancelListenerCopy(this));
			break;
		default:
			result = super.onCreateDialog(id);
		}

		return result;
	}

	/**
	 * The share item is wired to a ShareActionProvider only when shareActionEnabled is set, which
	 * starts false; otherwise it is removed. The refresh item is kept only when
	 * refreshActionNeeded, and an earlier spinner request is shown now that refreshMenuItem can
	 * exist.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.radio_list_options_menu, menu);

		if (shareActionEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				actionProvider.a("share_history.xml");
				actionProvider.a(buildShareIntent());
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		mi.inflate(R.menu.default_options_menu, menu);

		if (refreshActionNeeded)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressRequested)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track info fetch, drops the service reference and clears both drawables of
	 * the background image.
	 */
	@Override protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService temp = audioService;

		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackItem = null;

		audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A tapped row plays at once, after listOffset converts it to a playlist index; negative
	 * indexes are ignored.
	 */
	@Override protected void onListItemClick(ListView listView, View itemView,
			int position, long id)
	{
		int index = position + listOffset;

		if (index >= 0)
		{
			playTrack(index);
		}

		super.onListItemClick(listView, itemView, position, id);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				Intent playIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(playIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so refreshList can restore it when the expand
			// result rebuilds the list.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			// Shuffle items leave handled false, so ActionBarHelper and the superclass still see
			// them.
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		// Repeat items count as handled only when a playlist exists; otherwise they also go on to
		// the other handlers.
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService temp = audioService;
			}
			// This item always ends in the no_current_track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list position on every pause for refreshList, and clears retainingConfig, which
	 * onRetainNonConfigurationInstance sets.
	 */
	@Override protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();
		savePosition();
		retainingConfig = false;
	}

	@Override protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		TextView tv;
		View heading;
		View logo;

		// For dialog 2, each optional field (artist, album, year, shoutcast, description) shows
		// its heading, line and text only when non-empty and hides all three otherwise; a missing
		// title shows the track_has_no_title text instead of being hidden.
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						tv.setText(trackInfoTitle);
					}
					else
					{
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				heading = trackInfoView.findViewById(R.id.artist_heading);
				logo = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (logo != null)
					{
						logo.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (logo != null)
					{
						logo.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				logo = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (logo != null)
					{
						logo.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (logo != null)
					{
						logo.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				logo = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (logo != null)
					{
						logo.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (logo != null)
					{
						logo.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				logo = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (logo != null)
					{
						logo.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (logo != null)
					{
						logo.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				logo = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (logo != null)
					{
						logo.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null)
						{
							// Posted to the scroller so it runs on a later pass of the UI thread,
							// after this method returns.
							scroller.post(new ScrollToPositionRunnableCopy(this, scroller));
						}
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (logo != null)
					{
						logo.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{
			// Dialog 3 starts the info fetch for pendingTrackItem: live streams through
			// RemoteTrackInfoTask on the URI, assets through AssetLoadTask on a descriptor, and
			// other items through StreamLoadTask on the URI. The task is kept in trackInfoTask so
			// onDestroy can cancel it.
			if (pendingTrackItem != null)
			{
				AudioItem pendingItem = pendingTrackItem;

				if (pendingItem.getTrackType().isLiveStream())
				{
					pendingTrackItem = pendingItem;

					RemoteTrackInfoTask task =
							new RemoteTrackInfoTask(new MetadataResultListener(this, pendingItem));
					trackInfoTask = task;
					task.execute(new String[] { pendingItem.getUri() });
				}
				else
				{
					pendingTrackItem = pendingItem;
					RadioTrackInfoListenerCopy trackInfoListener = new RadioTrackInfoListenerCopy(this, pendingItem);
					String fullPath;

					if (pendingItem.isAsset())
					{
						AssetLoadTask task = new AssetLoadTask(trackInfoListener);
						trackInfoTask = task;

						try
						{
							String relPath = pendingItem.getUri();
							String dirPath = (playlist != null) ? playlist.getFolder() : null;

							// Asset paths are relative to the playlist folder when one is set:
							// folder "radio" and URI "a.mp3" open "radio/a.mp3".
							if (dirPath != null && !"".equals(dirPath))
							{
								relPath = dirPath + "/" + relPath;
							}
							fullPath = relPath;

							AssetFileDescriptor afd = getAssets().openFd(fullPath);
							task.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException e)
						{
							// If the asset cannot be opened the fetch is dropped, the pending
							// state is cleared and the item is handed to RadioTrackInfoUpdaterCopy
							// through the handler.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null)
							{
								handler.post(new RadioTrackInfoUpdaterCopy(this, pendingItem));
							}
						}
					}
					else
					{
						StreamLoadTask task = new StreamLoadTask(trackInfoListener);
						trackInfoTask = task;
						task.execute(new String[] { pendingItem.getUri() });
					}
				}
			}
			else
			{
				// Without a pending item an error toast runnable is posted instead.
				if (handler != null)
				{
					handler.post(new TrackInfoErrorToastCopy(this));
				}
			}
		}
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override protected void onRestart()
	{
		super.onRestart();

		// For expandable playlists the manager's stored status decides the next step: EXPANDED
		// expands again, SAVED reloads with a 24 hour age, and any other status does nothing.
		if (playlistExpandable)
		{
			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = Radio86320_PlaylistManager.readStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);	// Playlist Expandable
			}
		}
	}

	@Override protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		// Applied to the list view in onResume, then cleared.
		listState = state.getParcelable("listState");
	}

	@Override protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override public Object onRetainNonConfigurationInstance()
	{
		// Flags retainingConfig and returns the superclass value.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read back. The dialog's scroll
	 * offset is written only while the info dialog is showing; otherwise the key is absent and
	 * onCreate reads 0.
	 */
	@Override public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null)
		{
			View sv = trackInfoView.findViewById(R.id.scrollview);

			if (sv != null)
			{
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

		outState.putBoolean("StartProgressWhenActionReady", progressRequested);
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override protected void onStart()
	{
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), gridStyle);

		playbackSource = PodcastPreferences.getDefaultPlayMode(this);

		// Binds once per start: serviceBindRequested blocks a second bind until onStop clears it.
		// The START intent carries player type 3, matching the play button.
		if (!serviceConnected && !serviceBindRequested)
		{
			serviceBindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev331365.app438468.audio.action.START",
					null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null, which onStop
		// arranges by unregistering and nulling all three.
		if (audioServiceReceiver == null)
		{
			IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio86320$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio86320$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.mivorio.dev331365.app438468.Radio86320.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio86320$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}

		// Refreshes the now-playing display for the case where the service is already connected
		// and holds this playlist.
		updateNowPlaying();
	}

	@Override protected void onStop()
	{
		super.onStop();

		// Saves the playlist only when it is expandable and the manager is not already saving or
		// expanding.
		if (playlistExpandable && !Radio86320_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylistFile();
		}

		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		// A completed or still pending bind is undone here.
		if (serviceConnected || serviceBindRequested)
		{
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}

		// The three receivers are unregistered and nulled so onStart registers fresh ones.
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so they are looked up again after the next start, and the
		// spinner is hidden with its pending request cleared.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override protected void onUserLeaveHint()
	{
		// Reads audioService into a local and does nothing else; the superclass method is not
		// called.
		AudioService temp = audioService;
	}
}
