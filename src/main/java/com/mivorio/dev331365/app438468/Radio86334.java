/*
 * Shows a radio playlist in a list and drives playback through a bound AudioService. The playlist
 * comes either from the Radio86334_PlaylistManager service, which loads it from a JSON file or
 * expands it from resource arrays and answers by broadcast, or is built directly from the resource
 * arrays in onCreate. onStart binds the service and registers three receivers, and onStop saves
 * the list, unbinds and unregisters them, so the receivers only act between the two. Commands go
 * to the service as intents whose actions the service itself supplies, and its state comes back as
 * broadcasts that update buttons, title and time. Context-menu items carry the list position as
 * item id and the action as group id; the track info flow runs from the context menu through the
 * loading dialog to the info dialog.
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
 * Also the click listener for the transport buttons and the shuffle and repeat indicators,
 * dispatching on view id in onClick.
 */
public class Radio86334 extends SherlockListActivity implements View.OnClickListener {

	private static boolean debugEnabled = true;
	
	/**
	 * Shared across instances; supplies the "button_grid" drawable for the action bar in onCreate.
	 */
	private static ThemeHelper actionBarStyler = new ThemeHelper();
	
	/**
	 * -1 means not yet set; onCreate fills it from ActionBarHelper.getThemeId, and it picks the
	 * action bar theme and the app label used in share text.
	 */
	int layoutIndex = -1;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView backgroundImage;
	private int displayRotation = -1;
	/**
	 * The action bar refresh item, kept only when needRefreshAction is set; while it is null,
	 * showRefreshProgress records the request in progressWhenReady instead.
	 */
	private MenuItem refreshItem;
	/**
	 * Whether the refresh action stays in the options menu; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the track resource arrays describe an expandable list; decides between loading
	 * through the manager and building the list directly, and whether onStop and onRestart touch
	 * the manager.
	 */
	private boolean playlistExpandable;

	/**
	 * When set and refreshList runs with a playlist and a bound service, playback of track 0
	 * starts if the service is stopped or paused on another list; refreshList then clears it.
	 */
	boolean listRestorePending;
	private boolean retainingInstance;
	/**
	 * A spinner request made before the menu existed; onCreateOptionsMenu applies it, and it is
	 * kept in the saved state.
	 */
	private boolean progressWhenReady;
	
	/**
	 * Last text given to setTrackTitle, kept even if no title view exists; the receivers compare
	 * it with no_track, and it survives recreation through the bundle.
	 */
	String statusText;
	private final Handler uiHandler = new Handler();
	/**
	 * Cancelled and dropped in onStop.
	 */
	private TrackInfoTask pendingLoad;

	/**
	 * Added to list positions in the click and context-menu handlers to get playlist indices; at
	 * its default 0 the two are the same.
	 */
	private int listOffset;

	/**
	 * List scroll state taken in onSaveInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	
	/**
	 * The list shown by this activity; the playlist receiver replaces it whenever the manager
	 * delivers a loaded or expanded list.
	 */
	Playlist playlist;
	PendingTask playlistTask;
	
	/**
	 * Bound playback service, cleared in onDestroy; the methods here check it for null before
	 * calling it.
	 */
	AudioService audioService;
	TextView timeCurrentView;
	SeekBar seekBar;
	
	/**
	 * Used for both bindService calls and for unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection5(this);
	private TextView trackTitleView;

	boolean cacheServiceConnected;
	/**
	 * When null, the cache actions fall back to starting AudioCacheService with DOWNLOAD or DELETE
	 * intents, and isCached reports false.
	 */
	AudioCacheService cacheService;
	private ServiceConnection cacheConnection = new CacheServiceConnection11(this);

	/**
	 * Replaced in onStart with the default play mode from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Feature switches: each one decides whether its context-menu item is added and whether the
	 * matching selection is acted on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Controls whether the share item stays in the options menu with a share action provider.
	 */
	private boolean shareActionEnabled = false;
	/**
	 * Whether track info is enabled; nothing in this class reads it.
	 */
	boolean trackInfoEnabled = false;

	/**
	 * Whether the activity is bound to the audio service
	 */
	boolean serviceConnected = false;
	
	/**
	 * Whether a bind to the audio service has already been requested
	 */
	private boolean serviceBinding = false;
	
	/**
	 * Context menu group IDs
	 */
	private static final int TRACK_RINGTONE = 1;
	private static final int TRACK_NOTIFICATION = 2;
	private static final int TRACK_ALARM = 3;
	private static final int TRACK_SHARE = 4;
	private static final int TRACK_INFO = 6;
	private static final int CACHE_DOWNLOAD_AND_PLAY = 11;
	private static final int CACHE_DOWNLOAD = 12;
	private static final int CACHE_CANCEL_DOWNLOAD = 13;
	private static final int PLAYLIST_PLAY_NOW = 14;
	private static final int PLAYLIST_PLAY_DELAYED = 15;
	private static final int PLAYLIST_PAUSE = 16;
	private static final int PLAYLIST_STOP = 17;
	private static final int PLAYLIST_REMOVE_ALL = 18;
	private static final int CACHE_DELETE = 19;

	/**
	 * Dialog ids for showDialog: FACTORY_DIALOG comes from DialogFactory, TRACK_INFO_DIALOG shows
	 * details, LOADING_TRACK_INFO_DIALOG starts the loader that gathers them.
	 */
	private static final int FACTORY_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int LOADING_TRACK_INFO_DIALOG = 3;

	/**
	 * Builds share text for one item, always wrapped in the listening_to string, even when the
	 * inner text is empty (null item, or no title and no URI).
	 */
	private String describeTrack(AudioItem item) {
		String result = "";
		if (item != null) {
			result = item.getTitle();
			
			// Without a title the URI is used on its own, with no detail in brackets and nothing
			// appended.
			if (result == null || result.length() <= 0) {
				String track = item.getUri();
				if (track != null && track.length() > 0) {
					result = item.getUri();
				} else {
					result = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				
				// Details go in brackets after the title, comma-separated, skipping empty ones:
				// title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)".
				if (hasArtist || hasAlbum || hasYear) {
					String detail = result + " (";
					if (hasArtist) {
						detail += artist;
						if (hasAlbum) {
							detail += ", " + album;
						}
						if (hasYear) {
							detail += ", " + year;
						}
					} else if (hasAlbum) {
						detail += album;
						if (hasYear) {
							detail += ", " + year;
						}
					} else if (hasYear) {
						detail += year;
					}
					detail += ")";
					result = detail;
				}
				// Items marked for URI sharing get a space and their URI appended, e.g. "Song (A,
				// 1999) uri".
				if (item.shouldShareUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, result);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item isn't a live stream, and that a phone exists when the type is a ringtone, with a toast
	 * for each failure. Otherwise it starts SetRingtoneService with the item, the playlist folder
	 * and the type; the outcome returns as a broadcast to SetRingtoneReceiver.
	 */
	private void setAsRingtone(int anId, int aType) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.hasItem(anId)) {
					item = playlist.getItem(anId);
				}
				if (item != null) {
					if (item.getSource().isLive()) {
						// ringtoneTypeLabel throws for any type other than the three
						// RingtoneManager constants, which are the only ones the context-menu
						// handler passes.
						String typeName = ringtoneTypeLabel(aType);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
					} else if (!isPhoneAvailable() && aType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE", aType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String typeName = ringtoneTypeLabel(aType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist no older than anAgeLimit milliseconds; the
	 * reply comes as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the playlist receiver.
	 */
	private void loadPlaylist(long anAgeLimit) {
		Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86334.PlaylistManager.action.LOAD", null, this, Radio86334_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86334_playlist.json");
		intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", anAgeLimit);
		startService(intent);
	}
	
	/**
	 * Creates the adapter the first time and later only swaps its playlist, so list views keep
	 * their adapter. It then restores the scroll position saved by savePositionState and handles a
	 * pending auto-start. A null list view skips all of this.
	 */
	void refreshList(ListView aListView) {
		if (aListView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio86334));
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
				// Uses the activity's own list view, not the parameter; defaults of 0 and 0 scroll
				// to the top.
				getListView().setSelectionFromTop(index, top);
			}
			
			if (listRestorePending && playlist != null && audioService != null) {
				boolean playingHere = playlist.sameAs(audioService.getPlaylist());
				// Starts track 0 only if the service is idle or paused on some other list, so a
				// list already playing here isn't restarted.
				if (audioService.isStopped() || (audioService.isPaused() && !playingHere)) {
					playTrack(0);
				}
				listRestorePending = false;
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track and playback state when it is playing the same list.
	 */
	void syncServicePlaylist(Playlist aPlaylist) {
		if (audioService != null && aPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				// Compared with the activity's playlist field, not the parameter: a service list
				// that is neither isEqualTo that field nor sameAs aPlaylist is left untouched and
				// the method returns without handing anything over.
				if (!current.isEqualTo(playlist)) {
					if (!current.sameAs(aPlaylist)) {
						return;
					}
					// Carries the service's current track over to the new list. The service list's
					// index is kept when its item is the track the service holds; otherwise the
					// track is looked up in aPlaylist by item, then by URI. For example, service
					// index 3 holding another track that sits at index 5 of aPlaylist gives
					// aPlaylist index 5.
					int index = current.getIndex();
					if (index == -1 || !AudioItem.isSameTrack(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem track = audioService.getCurrentItem();
						if (track != null) {
							index = aPlaylist.indexOf(track);
							if (index == -1) {
								index = aPlaylist.indexOf(track.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one past the end of aPlaylist leaves its current index
					// unchanged.
					if (aPlaylist.hasItem(index)) {
						aPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied whenever the service already had a list, so the new
				// list shows the same playing or paused state.
				aPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(aPlaylist);
			audioService.resetQueue();
		}
	}

	/**
	 * Needs a bound cache service and a non-empty URI, then checks that the file at the cache
	 * service's path for that URI exists.
	 */
	boolean isCached(String aUri) {
		return cacheService != null && aUri != null && aUri.length() > 0
				&& new File(cacheService.getCachedFilePath(aUri)).exists();
	}
	
	/**
	 * Applies the mode to both the activity's and the service's list, which may be different
	 * objects. It stores the mode under PLAYLIST_MODE, where getPlaylistMode reads it first, and
	 * shows aMessage when one is given.
	 */
	private void applyPlaylistMode(PlaylistMode aMode, String aMessage) {
		if (playlist != null) {
			playlist.setMode(aMode);
		}
		Playlist pl = null;
		if (audioService != null) {
			pl = audioService.getPlaylist();
		}
		if (pl != null) {
			pl.setMode(aMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", aMode.name());
				editor.commit();
			}
		}
		if (aMessage != null && aMessage.length() > 0) {
			showStatusToast(aMessage);
		}
	}

	/**
	 * Sets the mode on the service and on this playlist and stores it under REPEAT_MODE, the value
	 * the repeat indicator in onClick cycles from.
	 */
	private void applyRepeatMode(RepeatMode aMode, String aMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(aMode);
		}
		if (playlist != null) {
			playlist.setRepeat(aMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", aMode.name());
				editor.commit();
			}
		}
		if (aMessage != null && aMessage.length() > 0) {
			showStatusToast(aMessage);
		}
	}
	
	/**
	 * One toast reused for every status message, so quick repeated taps replace the text instead
	 * of queueing toasts.
	 */
	private Toast statusToast = null;
	
	private void showStatusToast(String aMessage) {
		if (aMessage != null && aMessage.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(aMessage);
				statusToast.show();
			}
		}
	}

	private View trackInfoView;
	private Radio86334$AudioServiceReceiver audioReceiver;
	private Radio86334$SetRingtoneReceiver ringtoneReceiver;
	private Radio86334$PlaylistManagerReceiver playlistReceiver;

	/**
	 * playing counts only while the service plays this activity's list, so a different list
	 * playing elsewhere still shows the play button. Both buttons are looked up lazily.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean playingThisPlaylist = (playing && isPlayingThisPlaylist());
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		// Hide the play button while this playlist is playing, show it otherwise
		if (playButton != null) {
			if (playingThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		// Show the pause button while this playlist is playing, hide it otherwise
		if (pauseButton != null) {
			if (playingThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Requires a list adapter and an index within it. The playlist is handed to the service with
	 * auto-start off, then the play intent with TRACK_INDEX starts playback. The same intent binds
	 * the service if not yet connected; when already connected the display is refreshed at once.
	 */
	void playTrack(int anIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(anIndex);
		}
		
		AudioItem track = (AudioItem) getListAdapter().getItem(anIndex);
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.resetQueue();
			audioService.setAutoStart(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", anIndex);

			startService(intent);
			
			// Reset so the title view is looked up again
			trackTitleView = null;
			// serviceBinding stops onStart from issuing a second bind while this one is pending.
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}
	
	@Override
	public void onClick(View aView) {
		if (aView != null) {
			int id = aView.getId();
			
			// Play starts from the playlist's current index, or 0 without a playlist; the service
			// gets the list again first so it plays this one.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.resetQueue();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", playlist != null ? playlist.getIndex() : 0);
					intent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					android.widget.BaseAdapter adapter = (android.widget.BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					android.widget.BaseAdapter adapter = (android.widget.BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two modes using the effective mode from
				// getPlaylistMode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF from the stored value, not from
				// the playlist; no stored value counts as OFF, and an unknown stored name makes
				// valueOf throw.
				SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
				String savedRepeat = repeatPrefs != null ? repeatPrefs.getString("REPEAT_MODE", null) : null;
				switch (savedRepeat != null ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF) {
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
	 * Maps the three RingtoneManager types to their display names for toasts; any other value
	 * throws IllegalArgumentException.
	 */
	private String ringtoneTypeLabel(int aType) {
		String typeName;
		switch (aType) {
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
				throw new IllegalArgumentException("Invalid type: " + aType);
		}
		return typeName;
	}

	/**
	 * Looks the time view up lazily; when the layout has none the text is dropped.
	 */
	void setTimeText(String aText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(aText);
		}
	}
	
	/**
	 * statusText is recorded before the view lookup, so the title survives recreation even if no
	 * view was found.
	 */
	void setTrackTitle(String aText) {
		statusText = aText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(aText);
		}
	}
	
	/**
	 * Posted with a one-second delay by updateNowPlaying while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateTask22(this);
	/**
	 * Ticker driven by the playback state: started while preparing, playing
	 * or stopped, stopped while paused.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new LogoBlinkTask2(this));

	/**
	 * Builds a named playlist without track arrays and puts it in the manager's static
	 * current-playlist slot, then asks the manager to expand it from the four resource arrays and
	 * save it to the JSON file. The refresh spinner shows until the playlist receiver gets
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86334.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio86334_PlaylistManager.class);
		
		Playlist pl = new PlaylistBuilder(this)
			.named("Radio86334/radio_playlist_438468_331365_86334")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (pl != null) {
			Radio86334_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86334_track_files);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86334_track_titles);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86334_track_descriptions);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86334_track_types);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86334_playlist.json");
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the builder returns nothing, the list is redrawn from the existing playlist and
			// no request is sent.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Uses the stored PLAYLIST_MODE first, then this playlist's mode, then the service's, and
	 * SEQUENTIAL when none of those is available. An unknown stored name makes valueOf throw.
	 */
	final PlaylistMode getPlaylistMode() {
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
		String savedMode = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
		PlaylistMode result = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		
		if (null == result) {
			if (playlist != null) {
				result = playlist.getMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}
	
	/**
	 * Saves the first visible row and its top edge in pixels, e.g. row 7 scrolled 12 pixels up
	 * gives listIndex 7 and listTop -12, which refreshList feeds to setSelectionFromTop. With a
	 * playlist, its state and current index are stored as well.
	 */
	private void savePositionState() {
		int index = getListView().getFirstVisiblePosition();
		View c = getListView().getChildAt(0);
		int top = c == null ? 0 : c.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Compares lists only; true while the service is stopped or paused on this list as well as
	 * while it plays.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && playlist.sameAs(audioService.getPlaylist()));
	}

	/**
	 * Treats the phone as present when no TelephonyManager is returned; only PHONE_TYPE_NONE
	 * counts as no phone.
	 */
	private boolean isPhoneAvailable() {
		boolean isAvailable = true;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				isAvailable = false;
			}
		}
		return isAvailable;
	}
	
	/**
	 * Builds share text from the service's track name, unless it is no_track, plus its URI when
	 * the item allows it. Without a service track it describes this playlist's current item; if
	 * the text is still empty it names the app label.
	 */
	private Intent createShareIntent() {
		String result = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getTrackName();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				result = getString(R.string.listening_to, trackName);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null && track.shouldShareUri()) {
				if (result.length() > 0) {
					result += " ";
				}
				result += track.getUri();
			}
		} else if ((playlist != null) && (playlist.getIndex() != -1)) {
			result = describeTrack(playlist.getCurrentItem());
		}

		if (result.length() == 0) {
			result = getString(R.string.listening_to, ActionBarHelper.getLabel(this, layoutIndex));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, result);
		return shareIntent;
	}

	/**
	 * Without the menu item the request is kept in progressWhenReady and applied by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}
	
	/**
	 * Also drops any deferred request so a later menu build doesn't show the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}
	
	/**
	 * Acts only while the service holds this list. The title is set only when the title view
	 * hasn't been looked up yet, which playTrack and onStop force by clearing it. A position of -1
	 * shows "0:00", and while playing the progress updater is queued on the time view for one
	 * second later.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getTrackName());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * The intent carries only the file name, so the list to save goes through the manager's static
	 * current-playlist slot, set before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev331365.app438468.Radio86334.PlaylistManager.action.SAVE", null, this, Radio86334_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86334_playlist.json");
		Radio86334_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent anIntent) {
		super.onActivityResult(aRequestCode, aResultCode, anIntent);
	}
	
	@Override 
	public void onBackPressed() { 
		// ActivityTracker is notified before the superclass handles the press, which may finish
		// the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * The menu item id is the list position set in onCreateContextMenu; adding listOffset gives
	 * the playlist index, and the group id chooses the action. An id of -1 or an unknown group
	 * goes to the superclass; every handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem aMenuItem) {
		boolean result;
		
		int index = aMenuItem.getItemId();
		if (index != -1) {
			index += listOffset;
			
			switch (aMenuItem.getGroupId()) {
				case TRACK_RINGTONE:
					// Each flag is checked again here, not only when the menu is built.
					if (ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case TRACK_NOTIFICATION:
					if (notificationEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case TRACK_ALARM:
					if (alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				// Immediate and delayed play both start the track at once.
				case PLAYLIST_PLAY_NOW:
					playTrack(index);
					break;
				case PLAYLIST_PLAY_DELAYED:
					playTrack(index);
					break;
				case TRACK_SHARE:
					if (shareEnabled) {
						Intent shareIntent = null;
						
						if (playlist != null) {
							AudioItem item = playlist.getItem(index);
							if (item != null) {
								String desc = describeTrack(item);
								if (desc.length() == 0) {
									desc = getString(R.string.listening_to, ActionBarHelper.getLabel(this, layoutIndex));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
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
				case PLAYLIST_PAUSE:
					// Pause and stop act only when the chosen row is the current track of the list
					// the service is playing.
					if (audioService != null && playlist != null) {
						if (playlist.sameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.resetQueue();
							audioService.setAutoStart(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case PLAYLIST_STOP:
					if (audioService != null && playlist != null) {
						if (playlist.sameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.resetQueue();
							audioService.setAutoStart(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case PLAYLIST_REMOVE_ALL:
					if (audioService != null && playlist != null) {
						boolean changed = false;
						// For the service's current track on this list, playback is released and
						// its cache progress reset to 0; for any other row only the cache progress
						// is reset, which needs the cache service. Rows are redrawn when either
						// happens.
						if (playlist.sameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.resetQueue();
							audioService.setAutoStart(false);
							audioService.releaseTrack();
							if (cacheService != null) {
								cacheService.setProgress(playlist.getTrackUri(index), 0);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getTrackUri(index), 0);
							changed = true;
						}
						if (changed) {
							android.widget.BaseAdapter adapter = (android.widget.BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case CACHE_DOWNLOAD_AND_PLAY:
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						// Only cacheable, non-live items are downloaded; the last argument to
						// download, or the AUTOPLAY extra when the cache service isn't bound, says
						// whether to play after downloading.
						if (item != null && item.isCacheable() && !item.getSource().isLive()) {
							if (cacheService != null) {
								cacheService.download(item.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", item.getUri());
								intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case CACHE_DOWNLOAD:
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null && item.isCacheable() && !item.getSource().isLive()) {
							if (cacheService != null) {
								cacheService.download(item.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", item.getUri());
								intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case CACHE_CANCEL_DOWNLOAD:
					// Cancelling needs a bound cache service; there is no intent fallback here.
					if (playlist != null && cacheService != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							cacheService.cancelDownload(item.getUri());
						}
					}
					break;
				case CACHE_DELETE:
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							if (cacheService != null) {
								cacheService.deleteItem(item.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", item.getUri());
								startService(intent);
							}
						}
					}
					break;
				case TRACK_INFO:
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							item.getSource().isLive();
							// The item is stored before showDialog because onPrepareDialog reads
							// trackInfoItem to pick and start a loader.
							trackInfoItem = item;
							showDialog(LOADING_TRACK_INFO_DIALOG);
						}
					}
					break;
				default:
					return super.onContextItemSelected(aMenuItem);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(aMenuItem);
		}
		
		return result;
	}

	/**
	 * Sets up the list screen with its radio controls, buttons, action bar theme and background,
	 * restores dialog and title state from the bundle, then gets a playlist. If the manager is
	 * already loading or expanding, it waits for that reply instead of asking again.
	 */
	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
		if (controlsView != null) {
			// NO_ID leaves the inflated view with the id from its own layout.
			controlsView.setLayoutResource(R.layout.radio_controls); 
			controlsView.setInflatedId(View.NO_ID); 
			View customControls = controlsView.inflate();
			// If the controls can't be inflated the stub is hidden; otherwise the title text
			// colour is set, keeping the default when parsing fails.
			if (customControls == null) {
				controlsView.setVisibility(View.GONE);
			} else {
				View content = customControls.findViewById(R.id.track_title);
				if (content != null) {
					try {
						((TextView) content).setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text colour if the value can't be parsed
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
		
		// Ensure layout index has been initialized
		if (layoutIndex == -1) {
			layoutIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, actionBarStyler.getDrawable(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, layoutIndex);
		}
		
		ListView aListView = getListView();
		registerForContextMenu(aListView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadScaledImage(backgroundImage, getResources(), R.drawable.radio86334_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB value: a roughly half-transparent dark grey laid over the background image.
			frosting.setBackgroundColor(0x7f333333);
		}
		
		// True when the bundle shows the info dialog was open or an item's info was still being
		// fetched; such a restore loads the saved list with age limit 0.
		boolean restoringTrackInfo = false;
		if (aSavedInstanceState != null) {
			showingTrackInfo = aSavedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			restoringTrackInfo = showingTrackInfo;
			
			trackInfoItem = (AudioItem) aSavedInstanceState.getParcelable(KEY_TRACK_INFO_ITEM);
			if (trackInfoItem != null) {
				restoringTrackInfo = true;
			}
			
			trackInfoTitle = aSavedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = aSavedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = aSavedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = aSavedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = aSavedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = aSavedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = aSavedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
			
			statusText = aSavedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWhenReady = aSavedInstanceState.getBoolean(KEY_PROGRESS_WHEN_READY);
			needRefreshAction = aSavedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = aSavedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		}

		// No auto-start of track 0 on creation.
		listRestorePending = false;
		
		if (Radio86334_PlaylistManager.isLoadingOrExpanding(this)) {
			// playlistExpandable and needRefreshAction are only recomputed on a fresh start; after
			// recreation the bundle values stand.
			if (aSavedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio86334_track_types, R.array.Radio86334_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio86334_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio86334_track_types, R.array.Radio86334_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// Skip the expiry check when a track info dialog is being restored
				long maxAge = (showingTrackInfo || restoringTrackInfo) ? 0 : 86400000;
				
				// 86400000 ms is 24 hours; the list comes back later through the playlist
				// receiver.
				loadPlaylist(maxAge);
			} else {
				// Build the playlist directly from the resources, then refresh
				playlist = new PlaylistBuilder(this)
					.named("Radio86334/radio_playlist_438468_331365_86334")
					.setTrackArrays(this, 
						R.array.Radio86334_track_files, 
						R.array.Radio86334_track_titles, 
						R.array.Radio86334_track_descriptions, 
						R.array.Radio86334_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				// A non-expandable list is built at once from the resource arrays, so the list can
				// be filled without waiting for the manager.
				refreshList(aListView);
			}
		}
		
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		AppSetup.init(this);
		
		// Remember the initial display rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Rotation at creation time; only read here at creation.
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo anInfo) {
		super.onCreateContextMenu(aMenu, aView, anInfo);
		
		// Assumes the menu is for the list view registered in onCreate, whose menu info is an
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) anInfo;
    	int index = info.position + listOffset;
		// Items are added only for rows inside the playlist and use info.position, not the
		// playlist index, as id, since onContextItemSelected adds listOffset again.
		if (playlist != null && playlist.hasItem(index)) {
    		
    			AudioItem track = playlist.getItem(index);
    			if (track != null) {
        			// A null item still gets the generic header and the feature items, but no
        			// track info entry.
        			aMenu.setHeaderTitle(track.getTitle());
        			aMenu.add(TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
    			} else {
    				aMenu.setHeaderTitle(R.string.audio_context_menu_title);
    			}

  			// Ringtone needs both the flag and a phone; the notification, alarm and share items
  			// depend only on their flags.
  			if (ringtoneEnabled && isPhoneAvailable()) {
    			aMenu.add(TRACK_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
    		}
    		if (notificationEnabled) {
    			aMenu.add(TRACK_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmEnabled) {
    			aMenu.add(TRACK_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		}
	    	if (shareEnabled) {
	    		aMenu.add(TRACK_SHARE, info.position, 0, R.string.audio_context_menu_share);
	    	}
    	}
	}

	@Override
	protected Dialog onCreateDialog(int aDialogId) {
		// The framework keeps one dialog per id, so this runs once per id and onPrepareDialog
		// fills the content every time it is shown.
		Dialog result = null;
		
		switch (aDialogId) {
			case FACTORY_DIALOG:
				result = DialogFactory.create(this);
				break;
			case TRACK_INFO_DIALOG:
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
				// its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				result = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClearFlagClickListener2(this))
					.setOnCancelListener(new DismissCancelListener2(this))
					.create();
				break;
			case LOADING_TRACK_INFO_DIALOG:
				// Indeterminate because the loader gives no progress; cancelling is handled by
				// CancelLoadListener22.
				result = new ProgressDialog(this);
				((ProgressDialog) result).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog) result).setIndeterminate(true);
				((ProgressDialog) result).setOnCancelListener(new CancelLoadListener22(this));
				break;
			default:
				result = super.onCreateDialog(aDialogId);
		}
		
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu aMenu) {
        MenuInflater inflater = getSupportMenuInflater();
  		inflater.inflate(R.menu.radio_list_options_menu, aMenu);

		// shareActionEnabled defaults to false, in which case the share item is removed from the
		// inflated menu.
		if (shareActionEnabled) {
			MenuItem item = aMenu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				actionProvider.a("share_history.xml");
				Intent shareIntent = createShareIntent();
				actionProvider.a(shareIntent);
			}
		} else {
			aMenu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, aMenu);
		// The refresh item is kept only when needed, and a spinner requested earlier is applied
		// now that the item exists.
		if (needRefreshAction) {
			this.refreshItem = aMenu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			this.refreshItem = null;
    		aMenu.removeItem(R.id.refresh);
    	}
		return super.onCreateOptionsMenu(aMenu);
	}
	
	@Override
	protected void onDestroy() {
		// ActivityTracker is told before the superclass teardown, matching onBackPressed and
		// onPause.
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService audioService = this.audioService;
		// A running track info loader is cancelled so it doesn't report back to a destroyed
		// activity.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		// The background drawables are removed so the image view no longer holds the scaled
		// bitmap.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView aListView, View aView, int aPosition, long anID) {
		// Negative indexes are skipped; the superclass is called either way.
		int index = aPosition + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(aListView, aView, aPosition, anID);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem aMenuItem) {
		boolean result = false;
		
		// The shuffle items leave result false, so they are also passed to ActionBarHelper and the
		// superclass; the repeat items are handled only when a playlist exists.
		switch (aMenuItem.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before expanding so refreshList can restore it when
				// the new list arrives.
				savePositionState();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				result = true;
				break;
			case R.id.shuffle_mode_on:
				applyPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
			default:
				break;
		}
		
		// Not handled here: try the general action bar options
		if (!result) {
			// Items not handled here go to ActionBarHelper first and then to the superclass.
			result = ActionBarHelper.handleOptionsItem(this, aMenuItem);
		
			// Still not handled: let the superclass try
			if (!result) {
				result = super.onOptionsItemSelected(aMenuItem);
			}
		}

		return result;
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saves the scroll position and current track every time the activity leaves the
		// foreground.
		savePositionState();
		retainingInstance = false;
	}

	/**
	 * Text for the track info dialog, filled in while an item's info is fetched, saved in the
	 * bundle and shown by onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * The item whose info is requested; set by the context menu, read by onPrepareDialog, and
	 * saved in the bundle so a restore resumes fetching.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info loader, replaced for each request and cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoLoader;

	/**
	 * Scroll offset of the info dialog's text, saved while it shows and restored after the
	 * description is set.
	 */
	int trackInfoScrollY;

	private static final String KEY_TRACK_INFO_ITEM = "GettingTrackInfo";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_STATUS_TEXT = "StatusText";
	/**
	 * Whether the info dialog is open; onPrepareDialog fills it only when this is set.
	 */
	boolean showingTrackInfo;

	@Override
	protected void onPrepareDialog(int aDialogId, Dialog aDialog) {
		super.onPrepareDialog(aDialogId, aDialog);
		
		if (aDialogId == TRACK_INFO_DIALOG) {
			// A single dialog is reused and filled with the last selected item's info
			if (showingTrackInfo && trackInfoView != null) {
				// Title, artist, album, year, shoutcast and description follow one rule: a
				// non-empty value shows the heading, line and text, and an empty one hides all
				// three; a missing title shows track_has_no_title.
				TextView info;

				info = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (info != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						info.setText(trackInfoTitle);
					} else {
						info.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View section = trackInfoView.findViewById(R.id.artist_heading);
				View hr = trackInfoView.findViewById(R.id.artist_line);
				info = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (section != null) {
						section.setVisibility(View.VISIBLE);
					}
					if (hr != null) {
						hr.setVisibility(View.VISIBLE);
					}
					if (info != null) {
						info.setText(trackInfoArtist);
						info.setVisibility(View.VISIBLE);
					}
				} else {
					if (section != null) {
						section.setVisibility(View.GONE);
					}
					if (hr != null) {
						hr.setVisibility(View.GONE);
					}
					if (info != null) {
						info.setVisibility(View.GONE);
					}
				}

				section = trackInfoView.findViewById(R.id.album_heading);
				hr = trackInfoView.findViewById(R.id.album_line);
				info = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (section != null) {
						section.setVisibility(View.VISIBLE);
					}
					if (hr != null) {
						hr.setVisibility(View.VISIBLE);
					}
					if (info != null) {
						info.setText(trackInfoAlbum);
						info.setVisibility(View.VISIBLE);
					}
				} else {
					if (section != null) {
						section.setVisibility(View.GONE);
					}
					if (hr != null) {
						hr.setVisibility(View.GONE);
					}
					if (info != null) {
						info.setVisibility(View.GONE);
					}
				}

				section = trackInfoView.findViewById(R.id.year_heading);
				hr = trackInfoView.findViewById(R.id.year_line);
				info = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (section != null) {
						section.setVisibility(View.VISIBLE);
					}
					if (hr != null) {
						hr.setVisibility(View.VISIBLE);
					}
					if (info != null) {
						info.setText(trackInfoYear);
						info.setVisibility(View.VISIBLE);
					}
				} else {
					if (section != null) {
						section.setVisibility(View.GONE);
					}
					if (hr != null) {
						hr.setVisibility(View.GONE);
					}
					if (info != null) {
						info.setVisibility(View.GONE);
					}
				}

				section = trackInfoView.findViewById(R.id.shoutcast_heading);
				hr = trackInfoView.findViewById(R.id.shoutcast_line);
				info = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (section != null) {
						section.setVisibility(View.VISIBLE);
					}
					if (hr != null) {
						hr.setVisibility(View.VISIBLE);
					}
					if (info != null) {
						info.setText(trackInfoShoutcast);
						info.setVisibility(View.VISIBLE);
					}
				} else {
					if (section != null) {
						section.setVisibility(View.GONE);
					}
					if (hr != null) {
						hr.setVisibility(View.GONE);
					}
					if (info != null) {
						info.setVisibility(View.GONE);
					}
				}

				section = trackInfoView.findViewById(R.id.description_heading);
				hr = trackInfoView.findViewById(R.id.description_line);
				info = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (section != null) {
						section.setVisibility(View.VISIBLE);
					}
					if (hr != null) {
						hr.setVisibility(View.VISIBLE);
					}
					if (info != null) {
						info.setText(trackInfoDescription);
						info.setVisibility(View.VISIBLE);
						
						// Posted rather than done inline so the saved scroll offset is applied on
						// a later pass of the UI thread, after the new text is set.
						ScrollView view = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (view != null) {
							view.post(new ScrollToPositionTask22(this, view));
						}
					}
				} else {
					if (section != null) {
						section.setVisibility(View.GONE);
					}
					if (hr != null) {
						hr.setVisibility(View.GONE);
					}
					if (info != null) {
						info.setVisibility(View.GONE);
					}
				}
			}
		} else if (aDialogId == LOADING_TRACK_INFO_DIALOG) {
			// Chooses a loader for trackInfoItem: live streams use RemoteTrackInfoTask, bundled
			// assets AssetLoadTask, anything else StreamLoadTask, and a null item posts an error
			// task.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getSource().isLive()) {
					trackInfoItem = item;
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(new StreamInfoCallback3(this, item));
					trackInfoLoader = task;
					task.execute(new String[] {item.getUri()});
				} else {
					trackInfoItem = item;
					TrackInfoCallback22 callback = new TrackInfoCallback22(this, item);
					if (item.isAsset()) {
						AssetLoadTask assetTask = new AssetLoadTask(callback);
						trackInfoLoader = assetTask;
						try {
							String filename = item.getUri();
							String dir = playlist != null ? playlist.getFolder() : null;
							// A non-empty playlist folder is prepended: folder "radio" and URI
							// "a.mp3" open "radio/a.mp3".
							if (dir != null && !"".equals(dir)) {
								filename = dir + "/" + filename;
							}
							AssetFileDescriptor fd = getAssets().openFd(filename);
							assetTask.execute(new AssetFileDescriptor[] {fd});	
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new PlayTrackRunnable2(this, item));
							}
						}
					} else {
						StreamLoadTask loader = new StreamLoadTask(callback);
						trackInfoLoader = loader;
						loader.execute(new String[] {item.getUri()});
					}
				}
			} else {
				if (uiHandler != null) {
					uiHandler.post(new ShowTrackInfoErrorTask2(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu aMenu) {
		return super.onPrepareOptionsMenu(aMenu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable lists are checked: after an expansion the list is expanded again, after
		// a save it is reloaded with a one-day limit, and other statuses do nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			
			PlaylistStatus status = Radio86334_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle aSavedInstanceState) {
		super.onRestoreInstanceState(aSavedInstanceState);
		// Held until onResume, which applies it to the list view and clears it.
		listState = aSavedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}
	
	@Override 
	public Object onRetainNonConfigurationInstance() { 
		// Marks that the instance is being kept across a configuration change; onPause clears the
		// flag again.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle aBundle) {
		super.onSaveInstanceState(aBundle);
		// The list state is stored in the field as well as in the bundle.
		listState = getListView().onSaveInstanceState();
		aBundle.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			aBundle.putParcelable(KEY_TRACK_INFO_ITEM, trackInfoItem);
		}
		aBundle.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the live dialog only while it shows; otherwise the bundle
		// keeps no offset and onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				aBundle.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		aBundle.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		aBundle.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		aBundle.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		aBundle.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		aBundle.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		aBundle.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		
		aBundle.putBoolean(KEY_PROGRESS_WHEN_READY, progressWhenReady);
		aBundle.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
		aBundle.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		aBundle.putString(KEY_STATUS_TEXT, statusText);
	}
	
	/**
	 * Binds the service if no bind is active or pending and registers each receiver once, guarded
	 * by null checks; onStop unregisters and nulls them, so every start pairs with one stop. It
	 * ends by refreshing the now-playing display.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), layoutIndex);

		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			// The START intent carries the player type in the same extra that the play button
			// uses.
			Intent intent = new Intent("com.mivorio.dev331365.app438468.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		
  		if (audioReceiver == null) {
  	  		IntentFilter intentFilter = new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
  	  		intentFilter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
  	  		intentFilter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
  	  		intentFilter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
  	  		intentFilter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
  	  		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
  	  		
  	  		audioReceiver = new Radio86334$AudioServiceReceiver(this);
  	  		if (audioReceiver != null) {
  	  			registerReceiver(audioReceiver, intentFilter);
  	  		}
  		}
  		
  		if (ringtoneReceiver == null) {
  			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
  			intentFilter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
  			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
  			ringtoneReceiver = new Radio86334$SetRingtoneReceiver(this);
  			if (ringtoneReceiver != null) {
  				registerReceiver(ringtoneReceiver, intentFilter);
  			}
  		}
  		
  		if (playlistReceiver == null) {
  		  	IntentFilter playlistIntentFilter = new IntentFilter("com.mivorio.dev331365.app438468.Radio86334.PlaylistManager.broadcast.PLAYLIST_LOADED");
  		  	playlistIntentFilter.addAction("com.mivorio.dev331365.app438468.Radio86334.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
  		  	playlistIntentFilter.addAction("com.mivorio.dev331365.app438468.Radio86334.PlaylistManager.broadcast.PLAYLIST_SAVED");
  		  	playlistIntentFilter.addAction("com.mivorio.dev331365.app438468.Radio86334.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
  		  	playlistIntentFilter.addAction("com.mivorio.dev331365.app438468.Radio86334.PlaylistManager.broadcast.ERROR");
  		  	playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
  		  		
  		  	playlistReceiver = new Radio86334$PlaylistManagerReceiver(this);
  		  	if (playlistReceiver != null) {
  		  		registerReceiver(playlistReceiver, playlistIntentFilter);
  		  	}
  		}

  		updateNowPlaying();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// The list is saved on every stop unless the manager is already saving or expanding, so a
		// save doesn't overlap those runs.
		if (playlistExpandable && !Radio86334_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (pendingLoad != null) {
			pendingLoad.cancel(true);
			pendingLoad = null;
		}
		
	  	// Unbinds whenever a bind was requested, connected or still pending, and resets both flags
	  	// so onStart binds again.
	  	if (serviceConnected || serviceBinding) {
	  		unbindService(playerConnection);
	  		serviceConnected = false;
	  		serviceBinding = false;
	  	}

	  	if (audioReceiver != null) {
	  		unregisterReceiver(audioReceiver);
	  		audioReceiver = null;
	  	}
		
	  	if (ringtoneReceiver != null) {
	  		unregisterReceiver(ringtoneReceiver);
	  		ringtoneReceiver = null;
	  	}
		
	  	if (playlistReceiver != null) {
	  		unregisterReceiver(playlistReceiver);
	  		playlistReceiver = null;
	  	}
		
		// Clear cached views so they get looked up again when
		// first used on a revived activity
		trackTitleView = null;
		seekBar = null;
		
		// Also drops any deferred spinner request, since the menu item may be rebuilt before the
		// next start.
		hideRefreshProgress();
        
		ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
