/*
 * Drives a list screen of tracks and live streams. It forwards play, pause, stop, next and prev to
 * a bound AudioService through startService intents, and mirrors the service's state back into the
 * buttons, title and elapsed time through receivers registered in onStart and removed in onStop.
 * The playlist is built at once from resource arrays, or, when those arrays are expandable,
 * requested from Radio86325_PlaylistManager with LOAD, EXPAND and SAVE intents. Results come back
 * as broadcasts that Radio86325$PlaylistManagerReceiver reads from the manager's static current
 * playlist. Shuffle and repeat choices live in the AudioActivity shared preferences, list scroll
 * and current track in the activity's own preferences, and dialog and spinner state in the
 * instance Bundle.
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

public class Radio86325 extends SherlockListActivity implements View.OnClickListener {
	// --------------------------------------------------------------------------------------------
	// CONSTANTS
	// --------------------------------------------------------------------------------------------
	private static final String PLAYLIST_NAME = "radio_playlist_438468_331365_86325";
	/**
	 * CACHE_DIRECTORY and PLAYLIST_NAME are joined with a slash to name both the directly built
	 * playlist and the one sent for expansion, so both builds carry the same name.
	 */
	private static final String CACHE_DIRECTORY = "Radio86325";
	private static final String PLAYLIST_FILENAME = "Radio86325_playlist.json";
	private static final String DEFAULT_LIST_COLOR = "#bebebe";

	/**
	 * Request actions sent to Radio86325_PlaylistManager; every request also carries
	 * PLAYLIST_FILENAME.
	 */
	private static final String ACTION_EXPAND = "com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.action.EXPAND";
	private static final String ACTION_LOAD = "com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.action.SAVE";

	/**
	 * Broadcasts registered for Radio86325$PlaylistManagerReceiver; PLAYLIST_SAVED is in the
	 * filter but has no branch there.
	 */
	static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_ERROR = "com.mivorio.dev331365.app438468.Radio86325.PlaylistManager.broadcast.ERROR";

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. It is sent as MAX_AGE_MILLISECS when loading
	 * the saved playlist file.
	 */
	private static final long MAX_PLAYLIST_AGE = 24 * 60 * 60 * 1000L;

	/**
	 * Context menu group ids. onContextItemSelected switches on the group, while the item id
	 * carries the list row.
	 */
	private static final int CONTEXTMENU_SET_RINGTONE = 1;
	private static final int CONTEXTMENU_SET_NOTIFICATION = 2;
	private static final int CONTEXTMENU_SET_ALARM = 3;
	private static final int CONTEXTMENU_SHARE = 4;
	private static final int CONTEXTMENU_TRACK_INFO = 6;
	private static final int CONTEXTMENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXTMENU_DOWNLOAD_ONLY = 12;
	private static final int CONTEXTMENU_REMOVE_DOWNLOAD = 13;
	private static final int CONTEXTMENU_PLAY = 14;
	public static final int CONTEXTMENU_PLAY_IN_APP = 15;
	private static final int CONTEXTMENU_PAUSE = 16;
	private static final int CONTEXTMENU_STOP = 17;
	private static final int CONTEXTMENU_REMOVE_FROM_LIST = 18;
	private static final int CONTEXTMENU_DELETE_DOWNLOADED_FILE = 19;

	// --------------------------------------------------------------------------------------------
	// DATA MEMBERS
	// --------------------------------------------------------------------------------------------
	private static boolean enabled = true;
	/**
	 * Shared by every instance; onCreate passes it the name button_grid when configuring the
	 * action bar.
	 */
	private static ThemeHelper helper = new ThemeHelper();
	Playlist playlist;					// The playlist to play
	private Radio86325$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Inflated by onCreateDialog for DIALOG_TRACK_INFO, filled by onPrepareDialog and read by
	 * onSaveInstanceState for its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Values shown in the track-info dialog. They are written to and read back from the instance
	 * Bundle so the dialog can be refilled after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track-info dialog. It is saved only while the dialog is showing, so
	 * restoring without it yields 0.
	 */
	int trackInfoScrollY;

	private CacheSyncTask3 playlistLoadTask;
	/**
	 * -1 means not yet read; onCreate fills it from ActionBarHelper once per instance.
	 */
	int actionBarTheme = -1;
	/**
	 * True when the resource arrays need the manager to expand them. It gates loading in onCreate,
	 * saving in onStop and the status checks in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	private boolean refreshInProgress;				// Used to control restart of progress on rotate

	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
	/**
	 * Added to list adapter positions to get playlist indexes; at 0 the two are equal.
	 */
	private int listOffset = 0;

	// --------------------------------------------------------------------------------------------
	// PROCESSING DATA MEMBERS
	// These are saved and restored between sessions to ensure proper handling of events that were
	// initiated by the user but occur in a callback. They are used to determine how to proceed.
	AudioItem pendingTrackItem;

	// --------------------------------------------------------------------------------------------
	// INSTANCE PROCESSING DATA MEMBERS
	// --------------------------------------------------------------------------------------------
	TrackInfoTask trackInfoTask;
	PendingTask pendingTask;
	/**
	 * Read by onPrepareDialog and onSaveInstanceState to decide whether the info dialog's content
	 * and scroll matter.
	 */
	boolean showingTrackInfo;
	/**
	 * Last text passed to setTrackTitle, kept even without a title view. It is saved in the Bundle
	 * and compared with the no_track string by the service receiver.
	 */
	String statusText;
	boolean extraFlag = false;
	/**
	 * When set, updateListAdapter may start track 0 and then clears it. onCreate resets it to
	 * false.
	 */
	boolean pendingSync;

	// -------------------------------------------------------------------------
	// ANDROID SERVICE CONNECTIONS
	// When the service is connected we get access to the appropriate service object that we can
	// use to interact with that service.
	// -------------------------------------------------------------------------
	private ServiceConnection connectionB = new AudioServiceConnection3(this);
	/**
	 * Null until the connection supplies the service, and again after onDestroy; callers check it
	 * before use.
	 */
	AudioService audioService;
	private ServiceConnection connectionA = new CacheServiceConnection6(this);
	AudioCacheService audioCacheService;
	boolean ready;

	// Periodic update of the elapsed time
	ProgressTicker progressController = new ProgressTicker(new ProgressListener(this));
	/**
	 * Posted one second ahead on the elapsed-time view by refreshPlaybackUi while the service is
	 * playing.
	 */
	Runnable progressRunnable = new ProgressRunnable(this);

	// --------------------------------------------------------------------------------------------
	// HANDLER
	// --------------------------------------------------------------------------------------------
	private final Handler handler = new Handler();

	// --------------------------------------------------------------------------------------------
	// USER INTERFACE VIEWS
	// --------------------------------------------------------------------------------------------
	TextView currentTimeView;
	/**
	 * Nulled in onStop; resetSeekBar looks it up again.
	 */
	SeekBar seekBar;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Re-read from PodcastPreferences in every onStart, since the setting can change while the
	 * screen is away.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	// --------------------------------------------------------------------------------------------
	// OTHER member data
	// --------------------------------------------------------------------------------------------
	private Toast toast = null;

	// --------------------------------------------------------------------------------------------
	// SERVICE MANAGEMENT
	// --------------------------------------------------------------------------------------------
	boolean serviceBound = false;
	private boolean serviceBinding = false;

	// --------------------------------------------------------------------------------------------
	// BROADCAST RECEIVERS
	// --------------------------------------------------------------------------------------------
	private Radio86325$AudioServiceReceiver audioServiceReceiver;
	private Radio86325$SetRingtoneReceiver ringtoneReceiver;

	// User / platform configurable items.
	private boolean retainingConfig;
	/**
	 * The ringtone, notification and alarm context entries are offered and acted on only when
	 * their flag is true. Share starts enabled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;			// Share
	/**
	 * When true, the options menu's share item uses a ShareActionProvider; otherwise the item is
	 * removed.
	 */
	private boolean shareProviderEnabled = false;	// ShareProvider

	/**
	 * List scroll state from onRestoreInstanceState. onResume applies it once and then clears it.
	 */
	private Parcelable savedListState;

	/**
	 * Builds the listening_to text for an item: the title, then the non-empty values among artist,
	 * album and getYear in brackets, then the URI when shouldShowUri is true. For title Song,
	 * artist A, no album and year 1999 the label is Song (A, 1999). With no title the URI alone is
	 * used, without brackets. A null item gives an empty label, still wrapped in listening_to.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label;

		if (item != null) {
			label = item.getTitle();

			if (label != null && label.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String genre = item.getYear();

				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveGenre = (genre != null && genre.length() > 0);

				if (haveArtist || haveAlbum || haveGenre) {
					label = label + " (";

					if (haveArtist) {
						label = label + artist;

						if (haveAlbum) {
							label = label + ", " + album;
						}

						if (haveGenre) {
							label = label + ", " + genre;
						}
					} else if (haveAlbum) {
						label = label + album;

						if (haveGenre) {
							label = label + ", " + genre;
						}
					} else if (haveGenre) {
						label = label + genre;
					}

					label = label + ")";
				}

				if (item.shouldShowUri()) {
					if (label.length() > 0) {
						label = label + " ";
					}

					label = label + item.getUri();
				}
			} else {
				String uri = item.getUri();

				if (uri != null && uri.length() > 0) {
					label = item.getUri();
				} else {
					label = "";
				}
			}
		} else {
			label = "";
		}

		return getString(R.string.listening_to, label);
	}

	// ---------------------------------------------------------------------------------------------
	// Event handlers
	// ---------------------------------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The item id is the adapter row set in onCreateContextMenu, and the group id is the action.
	 * Adding listOffset turns the row into a playlist index. An item id of -1, or an unknown
	 * group, is passed to the superclass and its answer returned.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int trackPosition = item.getItemId();

		if (trackPosition != -1) {
			trackPosition += listOffset;
			handled = true;

			switch (item.getGroupId()) {
			case CONTEXTMENU_SET_RINGTONE:
				// Each sound type acts only when its flag is set, matching the entries offered in
				// onCreateContextMenu. setAsRingtone does the storage, stream and phone checks.
				if (ringtoneAllowed) {
					setAsRingtone(trackPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case CONTEXTMENU_SET_NOTIFICATION:
				if (notificationAllowed) {
					setAsRingtone(trackPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case CONTEXTMENU_SET_ALARM:
				if (alarmAllowed) {
					setAsRingtone(trackPosition, RingtoneManager.TYPE_ALARM);
				}
				break;

			case CONTEXTMENU_SHARE:
				// Shares the item's label as an ACTION_SEND text/plain intent. A missing playlist
				// or item shows an error toast instead, and no intent is started.
				if (shareAllowed) {
					// Fire an intent
					Intent intent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackPosition);

						if (audioItem != null) {
							String notificationTrack = buildTrackLabel(audioItem);

							if (notificationTrack.length() == 0) {
								notificationTrack = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, notificationTrack);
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
				break;

			case CONTEXTMENU_TRACK_INFO:
				// Store the item and display the dialog; the details are fetched when the dialog is prepared
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackPosition);

					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();

						// If we lose connection to the activity we'll need to re-fetch so save the whole audioItem
						pendingTrackItem = audioItem;
						// onPrepareDialog for this dialog reads pendingTrackItem to start the
						// fetch, so the item must be stored before the dialog is shown.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

			// Live streams and items that are not downloadable are skipped. With the cache service
			// bound, download is called directly; otherwise AudioCacheService is started with a
			// DOWNLOAD intent carrying the URI and AUTOPLAY true.
			case CONTEXTMENU_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackPosition);

					if (audioItem != null) {
						if (audioItem.isDownloadable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
				}
				break;

			// Same as download-and-play, except that false is passed as the last download argument
			// and as AUTOPLAY.
			case CONTEXTMENU_DOWNLOAD_ONLY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackPosition);

					if (audioItem != null) {
						if (audioItem.isDownloadable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
				}
				break;

			case CONTEXTMENU_REMOVE_DOWNLOAD:
				// Needs the cache service bound; unlike downloads there is no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(trackPosition);

					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			// Both play entries go to playTrackAt with the same index.
			case CONTEXTMENU_PLAY:
				playTrackAt(trackPosition);
				break;

			case CONTEXTMENU_PLAY_IN_APP:
				playTrackAt(trackPosition);
				break;

			case CONTEXTMENU_PAUSE:
				// Acts only when the service plays a list from the same source and the chosen row
				// is its current track; other rows are ignored.
				if (audioService != null && playlist != null && playlist.hasSameSource(audioService.getPlaylist()) && playlist.isCurrentTrack(trackPosition)) {
					audioService.reset();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;

			case CONTEXTMENU_STOP:
				if (audioService != null && playlist != null && playlist.hasSameSource(audioService.getPlaylist()) && playlist.isCurrentTrack(trackPosition)) {
					audioService.reset();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			case CONTEXTMENU_REMOVE_FROM_LIST:
				// Check if we're playing the current track, if so, stop it
				boolean changed = false;

				// The row stays in the playlist. If it is the service's current track, playback is
				// reset, autoplay turned off and the track released. With the cache service bound,
				// the stored progress for its URI is set to 0 in either case. Any change redraws
				// the list.
				if (audioService != null && playlist != null) {
					Playlist currentList = audioService.getPlaylist();

					if (playlist.hasSameSource(currentList)) {
						if (playlist.isCurrentTrack(trackPosition)) {
							audioService.reset();
							audioService.setAutoPlay(false);
							audioService.releaseTrack();
							if (audioCacheService != null) {
								String uri = playlist.getTrackUri(trackPosition);
								audioCacheService.setProgress(uri, 0);
							}

							changed = true;
						}
					}

					if (!changed && audioCacheService != null) {
						String uri = playlist.getTrackUri(trackPosition);
						audioCacheService.setProgress(uri, 0);
						changed = true;
					}
				}

				if (changed) {
					BaseAdapter adapter = (BaseAdapter)getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;

			// Deletes through the bound cache service or, when unbound, by starting
			// AudioCacheService with a DELETE intent for the URI.
			case CONTEXTMENU_DELETE_DOWNLOADED_FILE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackPosition);

					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteFile(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				// Call superclass
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onBackPressed() {
		// ActivityTracker is told before the superclass handles the back press.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the control buttons by view id. Play, pause and stop need the bound service. Prev
	 * and next move the playlist selection locally when playback is not on this list.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					// Set the playlist
					audioService.setPlaylist(playlist);
					// Before every play request the service is pointed at this playlist and reset,
					// so play always targets the activity's list.
					audioService.reset();

					// Send play message to playback service.
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
					// Same PLAYER_TYPE value that onStart sends when binding.
					intent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					// Send pause message to playback service.
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					// Send stop message to playback service.
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlaybackActive()) {
					// Send prev message to playback service.
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Selecting through the list
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaybackActive()) {
					// Send next message to playback service.
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles shuffle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Reads the stored repeat mode (OFF by default) and cycles OFF to ONE_TRACK to
				// ALL_TRACKS to OFF. setRepeatMode writes the next value back.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));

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
				default:
					break;
				}
			}
		}
	}

	/**
	 * Sets up the layout and controls and restores saved dialog and refresh state. It then either
	 * asks the manager to load the playlist or builds it from resource arrays at once.
	 */
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.audio_list);

		ViewStub container = (ViewStub)findViewById(R.id.music_controls);
		if (container != null) {
			// The stub becomes radio_controls; NO_ID keeps the inflated root's own id.
			container.setLayoutResource(R.layout.radio_controls);
			container.setInflatedId(ViewStub.NO_ID);
			View inflated = container.inflate();
			if (inflated == null) {
				container.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// A parse failure leaves the layout's text color.
					try {
						trackTitleView.setTextColor(ColorParser.parse(DEFAULT_LIST_COLOR));
					} catch (IllegalArgumentException ex) {
						// Keep the default text color
					}
				}
			}
		}

		// The buttons are looked up lazily here and in updatePlayPauseVisibility, and this
		// activity is their click listener.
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

		// Read only once per instance; -1 marks it unset.
		if (actionBarTheme == -1) {
			actionBarTheme = ActionBarHelper.getThemeId(this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.configure(bar, false, helper.lookup(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, actionBarTheme);
		}

		ListView list = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(list);

		// Load the background image
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadScaledImage(backgroundImage, getResources(), R.drawable.radio86325_background_image);
		}

		View listFrosting = findViewById(R.id.background_frosting);
		if (listFrosting != null) {
			// An alpha of 0x7F over dark gray gives a half-transparent layer above the background
			// image.
			listFrosting.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoActive;
		if (state != null) {
			showingTrackInfo = state.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem)state.getParcelable("GettingTrackInfo");
			// A pending fetch or an open info dialog counts as track-info activity, which changes
			// the load age below.
			trackInfoActive = pendingTrackItem != null || showingTrackInfo;

			trackInfoTitle = state.getString("TrackInfoTitle");
			trackInfoAlbum = state.getString("TrackInfoAlbum");
			trackInfoArtist = state.getString("TrackInfoArtist");
			trackInfoYear = state.getString("TrackInfoYear");
			trackInfoShoutcast = state.getString("TrackInfoShoutcast");
			trackInfoDescription = state.getString("TrackInfoDescription");
			trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);

			// Store the status text (track title)
			statusText = state.getString("StatusText");

			// Set the track title (title displayed at top)
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Track any refresh actions
			refreshInProgress = state.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = state.getBoolean("NeedRefreshAction");
			playlistExpandable = state.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoActive = false;
		}

		pendingSync = false;
		// When the manager is idle, the expandable check picks the path: expandable arrays go
		// through a LOAD request, others are built here.
		if (!Radio86325_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio86325_track_types, R.array.Radio86325_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Normally a saved list up to one day old is accepted. While track info is pending
				// or shown, 0 is sent instead.
				startPlaylistLoad(!showingTrackInfo && !trackInfoActive ? MAX_PLAYLIST_AGE : 0L);

				// Music items will be added once the list has been loaded
			} else {
				// No wildcards, so create the default list immediately
				PlaylistBuilder builder = new PlaylistBuilder(this);

				// Built with automatic expansion, the current shuffle mode and repeat OFF, and
				// owned by this class name; the adapter is created straight after.
				playlist = builder.setName(CACHE_DIRECTORY + "/" + PLAYLIST_NAME).setTracks(this, R.array.Radio86325_track_files, R.array.Radio86325_track_titles, R.array.Radio86325_track_descriptions, R.array.Radio86325_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListAdapter(list);
			}
		} else {
			// A load or expansion is already running, for example after rotation. The flags come
			// from the Bundle and are recomputed only on a fresh start, and the spinner is shown
			// if the job is an expansion.
			if (state == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio86325_track_types, R.array.Radio86325_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Radio86325_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		// Volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		AppSetup.init(this);

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Builds the long-press menu only for rows that map to a valid playlist index. Item ids carry
	 * info.position without listOffset, because onContextItemSelected adds it.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		int trackLocation = info.position + listOffset;
		boolean loaded = (playlist != null) && playlist.isValidIndex(trackLocation);

		if (loaded) {
			AudioItem audioItem = playlist.getItem(trackLocation);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(CONTEXTMENU_TRACK_INFO, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs a phone; the notification and alarm entries do not.
			if (ringtoneAllowed && isPhoneAvailable()) {
				menu.add(CONTEXTMENU_SET_RINGTONE, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}

			if (notificationAllowed) {
				menu.add(CONTEXTMENU_SET_NOTIFICATION, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}

			if (alarmAllowed) {
				menu.add(CONTEXTMENU_SET_ALARM, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed) {
				menu.add(CONTEXTMENU_SHARE, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates each dialog once per id; their content is filled each time they are shown, in
	 * onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;

		switch (id) {
			case DIALOG_ABOUT:
				result = DialogFactory.create(this);
				break;

			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its views.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				result = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DismissOnClickListener2(this)).setOnCancelListener(new DismissOnCancelListener2(this)).create();
				break;

			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog dialog = new ProgressDialog(this);
				result = dialog;

				// Configure the dialog
				dialog.setMessage(getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				// Cancelling the progress dialog is handled by CancelTaskOnCancelListener.
				dialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
				break;

			default:
				result = super.onCreateDialog(id);
				break;
		}

		return result;
	}

	/**
	 * Builds the menu from two resources. The share item stays only when shareProviderEnabled is
	 * set, and the refresh item only when needRefreshAction is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater actionInflater = getSupportMenuInflater();

		actionInflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				// The provider gets a share intent built at this moment, from the track playing
				// when the menu is created.
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Add code menu items
		actionInflater.inflate(R.menu.default_options_menu, menu);

		// Remove refresh menu if we're not expandable
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			// A spinner requested before the menu existed is shown now that refreshMenuItem is
			// known.
			if (refreshInProgress) {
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
		// Cancels any track-info task and drops the service, pending item and background image
		// references.
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService playbackService = audioService;

		// Stop any background tasks
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Free any references
		pendingTrackItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView parent, View view, int position, long id) {
		// Taps are mapped to playlist indexes through listOffset. Negative indexes are ignored,
		// but the superclass is still called.
		int playlistPosition = position + listOffset;

		if (playlistPosition >= 0) {
			playTrackAt(playlistPosition);
		}

		// Call super
		super.onListItemClick(parent, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Actions set complete when fully handled. The rest go to ActionBarHelper and then, if
		// still unhandled, to the superclass.
		boolean handled = false;
		boolean complete = false;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				complete = true;
				break;

			case R.id.refresh:
				// The list scroll and current track are stored first, so updateListAdapter can
				// restore the scroll once the expanded list is bound.
				savePlaybackState();
				expandPlaylist();
				complete = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				complete = true;
				break;

			// The shuffle cases leave complete false, so after the mode changes the item still
			// goes to ActionBarHelper and the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			// Repeat changes need a playlist; without one the item is passed on.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					complete = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					complete = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					complete = true;
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService localService = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				complete = true;
				break;
		}

		if (complete) {
			handled = true;
		} else {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();

		// List position and current track are written on every pause.
		savePlaybackState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// The info dialog is filled only when showingTrackInfo is set. Each field's heading,
		// divider line and text are shown together when the value is non-empty and hidden together
		// otherwise. The title instead falls back to track_has_no_title.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackInfoTitleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (trackInfoTitleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackInfoTitleView.setText(trackInfoTitle);
					} else {
						trackInfoTitleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View trackInfoArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View trackInfoArtistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView trackInfoArtistView = (TextView)trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (trackInfoArtistHeading != null) {
						trackInfoArtistHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoArtistLine != null) {
						trackInfoArtistLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoArtistView != null) {
						trackInfoArtistView.setText(trackInfoArtist);
						trackInfoArtistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoArtistHeading != null) {
						trackInfoArtistHeading.setVisibility(View.GONE);
					}
					if (trackInfoArtistLine != null) {
						trackInfoArtistLine.setVisibility(View.GONE);
					}
					if (trackInfoArtistView != null) {
						trackInfoArtistView.setVisibility(View.GONE);
					}
				}

				View trackInfoAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
				View trackInfoAlbumLine = trackInfoView.findViewById(R.id.album_line);
				TextView trackInfoAlbumView = (TextView)trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (trackInfoAlbumHeading != null) {
						trackInfoAlbumHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoAlbumLine != null) {
						trackInfoAlbumLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoAlbumView != null) {
						trackInfoAlbumView.setText(trackInfoAlbum);
						trackInfoAlbumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoAlbumHeading != null) {
						trackInfoAlbumHeading.setVisibility(View.GONE);
					}
					if (trackInfoAlbumLine != null) {
						trackInfoAlbumLine.setVisibility(View.GONE);
					}
					if (trackInfoAlbumView != null) {
						trackInfoAlbumView.setVisibility(View.GONE);
					}
				}

				View trackInfoYearHeading = trackInfoView.findViewById(R.id.year_heading);
				View trackInfoYearLine = trackInfoView.findViewById(R.id.year_line);
				TextView trackInfoYearView = (TextView)trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (trackInfoYearHeading != null) {
						trackInfoYearHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoYearLine != null) {
						trackInfoYearLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoYearView != null) {
						trackInfoYearView.setText(trackInfoYear);
						trackInfoYearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoYearHeading != null) {
						trackInfoYearHeading.setVisibility(View.GONE);
					}
					if (trackInfoYearLine != null) {
						trackInfoYearLine.setVisibility(View.GONE);
					}
					if (trackInfoYearView != null) {
						trackInfoYearView.setVisibility(View.GONE);
					}
				}

				View trackInfoShoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View trackInfoShoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView trackInfoShoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (trackInfoShoutcastHeading != null) {
						trackInfoShoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoShoutcastLine != null) {
						trackInfoShoutcastLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoShoutcastView != null) {
						trackInfoShoutcastView.setText(trackInfoShoutcast);
						trackInfoShoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoShoutcastHeading != null) {
						trackInfoShoutcastHeading.setVisibility(View.GONE);
					}
					if (trackInfoShoutcastLine != null) {
						trackInfoShoutcastLine.setVisibility(View.GONE);
					}
					if (trackInfoShoutcastView != null) {
						trackInfoShoutcastView.setVisibility(View.GONE);
					}
				}

				View trackInfoDescriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View trackInfoDescriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView trackInfoDescriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (trackInfoDescriptionHeading != null) {
						trackInfoDescriptionHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoDescriptionLine != null) {
						trackInfoDescriptionLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoDescriptionView != null) {
						trackInfoDescriptionView.setText(trackInfoDescription);
						trackInfoDescriptionView.setVisibility(View.VISIBLE);

						// Only scroll if the description is visible!
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToRunnable2(this, scrollView));
						}
					}
				} else {
					if (trackInfoDescriptionHeading != null) {
						trackInfoDescriptionHeading.setVisibility(View.GONE);
					}
					if (trackInfoDescriptionLine != null) {
						trackInfoDescriptionLine.setVisibility(View.GONE);
					}
					if (trackInfoDescriptionView != null) {
						trackInfoDescriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Picks a loader by item kind. Live streams use RemoteTrackInfoTask with a
			// LoadErrorCallback; asset and other tracks use TrackInfoCallback4, with AssetLoadTask
			// for assets and StreamLoadTask otherwise. The task is kept in trackInfoTask so
			// onDestroy can cancel it.
			AudioItem item = pendingTrackItem;

			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// Track is a live stream
					pendingTrackItem = item;

					LoadErrorCallback callback = new LoadErrorCallback(this, item);

					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					pendingTrackItem = item;
					TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);

					if (item.isAsset()) {
						// Track is packaged with the app, so we load it from the assets
						AssetLoadTask loader = new AssetLoadTask(callback);
						trackInfoTask = loader;

						try {
							String uri = item.getUri();
							String baseFolder = playlist != null ? playlist.getFolder() : null;

							// Asset paths are relative to the playlist folder: folder audio and
							// URI a.mp3 open audio/a.mp3. A null or empty folder leaves the URI as
							// it is.
							if (baseFolder != null && !"".equals(baseFolder)) {
								uri = baseFolder + "/" + uri;
							}

							AssetFileDescriptor afd = getAssets().openFd(uri);
							loader.execute(afd);
						} catch (IOException ex) {
							// If the asset cannot be opened, the pending task and item are cleared
							// and TrackInfoRunnable is posted for the item.
							ex.printStackTrace();

							trackInfoTask = null;
							pendingTrackItem = null;

							if (handler != null) {
								handler.post(new TrackInfoRunnable(this, item));
							}
						}
					} else {
						// We get the track info by streaming it.
						StreamLoadTask loader = new StreamLoadTask(callback);
						trackInfoTask = loader;
						loader.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, for example after restoring without one,
				// TrackInfoErrorRunnable3 is posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable3(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);

		return result;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed. An EXPANDED status triggers a new expansion,
		// SAVED a load that accepts a file up to one day old, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();

			PlaylistStatus status = Radio86325_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(MAX_PLAYLIST_AGE);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Stored here and applied in onResume.
		savedListState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(savedListState);
			// Cleared after use so later resumes keep the scroll the user has since moved to.
			savedListState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the instance is being carried over a configuration change; onPause clears it.
		retainingConfig = true;

		final Object result = super.onRetainNonConfigurationInstance();

		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// The keys written here are the ones onCreate and onRestoreInstanceState read back, so
		// renaming one side breaks the restore.
		super.onSaveInstanceState(state);

		// Save list state
		ListView listView = getListView();
		savedListState = listView.onSaveInstanceState();
		state.putParcelable("listState", savedListState);

		// To restore track info if task has not completed
		if (pendingTrackItem != null) {
			// Written only when set. On restore a missing key yields null, meaning there is no
			// fetch to resume.
			state.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		// Properties we're showing
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is refreshed only while the dialog is open; otherwise the key is
		// absent and restores as 0.
		if (showingTrackInfo && trackInfoView != null) {
			View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScrollView != null) {
				trackInfoScrollY = trackInfoScrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);

		// Note refresh indicator
		state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Store the track title
		state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Binds the playback service and registers the three receivers, each only if not already
		// done, then syncs the UI. onStop undoes each of these steps.
		ActivityTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarTheme);

		// The play mode might have changed while the app wasn't running.
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Launch the service and bind it.
		if (!serviceBound && !serviceBinding) {
			// Set before bindService, so another onStart or playTrackAt before the connection
			// arrives does not bind again.
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev331365.app438468.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
			bindService(intent, connectionB, BIND_AUTO_CREATE);
		}

		// Register the broadcast receiver
		if (audioServiceReceiver == null) {
			// Actions handled by Radio86325$AudioServiceReceiver.
			IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio86325$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio86325$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		// Register the broadcast receiver
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
			filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
			filter.addAction(BROADCAST_PLAYLIST_SAVED);
			filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
			filter.addAction(BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Radio86325$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Update UI
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		// Saves an expandable playlist unless the manager is already saving or expanding. It then
		// cancels the load task, unbinds, unregisters the receivers and drops views that are
		// looked up again later.
		super.onStop();

		if (playlistExpandable) {
			if (!Radio86325_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}

		// Stop connection to services
		if (serviceBound || serviceBinding) {
			// Unbinds if bound or binding, and clears both flags so onStart binds again.
			unbindService(connectionB);
			serviceBound = false;
			serviceBinding = false;
		}

		// Stop any receivers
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

		// Nulled so that setTrackTitle and resetSeekBar look them up afresh.
		trackTitleView = null;
		seekBar = null;

		// Also resets refreshInProgress, so onCreateOptionsMenu does not bring back a spinner
		// after a stop.
		hideRefreshSpinner();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService localService = audioService;
	}

	/**
	 * True only when the service is bound and its playlist has the same source as the activity's.
	 * The receivers and controls use it to ignore other playlists.
	 */
	final boolean isPlaybackActive() {
		return (audioService != null) && playlist != null && playlist.hasSameSource(audioService.getPlaylist());
	}

	private boolean isPhoneAvailable() {
		// With no manager the phone is assumed available.
		TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Checks for the file at the path the cache service gives for the URI. Returns false without
	 * the service or with a null or empty URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Always OFF, so each playlist taken in by the playlist receiver gets repeat OFF regardless of
	 * the stored REPEAT_MODE.
	 */
	RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Takes the mode from the activity playlist, else from the service, else from the
	 * PLAYLIST_MODE preference with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

		if (playlistMode == null) {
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

	// Create a share intent
	private Intent createShareIntent() {
		// The text is chosen in order. First the service's now-playing text wrapped in
		// listening_to, unless it is the no_track string, plus the URI when the current item shows
		// it. Failing that, the label of the playlist's current item. Failing that, listening_to
		// with the action bar title.
		String notificationTrack = "";

		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();

			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				notificationTrack = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShowUri()) {
				if (notificationTrack.length() > 0) {
					notificationTrack = notificationTrack + " ";
				}

				notificationTrack = notificationTrack + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
			notificationTrack = buildTrackLabel(playlist.getCurrentItem());
		}

		// Build default
		if (notificationTrack.length() == 0) {
			notificationTrack = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, notificationTrack);

		return shareIntent;
	}

	/**
	 * Asks the manager to expand the resource arrays into PLAYLIST_FILENAME and to save
	 * afterwards. The receiver hides the spinner shown here on EXPANDED or ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		// Fire up our background expander.
		Intent intent = new Intent(ACTION_EXPAND, null, getApplicationContext(), Radio86325_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist wildcardPlaylist = builder.setName(CACHE_DIRECTORY + "/" + PLAYLIST_NAME).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

		if (wildcardPlaylist != null) {
			// A playlist built without tracks is put in the manager's current slot before the
			// request is sent; the receiver later reads its result from that same slot.
			Radio86325_PlaylistManager.setCurrentPlaylist(wildcardPlaylist);

			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86325_track_files);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86325_track_titles);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86325_track_descriptions);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86325_track_types);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			// Show refresh progress
			showRefreshSpinner();
		} else {
			// If the builder returns null, the user is told and the adapter is rebound to the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	private void startPlaylistLoad(long maxAge) {
		// Asks the manager to load PLAYLIST_FILENAME with maxAge in milliseconds. The receiver
		// handles the reply as LOADED, or as NOT_LOADED, which starts an expansion.
		Intent intent = new Intent(ACTION_LOAD, null, this, Radio86325_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	final void hideRefreshSpinner() {
		// Removes the spinner view from the refresh item when the menu exists, and clears the
		// pending-spinner flag either way.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		refreshInProgress = false;
	}

	final void refreshPlaybackUi() {
		// Acts only when the service plays this playlist. It sets the title if the view is not
		// cached, shows the elapsed time, schedules the progress runnable while playing and sets
		// play or pause.
		if (audioService != null && isPlaybackActive()) {
			if (audioService.hasTrack()) {
				// A cached title view means the title is already current; playTrackAt clears the
				// field to force this update.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();

				// -1 from getPosition means no position, and 0:00 is shown.
				if (position != -1) {
					setElapsedText(TimeFormatter.format(position));
				} else {
					setElapsedText("0:00");
				}

				// If we are playing, start the progress timer
				if (audioService.isPlaying() && currentTimeView != null) {
					// currentTimeView has just been found by setElapsedText; if the layout has
					// none, no update is scheduled.
					currentTimeView.postDelayed(progressRunnable, 1000L);
				}
			} else {
				setElapsedText("0:00");
			}

			updatePlayPauseVisibility(audioService.isPlaying());
		}
	}

	private void savePlaybackState() {
		// Stores the first visible row and its pixel offset (0 with no children), plus the
		// playlist's player state and current track, in the activity's own preferences.
		// updateListAdapter reads listIndex and listTop back.
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}

				// commit writes synchronously, so the values are stored before the caller goes on.
				editor.commit();
			}
		}
	}

	final void savePlaylist() {
		// The SAVE request carries only the file name, so the playlist is put in the manager's
		// current slot before the service is started.
		Intent intent = new Intent(ACTION_SAVE, null, this, Radio86325_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

		Radio86325_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	// Carry the service's current track over to the new playlist and hand it to the service
	void syncServicePlaylist(Playlist newPlaylist) {
		// A service list that differs from the activity's playlist and comes from another source
		// is left alone. Otherwise the current track is carried over: the service list's index is
		// kept if it still points at the service's current item; if not, the item is searched in
		// the new list, first as an item and then by URI. For example, an item found at 5 makes 5
		// current. The service state is then copied and the new list handed to the service and
		// reset.
		if (audioService != null && newPlaylist != null) {
			Playlist currentList = audioService.getPlaylist();

			if (currentList != null) {

				if (!currentList.sameAs(playlist)) {
					if (!currentList.hasSameSource(newPlaylist)) {
						return;
					}

					int trackIndex = currentList.getCurrentTrackIndex();

					// An index of -1, or one whose item no longer matches the service's current
					// item, triggers the search. Without a current item the index stays -1, and no
					// track is set.
					if (trackIndex == -1 || !AudioItem.isSame(currentList.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null) {
							trackIndex = newPlaylist.indexOfItem(currentItem);

							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentTrack(trackIndex);
					}
				}

				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	void playTrackAt(int position) {
		// Sets the playlist's current track. Then, when the adapter has an item at that position
		// and the service is bound, it points the service at the playlist and sends play with
		// TRACK_INDEX. position is used for both the playlist and the adapter, so callers pass it
		// with listOffset already added.
		if (playlist != null) {
			// Make sure playlist is set to new track - takes into account shuffle
			playlist.setCurrentTrack(position);
		}

		if ((AudioItem)getListAdapter().getItem(position) != null && audioService != null) {
			// Set the playlist
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoPlay(false);

			// Send play message to playback service.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", position);
			startService(intent);

			// Reset title view
			trackTitleView = null;

			// With no binding yet, the same play intent is used to bind; when already bound, the
			// UI is refreshed now.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, connectionB, BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	void setElapsedText(String text) {
		// Looks the time view up lazily and does nothing if the layout has none.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	void startProgress() {
		// Stops the blinking and shows the time. It needs currentTimeView to have been found by
		// setElapsedText first.
		if (progressController != null && currentTimeView != null) {
			progressController.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void stopProgress() {
		// Called for Paused: the ticker's blinking starts.
		if (progressController != null) {
			progressController.startBlinking();
		}
	}

	void resetSeekBar() {
		// Looks the seek bar up again after onStop cleared it, then sets it to 0 and the time to
		// 0:00.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setElapsedText("0:00");
	}

	/**
	 * Maps RingtoneManager types to display names for the toasts. Any other type throws
	 * IllegalArgumentException.
	 */
	private String getTypeName(int type) {
		String result;

		switch (type) {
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
	 * After its checks, hands the item, the playlist folder and the type to SetRingtoneService.
	 * The checks are: external storage mounted, a playlist with an item at a valid position, not a
	 * live stream, and a phone for TYPE_RINGTONE. Each failed check shows its own toast.
	 */
	private void setAsRingtone(int position, int type) {
		// Test whether external storage is available.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// Streaming tracks cannot be set as ringtones
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (isPhoneAvailable() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					} else {
						// Inform the user that we are unable to set a ringtone
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// Inform the user that we are unable to set a ringtone
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which can be the
	 * same object. It stores the mode as PLAYLIST_MODE for getPlaylistMode and toasts only
	 * non-empty text.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toast) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Sets the mode on the service and the activity playlist, and stores it as REPEAT_MODE, which
	 * the repeat indicator reads to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	void setTrackTitle(String text) {
		// statusText is updated even when no title view is found, so the text is still saved with
		// the instance state.
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	private void showRefreshSpinner() {
		// Without the menu item yet, only refreshInProgress is set, and onCreateOptionsMenu calls
		// back here once the item exists.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	private void showToast(String text) {
		// Null or empty text is ignored.
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	void updatePlayPauseVisibility(boolean showPause) {
		// When both buttons exist, exactly one of them is visible. Pause is shown only when asked
		// for and playback is on this playlist; play is shown otherwise.
		boolean show = (showPause && isPlaybackActive());

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	void updateListAdapter(ListView listView) {
		// Creates the adapter on the first call and otherwise swaps in the current playlist. It
		// then restores the scroll saved by savePlaybackState, row 0 at offset 0 by default.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio86325));
			} else {
				// Tell the list adapter to reset
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);

				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Check if we are supposed to start playback
			if (pendingSync && playlist != null && audioService != null) {
				boolean contains = playlist.hasSameSource(audioService.getPlaylist());

				if (audioService.isStopped() || (audioService.isPaused() && !contains)) {
					// Only choose first item!
					playTrackAt(0);
				}

				pendingSync = false;
			}
		}
	}
}
