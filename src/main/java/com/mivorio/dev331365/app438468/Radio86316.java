/*
 * Drives a list screen for a radio playlist: it builds or loads the playlist, shows it in a list,
 * and controls playback by sending intents to a bound audio service. onStart binds the service and
 * registers three broadcast receivers, and onStop unbinds and unregisters them, so the receivers
 * live only between those two calls. The playlist is built directly from resource arrays or, when
 * expandable, comes from a playlist manager service that loads, expands and saves it as JSON and
 * answers through broadcasts. Shuffle and repeat modes are stored in shared preferences and pushed
 * to both the local playlist and the service's playlist. Context menu groups map to ringtone,
 * share, track info, cache and playback actions.
 */
package com.mivorio.dev331365.app438468;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio86316 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean sFirstLaunch = true;
	/**
	 * Shared across instances; used to fetch the action bar drawable by name.
	 */
	private static ThemeHelper sThemeHelper = new ThemeHelper();
	private ImageView backgroundView;
	private View trackInfoView;
	private TextView titleView;
	SeekBar seekBar;
	TextView timeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Restored from saved state; when true, onPrepareDialog fills the track info dialog, and a
	 * fresh playlist load in onCreate passes a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Track info dialog text. These fields are saved and restored with the instance state, and
	 * onPrepareDialog shows each one only when it is non-empty.
	 */
	String trackTitle;
	String trackAlbum;
	String trackShoutcast;
	String trackArtist;
	String trackYear;
	String trackDescription;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState and restored in
	 * onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Flags that decide which context menu entries are offered and acted on; shareEnabled controls
	 * the action bar share item.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareEnabled = false;
	/**
	 * Checked and cleared by refreshList, which may start the first track once the service is
	 * known.
	 */
	boolean pendingSync;
	private Toast toast = null;
	/**
	 * Display rotation captured at creation; -1 until then.
	 */
	private int rotation = -1;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Set when the activity is being retained across a configuration change and reset in onPause.
	 */
	private boolean configChanging;
	/**
	 * Added to list positions to get playlist indexes in item clicks and context menus.
	 */
	private int playlistOffset;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the options menu exists; onCreateOptionsMenu shows
	 * it once the refresh item is found.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps its refresh item; set for expandable playlists.
	 */
	private boolean needsRefreshAction;
	private boolean playlistExpandable;
	AudioService audioService;
	/**
	 * serviceBound and bindPending together prevent a double bind: onStart binds only when neither
	 * is set, and onStop unbinds when either one is.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	boolean cacheAvailable;
	private PlayerType sourceType = PlayerType.STREAM;
	/**
	 * May be null; most cache actions fall back to sending intents to AudioCacheService when it
	 * is.
	 */
	AudioCacheService cacheService;
	/**
	 * Track whose info is being fetched; set before dialog 3 is shown and kept in the saved state.
	 */
	AudioItem pendingTrackItem;
	Playlist playlist;
	/**
	 * Last text given to setTrackTitle; the receivers compare it with the no-track string.
	 */
	String statusText;
	private ServiceConnection playerConnection = new StreamServiceConnection(this);
	private ServiceConnection secondaryConnection = new StreamCacheServiceConnection(this);
	private Radio86316$AudioServiceReceiver audioReceiver;
	private Radio86316$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio86316$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 until onCreate asks ActionBarHelper for it.
	 */
	int themeId = -1;
	boolean unusedFlag = false;
	/**
	 * Created on the main thread; it posts the fallback track info runnables after a lookup fails
	 * to start.
	 */
	private final Handler handler = new Handler();
	TrackInfoTask infoLoadTask;
	private CacheStateUpdateTask infoTask;
	TrackInfoTask pendingTask;
	/**
	 * The receivers start its blinking when playback pauses and stop it for the other states.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new StreamBlinkTask(this));
	/**
	 * Posted one second ahead by updateNowPlaying while the service plays.
	 */
	Runnable progressRunnable = new StreamProgressUpdater(this);

	/**
	 * Builds the listening-to text: the title followed by a bracketed list of album, artist and
	 * year containing only the parts present, plus the URI when the track asks for it to be
	 * shared. Example: title T, no album, artist A, year Y gives T (A, Y). Without a title the URI
	 * alone is used and no details are added; a null track puts an empty title into the same
	 * string.
	 */
	private String describeTrack(AudioItem track)
	{
		String trackTitle = "";
		boolean hasAlbum, hasArtist, hasYear;

		if (track != null) {
			trackTitle = track.getTitle();
			// Falls back to the URI, or to the empty string when the URI is also missing.
			if ((trackTitle == null) || (trackTitle.length() <= 0)) {
				trackTitle = track.getUri();
				if ((trackTitle != null) && (trackTitle.length() > 0)) {
					trackTitle = track.getUri();
				} else {
					trackTitle = "";
				}
			} else {
				String albumName = track.getAlbum();
				String artistName = track.getArtist();
				String albumYear = track.getYear();

				hasAlbum = (albumName != null) && (albumName.length() > 0);
				hasArtist = (artistName != null) && (artistName.length() > 0);
				hasYear = (albumYear != null) && (albumYear.length() > 0);

				if (hasAlbum || hasArtist || hasYear) {
					trackTitle += " (";
					if (hasAlbum) {
						trackTitle += albumName;
						if (hasArtist) {
							trackTitle += ", " + artistName;
						}
						if (hasYear) {
							trackTitle += ", " + albumYear;
						}
					} else if (hasArtist) {
						trackTitle += artistName;
						if (hasYear) {
							trackTitle += ", " + albumYear;
						}
					} else if (hasYear) {
						trackTitle += albumYear;
					}
					trackTitle += ")";
				}

				if (track.shouldShareUri()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += track.getUri();
				}
			}
		}

		String nowPlaying = getString(R.string.listening_to, trackTitle);

		return nowPlaying;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * track is not live, and a phone radio is present when the type is a ringtone; each failure
	 * shows its own toast. On success the track, folder and type are sent to SetRingtoneService,
	 * whose broadcasts SetRingtoneReceiver listens for.
	 */
	private void setRingtone(int index, int ringtoneType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// An out-of-range index becomes null and ends at the could-not-get-item toast
				// instead of throwing.
				AudioItem track = playlist.hasIndex(index) ? playlist.getItem(index) : null;
				if (track != null) {
					if (track.getPlayerType().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", track);
						setRingtoneIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

						startService(setRingtoneIntent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis through;
	 * PlaylistManagerReceiver handles the answering broadcasts.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86316.PlaylistManager.action.LOAD", null, this,
				Radio86316_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86316_playlist.json");
		intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards swaps the playlist into it. It then
	 * restores the scroll position saved by savePlaybackState and, once per pendingSync, starts
	 * track 0 when the service is preparing or is paused on a different list. A null listView
	 * skips everything, including the pending sync.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null) {
			SharedPreferences prefs;
			int listIndex;

			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio86316));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// listIndex and listTop default to 0, so a first run shows the top of the list.
				listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				listView = getListView();
				listView.setSelectionFromTop(listIndex, listTop);
			}

			if (pendingSync && (playlist != null) && (audioService != null)) {
				boolean isSameList = playlist.isSameList(audioService.getPlaylist());

				if (audioService.getState() == PlaybackState.Preparing ||
						(audioService.isPaused() && (!isSameList))) {
					playTrackAt(0);
				}

				pendingSync = false;
			}
		}
	}

	/**
	 * Applies the mode to both the local playlist and the service's playlist, which can be
	 * different objects. It then stores the mode under PLAYLIST_MODE so getPlaylistMode and later
	 * builds use it. A null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String toastMessage)
	{
		Playlist newPlaylist;

		newPlaylist = null;

		if (playlist != null) {
			playlist.setMode(newMode);
		}

		if (audioService != null) {
			newPlaylist = audioService.getPlaylist();
		}

		if (newPlaylist != null) {
			newPlaylist.setMode(newMode);
		}

		SharedPreferences appPrefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
		if (appPrefs != null) {
			SharedPreferences.Editor editor = appPrefs.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Same pattern as setPlaylistMode for the repeat mode; the stored REPEAT_MODE value is where
	 * the repeat toggle in onClick starts its cycle.
	 */
	private void setRepeatMode(RepeatMode newMode, String toastMessage)
	{
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}

		SharedPreferences appPrefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
		if (appPrefs != null) {
			SharedPreferences.Editor editor = appPrefs.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Reuses one Toast, so each new message replaces the text of the last one instead of creating
	 * another toast.
	 */
	private void showToast(String message)
	{
		if ((message != null) && (message.length() > 0)) {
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
	 * Shows exactly one of play or pause. The request is combined with isPlaybackActive, so while
	 * the service plays another list the play button stays visible. The buttons are looked up
	 * again whenever their fields are null.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		playing = playing && isPlaybackActive();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Sets the playlist index, hands the playlist to the service and starts the service with its
	 * play action and TRACK_INDEX. When not bound yet it also binds with the same intent and marks
	 * bindPending; otherwise it refreshes the now-playing display at once. Without a service, or
	 * when the adapter has no item at the position, nothing is started, though the playlist index
	 * has already moved.
	 */
	void playTrackAt(int position)
	{
		AudioItem selectedItem;

		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		selectedItem = (AudioItem) getListAdapter().getItem(position);
		if (selectedItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.reloadTrack();
				audioService.setAutoStart(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", position);

				startService(intent);

				// Clearing the cached title view makes updateNowPlaying take the title from the
				// service again; setTrackTitle then finds the view anew.
				titleView = null;

				if (!serviceBound) {
					bindPending = true;
					bindService(intent, playerConnection, BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Looks up the time view when the field is null and does nothing if the layout has none.
	 */
	void setElapsedText(String elapsed)
	{
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}

		if (timeView != null) {
			timeView.setText(elapsed);
		}
	}

	/**
	 * Maps a RingtoneManager type to its label; any other value throws, so callers must pass one
	 * of the three types.
	 */
	private String getTypeLabel(int ringtoneType)
	{
		String typeLabel;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeLabel = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeLabel = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeLabel = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeLabel;
	}

	/**
	 * Records the text in statusText even when no title view exists, so the receivers and the
	 * saved state still see it.
	 */
	void setTrackTitle(String title)
	{
		statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons and indicator boxes. Play, pause and stop need a bound
	 * service. Previous and next go to the service only while it plays this list; otherwise they
	 * move the local playlist index and redraw the list.
	 */
	public void onClick(View view)
	{
		int viewId;

		if (view != null) {
			viewId = view.getId();

			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reloadTrack();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					// The same player type value that onStart puts in the bind intent.
					intent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				if (isPlaybackActive()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (viewId == R.id.next) {
				if (isPlaybackActive()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the stored
				// value with OFF as the default; valueOf throws on an unknown stored name.
				RepeatMode repeatMode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));

				switch (repeatMode) {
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

	/**
	 * The item id carries the list position, and adding playlistOffset gives the playlist index.
	 * The group id selects the action, and a group without a case goes to the superclass.
	 * onCreateContextMenu adds groups 1, 2, 3, 4 and 6.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int menuPosition;
		int itemId;
		boolean retVal;

		itemId = item.getItemId();

		// A -1 id skips the switch and goes straight to the superclass.
		if (itemId != -1) {
			menuPosition = itemId + playlistOffset;

			switch (item.getGroupId()) {
				case 1:
					if (ringtoneAllowed) {
						setRingtone(menuPosition, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationAllowed) {
						setRingtone(menuPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmAllowed) {
						setRingtone(menuPosition, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareAllowed) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem track;
							boolean hasTitle;
							String shareText;

							track = playlist.getItem(menuPosition);
							if (track != null) {
								// Same text format as createShareIntent uses for a playlist track;
								// an empty result falls back to the app label.
								shareText = describeTrack(track);

								hasTitle = shareText.length() != 0;
								if (!hasTitle) {
									shareText = getString(R.string.listening_to, ActionBarHelper.getLabel(this, themeId));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;

				case 6:
					if (playlist != null) {
						AudioItem track = playlist.getItem(menuPosition);
						if (track != null) {
							track.getPlayerType().isLive();

							// onPrepareDialog reads pendingTrackItem for dialog 3 to start the
							// info lookup.
							pendingTrackItem = track;
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem track = playlist.getItem(menuPosition);

						// Only cacheable, non-live tracks are downloaded. Group 11 passes true
						// where group 12 passes false, matching the AUTOPLAY extra of the fallback
						// intent sent when the cache service is not bound.
						if ((track != null) && track.isCacheable() && (!track.getPlayerType().isLive())) {
							if (cacheService != null) {
								cacheService.download(track.getUri(), false, true);
							} else {
								Intent cacheIntent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
										AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", track.getUri());
								cacheIntent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);

								startService(cacheIntent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem track = playlist.getItem(menuPosition);

						if ((track != null) && track.isCacheable() && (!track.getPlayerType().isLive())) {
							if (cacheService != null) {
								cacheService.download(track.getUri(), false, false);
							} else {
								Intent cacheIntent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
										AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", track.getUri());
								cacheIntent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);

								startService(cacheIntent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; unlike download and delete there
					// is no intent fallback.
					if ((playlist != null) && (cacheService != null)) {
						AudioItem track = playlist.getItem(menuPosition);
						if (track != null) {
							cacheService.cancelDownload(track.getUri());
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem track = playlist.getItem(menuPosition);
						if (track != null) {
							if (cacheService != null) {
								cacheService.deleteItem(track.getUri());
							} else {
								Intent cacheIntent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", track.getUri());

								startService(cacheIntent);
							}
						}
					}
					break;
				// Groups 14 and 15 both play the chosen track.
				case 14:
					playTrackAt(menuPosition);
					break;
				case 15:
					playTrackAt(menuPosition);
					break;
				case 16:
					if (audioService != null) {
						// Pause and stop apply only when the service plays this list and the
						// chosen track is playable.
						if ((playlist != null) && playlist.isSameList(audioService.getPlaylist()) && playlist.isPlayable(menuPosition)) {
							audioService.reloadTrack();
							audioService.setAutoStart(false);

							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					if (audioService != null) {
						if ((playlist != null) && playlist.isSameList(audioService.getPlaylist()) && playlist.isPlayable(menuPosition)) {
							audioService.reloadTrack();
							audioService.setAutoStart(false);

							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					if ((audioService != null) && (playlist != null)) {
						boolean dataChanged = false;

						// On the playing list the track is released before its stored progress is
						// zeroed. On another list only the progress is reset, and that needs the
						// cache service; the rows are redrawn only when something changed.
						if (playlist.isSameList(audioService.getPlaylist()) && playlist.isPlayable(menuPosition)) {
							audioService.reloadTrack();
							audioService.setAutoStart(false);
							audioService.releaseTrack();
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(menuPosition), 0);
							}
							dataChanged = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(menuPosition), 0);
							dataChanged = true;
						}

						if (dataChanged) {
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

			retVal = true;
		} else {
			retVal = super.onContextItemSelected(item);
		}

		return retVal;
	}

	/**
	 * Inflates the controls, wires the buttons and applies the theme, then restores dialog and
	 * refresh state from the bundle. The playlist comes from one of three paths: while the manager
	 * is busy it is awaited through broadcasts, an expandable playlist is loaded from JSON, and
	 * otherwise it is built from resource arrays and shown immediately.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(View.NO_ID);
			View view = musicControls.inflate();
			if (view == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView trackInfo = (TextView) view.findViewById(R.id.track_title);
				// If ColorParser rejects the color, the exception is swallowed and the title keeps
				// the layout's color.
				try {
					if (trackInfo != null) {
						trackInfo.setTextColor(ColorParser.parse("#bebebe"));
					}
				} catch (IllegalArgumentException ex) {
				}
			}
		}

		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// themeId starts at -1, so it is looked up only once per instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, sThemeHelper.getDrawable(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundView = (ImageView) findViewById(R.id.background_image);
		if (backgroundView != null) {
			ImageLoader.loadScaledImage(backgroundView, getResources(), R.drawable.radio86316_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(2134061875);
		}

		boolean hasTrackInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			hasTrackInfo = (pendingTrackItem != null);
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			// Showing the saved title at once keeps it on screen before the service reconnects.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady", false);
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction", false);
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable", false);
		}

		// pendingSync is not part of the saved state and starts false on each creation.
		pendingSync = false;

		// While the manager is busy no load is started; the running job's broadcast supplies the
		// list, and expandability is recomputed only on a fresh start.
		if (!Radio86316_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio86316_track_types, R.array.Radio86316_track_files);
			if (playlistExpandable) {
				needsRefreshAction = true;
				// When track info was showing or being fetched, a max age of 0 is passed instead
				// of the longer one.
				loadPlaylist((!(showingTrackInfo || hasTrackInfo)) ? 86400000L : 0);
			} else {
				// A non-expandable playlist is built in place from the resource arrays and shown
				// at once, without the manager.
				playlist = new PlaylistBuilder(this)
						.setFilePath("Radio86316/radio_playlist_438468_331365_86316")
						.setResources(this, R.array.Radio86316_track_files, R.array.Radio86316_track_titles, R.array.Radio86316_track_descriptions, R.array.Radio86316_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio86316_track_types, R.array.Radio86316_track_files);
				needsRefreshAction = playlistExpandable;
			}
			// If the menu is not built yet, the spinner request is deferred through
			// progressPending.
			if (Radio86316_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		AppSetup.init(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Item ids hold the list position, not the playlist index; onContextItemSelected adds
	 * playlistOffset back. Positions outside the playlist get no items at all.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int menuPosition = info.position + playlistOffset;
		if ((playlist != null) && playlist.hasIndex(menuPosition)) {
			AudioItem track = playlist.getItem(menuPosition);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				// Track info is offered only for a non-null track; otherwise the header falls back
				// to a generic title.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs a phone radio, matching the check in setRingtone.
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 comes from DialogFactory, 3 is an indeterminate progress dialog with a
	 * CancelLoadListener, and 2 inflates the track info view and keeps it in trackInfoView for
	 * onPrepareDialog to fill.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;

			case 3:
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelLoadListener(this));

				dialog = progress;
				break;

			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);
				builder.setPositiveButton(android.R.string.ok, new DismissOnClickListener(this));
				builder.setOnCancelListener(new DismissOnCancelListener(this));

				dialog = builder.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share item is kept only when shareEnabled is set and the refresh item only when
	 * needsRefreshAction is set. A spinner requested before the menu existed is shown once
	 * refreshMenuItem is found.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider provider = (ShareActionProvider) menuItem.getActionProvider();
				provider.a("share_history.xml");
				provider.a(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated after the radio menu, so its items follow the radio items.
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needsRefreshAction) {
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
	 * Cancels a running info lookup and drops the service and image references.
	 */
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		AudioService service = audioService;

		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}

		pendingTrackItem = null;
		audioService = null;

		if (backgroundView != null) {
			// Both drawable slots are cleared so the view stops holding the loaded background
			// image.
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);

			backgroundView = null;
		}
	}

	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// A negative index after adding the offset is ignored; the superclass is called either
		// way.
		int menuPosition = position + playlistOffset;

		if (menuPosition >= 0) {
			playTrackAt(menuPosition);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items handled here return true; anything else falls through to ActionBarHelper and then the
	 * superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId;
		boolean itemSelected = false;

		itemId = item.getItemId();
		switch (itemId) {
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
						.show();
				itemSelected = true;
				break;

			case R.id.refresh:
				// Saving the list position first lets refreshList restore it after the expansion.
				savePlaybackState();
				expandPlaylist();
				itemSelected = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				itemSelected = true;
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
					itemSelected = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					itemSelected = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					itemSelected = true;
				}
				break;

			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				itemSelected = true;
				break;
		}

		return itemSelected ||
				ActionBarHelper.handleOptionsItem(this, item) ||
					super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the list scroll and playlist state on every pause and clears the flag set by
	 * onRetainNonConfigurationInstance.
	 */
	protected void onPause()
	{
		ActivityTracker.onPause(this);

		super.onPause();
		savePlaybackState();

		configChanging = false;
	}

	/**
	 * Dialog 2 fills the info view: each optional field shows its heading, divider and text only
	 * when non-empty, and a missing title shows the no-title text. Dialog 3 starts the lookup for
	 * pendingTrackItem, using a remote task for live tracks, an asset task for assets and a stream
	 * task otherwise. With no pending item an error runnable is posted instead.
	 */
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case 2:
				// Without showingTrackInfo the view keeps whatever content it had before.
				if (showingTrackInfo) {
					if (trackInfoView != null) {
						TextView text;

						text = (TextView) trackInfoView.findViewById(R.id.title_text);
						if (text != null) {
							if ((trackTitle != null) && (trackTitle.length() > 0)) {
								text.setText(trackTitle);
							} else {
								text.setText(getString(R.string.track_has_no_title));
							}
						}
						View heading = trackInfoView.findViewById(R.id.artist_heading);
						View divider = trackInfoView.findViewById(R.id.artist_line);
						text = (TextView) trackInfoView.findViewById(R.id.artist_text);
						if ((trackArtist != null) && (trackArtist.length() > 0)) {
							if (heading != null) {
								heading.setVisibility(View.VISIBLE);
							}
							if (divider != null) {
								divider.setVisibility(View.VISIBLE);
							}
							if (text != null) {
								text.setText(trackArtist);
								text.setVisibility(View.VISIBLE);
							}
						} else {
							if (heading != null) {
								heading.setVisibility(View.GONE);
							}
							if (divider != null) {
								divider.setVisibility(View.GONE);
							}
							if (text != null) {
								text.setVisibility(View.GONE);
							}
						}

						heading = trackInfoView.findViewById(R.id.album_heading);
						divider = trackInfoView.findViewById(R.id.album_line);
						text = (TextView) trackInfoView.findViewById(R.id.album_text);
						if ((trackAlbum != null) && (trackAlbum.length() > 0)) {
							if (heading != null) {
								heading.setVisibility(View.VISIBLE);
							}
							if (divider != null) {
								divider.setVisibility(View.VISIBLE);
							}
							if (text != null) {
								text.setText(trackAlbum);
								text.setVisibility(View.VISIBLE);
							}
						} else {
							if (heading != null) {
								heading.setVisibility(View.GONE);
							}
							if (divider != null) {
								divider.setVisibility(View.GONE);
							}
							if (text != null) {
								text.setVisibility(View.GONE);
							}
						}

						heading = trackInfoView.findViewById(R.id.year_heading);
						divider = trackInfoView.findViewById(R.id.year_line);
						text = (TextView) trackInfoView.findViewById(R.id.year_text);
						if ((trackYear != null) && (trackYear.length() > 0)) {
							if (heading != null) {
								heading.setVisibility(View.VISIBLE);
							}
							if (divider != null) {
								divider.setVisibility(View.VISIBLE);
							}
							if (text != null) {
								text.setText(trackYear);
								text.setVisibility(View.VISIBLE);
							}
						} else {
							if (heading != null) {
								heading.setVisibility(View.GONE);
							}
							if (divider != null) {
								divider.setVisibility(View.GONE);
							}
							if (text != null) {
								text.setVisibility(View.GONE);
							}
						}

						heading = trackInfoView.findViewById(R.id.shoutcast_heading);
						divider = trackInfoView.findViewById(R.id.shoutcast_line);
						text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
						if ((trackShoutcast != null) && (trackShoutcast.length() > 0)) {
							if (heading != null) {
								heading.setVisibility(View.VISIBLE);
							}
							if (divider != null) {
								divider.setVisibility(View.VISIBLE);
							}
							if (text != null) {
								text.setText(trackShoutcast);
								text.setVisibility(View.VISIBLE);
							}
						} else {
							if (heading != null) {
								heading.setVisibility(View.GONE);
							}
							if (divider != null) {
								divider.setVisibility(View.GONE);
							}
							if (text != null) {
								text.setVisibility(View.GONE);
							}
						}

						heading = trackInfoView.findViewById(R.id.description_heading);
						divider = trackInfoView.findViewById(R.id.description_line);
						text = (TextView) trackInfoView.findViewById(R.id.description_text);
						if ((trackDescription != null) && (trackDescription.length() > 0)) {
							if (heading != null) {
								heading.setVisibility(View.VISIBLE);
							}
							if (divider != null) {
								divider.setVisibility(View.VISIBLE);
							}
							if (text != null) {
								text.setText(trackDescription);
								text.setVisibility(View.VISIBLE);
								ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
								if (scroller != null) {
									// Posting defers the scroll until the view has been laid out.
									scroller.post(new ScrollToPositionRunnable(this, scroller));
								}
							}
						} else {
							if (heading != null) {
								heading.setVisibility(View.GONE);
							}
							if (divider != null) {
								divider.setVisibility(View.GONE);
							}
							if (text != null) {
								text.setVisibility(View.GONE);
							}
						}
					}
				}
				break;

			case 3:
				AudioItem item = pendingTrackItem;
				if (item != null) {
					TrackType type = item.getPlayerType();
					if (type.isLive()) {
						pendingTrackItem = item;
						StreamInfoCallback streamCallback = new StreamInfoCallback(this, item);
						RemoteTrackInfoTask streamTask = new RemoteTrackInfoTask(streamCallback);
						// Each task is stored in infoLoadTask so onDestroy can cancel it.
						infoLoadTask = streamTask;
						streamTask.execute(item.getUri());
					} else {
						pendingTrackItem = item;
						TrackInfoCallback2 trackCallback = new TrackInfoCallback2(this, item);
						if (item.isAsset()) {
							AssetLoadTask assetLoadTask = new AssetLoadTask(trackCallback);
							infoLoadTask = assetLoadTask;
							try {
								String assetFile = item.getUri();

								// Assets are opened under the playlist folder when it is set:
								// folder "F" and URI "a.mp3" open "F/a.mp3". Without a
								// playlist the URI is used as is.
								String audioFolder = (playlist != null) ? playlist.getFolder() : null;
								if ((audioFolder != null) && (!"".equals(audioFolder))) {
									assetFile = audioFolder + "/" + assetFile;
								}
								// If openFd throws, the task is dropped and a runnable is posted
								// with the item so the dialog still gets content.
								AssetFileDescriptor descriptor = getAssets().openFd(assetFile);
								assetLoadTask.execute(descriptor);
							} catch (IOException ex) {
								ex.printStackTrace();

								infoLoadTask = null;
								pendingTrackItem = null;

								if (handler != null) {
									handler.post(new ShowBasicTrackInfoRunnable(this, item));
								}
							}
						} else {
							StreamLoadTask streamLoadTask = new StreamLoadTask(trackCallback);
							infoLoadTask = streamLoadTask;
							streamLoadTask.execute(item.getUri());
						}
					}
				} else if (handler != null) {
					handler.post(new TrackInfoErrorRunnable(this));
				}
				break;
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists this syncs with the manager again: an EXPANDED status starts a new
	 * expansion, a SAVED status a load with the longer max age, and any other status does nothing.
	 */
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();

			PlaylistStatus status = Radio86316_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Only the list scroll state is taken here; onResume applies it and then clears it.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}

	protected void onResume()
	{
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	/**
	 * Marks that a configuration change is under way; the superclass value is returned unchanged.
	 */
	public Object onRetainNonConfigurationInstance()
	{
		configChanging = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here are the ones onCreate and onRestoreInstanceState read, so renaming one
	 * breaks the restore.
	 */
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();

		outState.putParcelable("listState", listState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is refreshed only while the dialog shows; otherwise the key is left
		// out and onCreate reads 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needsRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to AudioService unless already bound or binding, and registers the three receivers if
	 * they are not registered; onStop undoes all of these. The default play mode is read from
	 * preferences again on each start.
	 */
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		sourceType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound) {
			if (!bindPending) {
				bindPending = true;

				Intent intent = new Intent("com.mivorio.dev331365.app438468.audio.action.START", null, this, AudioService.class);
				intent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			}
		}

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Radio86316$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio86316$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.Radio86316.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev331365.app438468.Radio86316.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev331365.app438468.Radio86316.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev331365.app438468.Radio86316.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev331365.app438468.Radio86316.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio86316$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache-state task, unbinds, unregisters the receivers and drops the cached views.
	 */
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable) {
			if (!Radio86316_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		// Unbinding while the bind is only pending covers a bind that has not connected yet.
		if (serviceBound || bindPending) {
			unbindService(playerConnection);

			serviceBound = false;
			bindPending = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// setTrackTitle and the Stopped handler look these views up again later.
		titleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	/**
	 * Puts a playlist built without the resource arrays into the manager's static slot and asks
	 * the manager to fill it from those arrays and save it to JSON. The spinner stays until the
	 * receiver handles PLAYLIST_EXPANDED or ERROR_EXPANDING.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86316.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio86316_PlaylistManager.class);

		Playlist work = new PlaylistBuilder(this)
				.setFilePath("Radio86316/radio_playlist_438468_331365_86316")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		boolean canExpand = (work != null);

		if (canExpand) {
			Radio86316_PlaylistManager.setCurrentPlaylist(work);

			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86316_track_files);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86316_track_titles);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86316_track_descriptions);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86316_track_types);

			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86316_playlist.json");
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();
			refreshList(getListView());
		}
	}

	/**
	 * Checks the preference first, then the local playlist, then the service, and falls back to
	 * SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf throw.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode;

		SharedPreferences appPrefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
		String savedMode = (appPrefs != null) ? appPrefs.getString("PLAYLIST_MODE", null) : null;
		mode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;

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

	/**
	 * Stores the first visible row and its top offset, which refreshList passes to
	 * setSelectionFromTop; row 5 scrolled up by 20 pixels stores 5 and -20. The playlist's state
	 * and current index are stored too when a playlist exists.
	 */
	private void savePlaybackState()
	{
		View view;
		int listIndex;
		int listTop;
		SharedPreferences prefs;

		listIndex = getListView().getFirstVisiblePosition();

		view = getListView().getChildAt(0);
		listTop = (view == null) ? 0 : view.getTop();

		prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());

					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is connected and its playlist is the same list as this screen's;
	 * the audio receiver checks it before every update.
	 */
	final boolean isPlaybackActive()
	{
		boolean playbackActive = false;

		AudioService service = audioService;

		if ((service != null) && (playlist != null)) {
			if (playlist.isSameList(service.getPlaylist())) {
				playbackActive = true;
			}
		}

		return playbackActive;
	}

	/**
	 * A missing TelephonyManager counts as having telephony, so only a device reporting
	 * PHONE_TYPE_NONE is refused.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (telephony == null) ||	(telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Prefers the service's current title and its shareable URI. Failing that it describes the
	 * playlist's current track, and with neither it uses the app label. Example: title T with URI
	 * sharing gives the listening-to text for T, a space, then the URI.
	 */
	private Intent createShareIntent()
	{
		String reason = "";
		AudioService service;

		service = audioService;

		if ((service != null) && service.hasCurrentTrack()) {
			String title = service.getCurrentTitle();

			// The no-track placeholder is never shared as a title.
			if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
				reason = getString(R.string.listening_to, title);
			}

			AudioItem item = service.getCurrentItem();
			if ((item != null) && item.shouldShareUri()) {
				if (reason.length() > 0) {
					reason += " ";
				}
				reason += item.getUri();
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				AudioItem track = playlist.getCurrentItem();
				reason = describeTrack(track);
			}
		}

		boolean hasTitle = reason.length() != 0;
		if (!hasTitle) {
			reason = getString(R.string.listening_to, ActionBarHelper.getLabel(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, reason);

		return shareIntent;
	}

	/**
	 * Shows the spinner now if the menu item exists; otherwise it records the request for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Also clears a deferred request, so a menu built later does not show an old spinner.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Refreshes the title, elapsed time and buttons only when the service plays this list. A
	 * position of -1 shows 0:00, and while playing the progress runnable is scheduled one second
	 * ahead on the time view.
	 */
	final void updateNowPlaying()
	{
		AudioService service;

		service = audioService;

		if ((service != null) && isPlaybackActive()) {
			if (service.hasCurrentTrack()) {
				// The service title is applied only after the cached title view was cleared by
				// playTrackAt or onStop, so ordinary refreshes keep the text the receivers set.
				if (titleView == null) {
					setTrackTitle(service.getCurrentTitle());
				}
				int playerPosition = service.getPosition();
				if (playerPosition != -1) {
					setElapsedText(TimeFormatter.format(playerPosition));
				} else {
					setElapsedText("0:00");
				}
				if (service.isPlaying()) {
					if (timeView != null) {
						timeView.postDelayed(progressRunnable, 1000);
					}
				}
			} else {
				setElapsedText("0:00");
			}
			updatePlayPauseButtons(service.isPlaying());
		}
	}

	/**
	 * The intent carries only the file name, so the playlist itself is passed through the
	 * manager's static slot before the SAVE request.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86316.PlaylistManager.action.SAVE", null, this,
				Radio86316_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86316_playlist.json");
		Radio86316_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	// Moves the service's current track position over to the new playlist, then hands the new playlist to the service.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist current = audioService.getPlaylist();

			if (current != null) {

				// When the service's list is not the activity's current one, the index is carried
				// over only if it is the same list as the new one; otherwise the method returns
				// without handing anything to the service.
				if (!current.matches((Object) playlist)) {
					if (!current.isSameList(newPlaylist)) {
						return;
					}

					int index = current.getCurrentIndex();
					// If the service's index no longer points at its current item, the item is
					// looked up in the new list, first with indexOfItem and then by URI. Example:
					// a current item found at index 4 of the new list makes 4 the new current
					// index; -1 leaves the new list's index unchanged.
					if ((index == -1) || !AudioItem.isSameTrack(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOfItem(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}

					if (newPlaylist.hasIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The playback state is copied whenever the service had a list, even when the
				// index was not carried over.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.reloadTrack();
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache path
	 * for that URI.
	 */
	boolean isTrackCached(String uri)
	{
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getCachedFilePath(uri)).exists();
	}
}
