/*
 * Shows a list of radio tracks and drives playback of them through AudioService, using start
 * intents for commands and a bound connection for direct calls. The playlist is either built
 * straight from resource arrays or, when those arrays need expanding, loaded or expanded by
 * Radio86323_PlaylistManager, which reports back through broadcasts handled by
 * PlaylistManagerReceiver. On those broadcasts, applyPlaylist reconciles the new playlist with the
 * one the service already holds. The playlist and audioService fields are shared by the click
 * handlers, receivers and dialogs, and most handlers act only when isPlaybackActive shows the
 * service is playing this same playlist. The service is bound and the receivers are registered in
 * onStart and released in onStop, while list position, shuffle and repeat modes persist in
 * SharedPreferences between instances.
 */
package com.mivorio.dev331365.app438468;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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

public class Radio86323 extends SherlockListActivity
implements View.OnClickListener {
    private static boolean defaultEnabled = true;
    
    /**
     * Turns a playback position reported by the service into display text for the time label; all
     * formatting is delegated to TimeFormatter.
     */
    static String formatTime(int length)
    {
    	return TimeFormatter.format(length);
    }
    


    /**
     * Builds the share text for one track. The title comes first, followed by the non-empty
     * artist, album and year in parentheses, and the URI when the item shows it. A track with no
     * title falls back to its URI alone. The result is always wrapped in R.string.listening_to, so
     * a null track still yields that template filled with an empty string.
     */
    private String getNowPlayingText(AudioItem track)
    {
    	String s;
    	
		if(track != null) {
			
			s = track.getTitle();

			if(s != null && s.length() > 0) {
				String artist = track.getArtist();
				boolean hasArtist = (artist != null && artist.length() > 0);
				String album = track.getAlbum();
				boolean hasAlbum = (album != null && album.length() > 0);
				String year = track.getYear();
				boolean hasYear = (year != null && year.length() > 0);			
				
				// The parenthesised group is added only if at least one part is present, and
				// commas go only between parts that exist; for example, title "Song" with no
				// artist, album "A" and year "1999" gives "Song (A, 1999)".
				if(hasArtist || hasAlbum || hasYear) {
					s = s + " (";
					if(hasArtist) {
						s = s + artist;
						if(hasAlbum) {
							s = s + ", " + album;
						}
						if(hasYear) {
							s = s + ", " + year;
						}
					}
					else if(hasAlbum) {
						s = s + album;
						if(hasYear) {
							s = s + ", " + year;
						}
					}
					else {
						if(hasYear) {
							s = s + year;
						}
					}
					s = s + ")";
				}
				// The URI is appended after a space, so "Song (A)" with a shown URI becomes "Song
				// (A) " followed by the URI.
				if(track.showsUri()) {
					if(s.length() > 0) {
						s = s + " ";
					}
					s = s + track.getUri();
				}

			}
			else {				
				// Without a title the URI stands alone, and an item with neither title nor URI
				// contributes an empty string.
				String url = track.getUri();
				
				boolean hasUrl = (url != null && url.length() > 0);
				if(hasUrl) {
					s = track.getUri();
				}
				else {
					s = "";
				}
			}
		}
		else {
			s = "";
		}
		return getString(R.string.listening_to, s);
    }
    
    /**
     * Checks the conditions in turn: external storage mounted, a playlist present, a valid index,
     * not a live stream, and, for the ringtone type only, a device with telephony. If all pass, it
     * hands the item, its folder and the sound type to SetRingtoneService. The type must be one of
     * the three RingtoneManager constants, because getRingtoneLabel throws
     * IllegalArgumentException for any other value on the stream and no-storage paths.
     */
    private void setAsRingtone(int position, int type)
    {
    	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	if(playlist != null) {
        		AudioItem track = null;
        		if(playlist.isValidIndex(position)) {				
        			track =  playlist.getItem(position);
        		}

        		if(track != null) {
        			
        			if(track.getType().isStream()) {
        				Toast.makeText(Radio86323.this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
        			}
        			else { 
        				if(!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            				Toast.makeText(Radio86323.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();        					
        				}
        				else {
        					Intent i = new Intent(Radio86323.this, SetRingtoneService.class);
        					// The folder travels with the item, which lets the service resolve the
        					// item's URI against the playlist's folder, as onPrepareDialog does
        					// for assets.
        					i.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", track);
        					i.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        					i.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE", type);
        					startService(i);
        				}
        			}
        		}
        		else {
    				Toast.makeText(Radio86323.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        		}
        	}
        	else {
				Toast.makeText(Radio86323.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
    	}
    	else {
			Toast.makeText(Radio86323.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
    		
    	}
    }

    /**
     * Vertical scroll offset of the track info dialog; it is captured in onSaveInstanceState only
     * while that dialog is showing and read back in onCreate.
     */
    int trackInfoScrollY;
    
    /**
     * Field values shown by the track info dialog (id 2). A null or empty value hides that row's
     * heading, divider line and text in onPrepareDialog, and all six survive recreation through
     * the instance state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAge as the
     * largest acceptable age in milliseconds. The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the second triggers expandPlaylist. Callers pass 24*60*60*1000 =
     * 86,400,000 ms (one day), or 0 from onCreate while track info is involved.
     */
    private void requestPlaylistLoad(long maxAge)
    {
    	Intent i = new Intent("com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.action.LOAD", null, Radio86323.this, Radio86323_PlaylistManager.class);
    	i.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86323_playlist.json");
    	i.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(i);
    }

    /**
     * Item whose track info is being fetched. It is set when the context menu picks "track info",
     * cleared when either track info dialog is closed or the fetch fails, and saved in the bundle
     * so a fetch in progress is noticed after recreation.
     */
    AudioItem gettingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    
    private View trackInfoView;

    /**
     * Shared by all instances of the activity, since it is static; it supplies the home button
     * drawable in onCreate.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 marks the theme as not yet resolved; onCreate fills it once from ActionBarHelper, and it
     * is then reused for the action bar and share fallback title.
     */
    int themeId = -1;
    
    /**
     * True when the track resource arrays describe a playlist that must be expanded. It decides
     * whether onCreate loads rather than builds the playlist, whether onStop saves it, and whether
     * onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    
    /**
     * Installs the adapter the first time and afterwards only swaps its playlist, so the list
     * keeps its adapter across loads and expansions. It then scrolls back to the position stored
     * by saveListState. When needsSync is set, it starts track 0 if the service is idle or is
     * stopped on a different playlist. needsSync is cleared only when both playlist and service
     * exist, so a call made before the service connects leaves the request pending for a later
     * call.
     */
    void updateListView(ListView lv)
    {
    	if(lv != null) {
    		// Set the list adapter
        	if(getListAdapter() == null) {
        		setListAdapter(new PlaylistAdapter(Radio86323.this, playlist, R.layout.audio_list_row_radio86323));
            }
        	else {
        		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        		if(adapter != null) {
        			adapter.setPlaylist(playlist);
        		}
        	}
        	
        	// Time to restore the old position
        	SharedPreferences settings = getPreferences(MODE_PRIVATE);
        	if(settings != null) {
        		int savedIndex = settings.getInt("listIndex", 0);
        		int savedTop = settings.getInt("listTop", 0);
        		getListView().setSelectionFromTop(savedIndex, savedTop);            		            		
            }

	    	if(needsSync) {
		    	if(playlist != null && audioService != null) {
		    		boolean isPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		    		boolean isIdle = audioService.isIdle();
		    		// A stop counts here only when the service is on another playlist; stopped on
		    		// this one leaves the user's state alone.
		    		boolean isStopped = (audioService.isStopped() && !isPlaylist);

		    		if(isIdle || isStopped) {
		    			playTrack(0);
		    		}
		    		needsSync = false;
		    	}
	    	}
    	}

    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be a
     * separate object. It then stores the mode name so getPlaylistMode returns it in later
     * instances. Menu callers pass a null message, so no toast is shown for them, while the
     * on-screen shuffle box passes a confirmation text.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
		// Tell the playlist
		if(playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		// Tell the service
		Playlist servicePlaylist = null;
		if(audioService != null) {
			servicePlaylist = audioService.getPlaylist(); 
		}
		if(servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		// Save the mode for reference when the activity is restored
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if(message != null && message.length() > 0) {
			showMessage(message);
		}
    }
    
    /**
     * Same pattern as setPlaylistMode but for repeat: the service, then the playlist, then the
     * REPEAT_MODE key that the repeat box reads to pick the next mode in its cycle.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
		// Tell the service
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if(playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Save the mode for reference when the activity is restored
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if(message != null && message.length() > 0) {
			showMessage(message);
		}
    }

    /**
     * A single Toast is reused, so rapid toggles replace the visible text instead of queuing one
     * toast per tap.
     */
    private Toast toast = null;
    
    private void showMessage(String message)
    {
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
     * Together with bindRequested, this keeps bindService to at most one call per start. onStop
     * unbinds when either flag is set, so a bind that was requested but has not yet connected is
     * still released.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    
    AudioService audioService;
    private PlayerType playerType = PlayerType.STREAM;
    
	/**
	 * Marks the position as current and reads the item from the list adapter, which must already
	 * be installed by updateListView. If the item and service exist, it hands the whole playlist
	 * to the service with auto-resume off and sends the play action with TRACK_INDEX. Clearing
	 * trackTitleView matters because updateNowPlaying writes the title only while that view
	 * reference is null. If the service is not yet bound, it binds with the same intent; otherwise
	 * it refreshes the display at once.
	 */
	void playTrack(int position)
	{
		if(playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem track = null;
        track = (AudioItem)getListAdapter().getItem(position);
        if(track != null && audioService != null) {
    		audioService.setPlaylist(playlist);
    		audioService.notifyPlaylistChanged();
    		audioService.setAutoResume(false);
 
	        Intent i = new Intent(audioService.getPlayAction(), null, Radio86323.this, audioService.getClass());
	        i.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", position);
    		startService(i);

    		trackTitleView = null;

    		if(!serviceBound) {
    			bindRequested = true;
	    		bindService(i, playbackConnection, Context.BIND_AUTO_CREATE);
	    	}
    		else {
    			updateNowPlaying();
    		}
		}
	}
	
    /**
     * Stores an empty playlist shell with the same name and modes as the manager's current
     * playlist. It then sends EXPAND with the resource array ids, the JSON file name and a
     * save-after flag, and shows the refresh spinner. PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * status later hides the spinner. If the builder returns null, the user gets a toast and the
     * list is redrawn from the existing playlist.
     */
    final void expandPlaylist()
    {    	
    	Intent i = new Intent("com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio86323_PlaylistManager.class);

		Playlist p = new PlaylistBuilder(Radio86323.this)
		.setName("Radio86323/radio_playlist_438468_331365_86323")
		.setExpandMode(ExpandMode.AUTOMATIC)									
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();
		
    	if(p != null) {
			Radio86323_PlaylistManager.setCurrentPlaylist(p);
			i.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86323_track_files);
			i.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86323_track_titles);
			i.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86323_track_descriptions);
			i.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86323_track_types);
			i.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86323_playlist.json");
	    	i.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			
			showRefreshProgress();
    	}
    	else {
			Toast.makeText(Radio86323.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
    }

    /**
     * Resolves the shuffle mode in priority order: the saved preference, then the activity's
     * playlist, then the service, then SEQUENTIAL. A stored name that is not a PlaylistMode
     * constant makes valueOf throw IllegalArgumentException.
     */
    final PlaylistMode getPlaylistMode()
    {
    	String savedMode = getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
    	PlaylistMode shuffleMode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;
    	if(shuffleMode == null) {
    		if(playlist != null) {
    			shuffleMode = playlist.getPlaylistMode();
    		}
    		else if(audioService != null) {
    			shuffleMode = audioService.getPlaylistMode();
    		}
    		else {
    			shuffleMode = PlaylistMode.SEQUENTIAL;
    		}
    	}
    	return shuffleMode;
    }

    /**
     * Stores the first visible row together with its top child's pixel offset so
     * setSelectionFromTop can restore the exact scroll. For example, row 5 scrolled up by 12 px is
     * saved as index 5 and top -12, and an empty list saves top 0. The player state and current
     * index are added only when a playlist exists.
     */
    private void saveListState()
    {
    	 /* [list] Save position */
    	int index = getListView().getFirstVisiblePosition(); 
    	View v = getListView().getChildAt(0);
 	    int top = (v == null) ? 0 : v.getTop();
 	    SharedPreferences settings = getPreferences(MODE_PRIVATE);
 	    if(settings != null) {
	    	SharedPreferences.Editor editor = settings.edit();
	    	if(editor != null) {
		 	    editor.putInt("listIndex", index);
		 	    editor.putInt("listTop", top);  
		 	    if(playlist != null) {
			 	    editor.putString("playerState", playlist.getPlayerState().name());
			 	    editor.putInt("currentTrack", playlist.getCurrentIndex());
		 	    }
		 	    editor.commit();
	    	}
 	    }    	
    }

    /**
     * True only when the bound service is playing the same playlist as this screen. Broadcasts,
     * button state and now-playing updates are all gated on this, so a service busy with another
     * playlist does not disturb this list.
     */
    final boolean isPlaybackActive()
    {
    	boolean isPlaylist = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())); 
    	return isPlaylist;
    }
    
    /**
     * Each activity instance owns its connection objects and passes itself in, so callbacks reach
     * this instance; the same object must be given to bindService and unbindService.
     */
    private ServiceConnection playbackConnection = new Radio86323PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio86323CacheServiceConnection(this);

    /**
     * Feature switches for the context menu and options menu. With these values, rows offer only
     * track info and share, and the options menu drops the share action.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    
    /**
     * Treats a missing TelephonyManager as having telephony. Only an explicit PHONE_TYPE_NONE, as
     * on Wi-Fi-only devices, returns false, which blocks the ringtone option.
     */
    private boolean hasTelephony()
    {
    	TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	if(tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    
    /**
     * Chooses the share text in order: the service's now-playing text, unless it is empty or the
     * "no track" placeholder, with the current item's URI appended when shown; otherwise the
     * playlist's current item; otherwise "listening to" plus the app's action bar title. The
     * result is a plain-text ACTION_SEND intent.
     */
    private Intent buildShareIntent()
    {
		Intent i = null;
		String status = "";
		
		if(audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				status = getString(R.string.listening_to, title);
			}
			AudioItem theTrack = audioService.getCurrentItem(); 
			if(theTrack != null) {
				if(theTrack.showsUri()) {
					if(status.length() > 0) {
						status = status + " ";
					}
					status = status + theTrack.getUri();
				}
			}
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1) {
			status = getNowPlayingText(playlist.getCurrentItem());
		}
		
		if(status.length() == 0) {				
			status = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
		}

		i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, status);
		
		return i;
    }
    
    /**
     * refreshMenuItem is null until onCreateOptionsMenu keeps the refresh item, and again whenever
     * that item is removed. startProgressWhenReady remembers a spinner request made before the
     * menu existed, so onCreateOptionsMenu can start it later.
     */
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;
    private boolean startProgressWhenReady;
    
    /**
     * Shows the spinner now if the refresh item exists, or defers it until the options menu is
     * created.
     */
    private void showRefreshProgress()
    {
        if(refreshMenuItem != null) {
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	startProgressWhenReady = false;
        }
        else {
        	startProgressWhenReady = true;
        }
    }
    
    /**
     * The pending flag is cleared even without a menu item, so a menu created later does not start
     * a spinner for work that has already finished.
     */
    final void hideRefreshProgress()
    {
        if(refreshMenuItem != null) {
        	refreshMenuItem.setActionView(null);
        }
    	startProgressWhenReady = false;
    }

    /**
     * Does nothing unless the service is playing this playlist. The title is written only while
     * trackTitleView is null, which happens right after playTrack or onStop. A position of -1
     * means none is known and shows "0:00". While playing, it queues progressRunnable on the time
     * label one second later.
     */
    final void updateNowPlaying()
    {
        if(audioService != null) {
        	if(isPlaybackActive()) {
		        if(audioService.hasTrack()) {
		        	if(trackTitleView == null) {
		        		setTrackTitle(audioService.getNowPlayingText());
		        	}
		
		        	int duration = audioService.getPosition();
		        	if(duration != -1) {
		        		setTimeText(formatTime(duration));
		        	}
		        	else {
		        		setTimeText("0:00");
		        	}
		        	if(audioService.isPlaying()) {
		        		if(timeCurrent != null) {
		        			timeCurrent.postDelayed(progressRunnable, 1000);
		        		}
		        	}
		        }
		        else {
		        	setTimeText("0:00");        	
		        }
		
		        this.updatePlayPauseButtons(audioService.isPlaying());
        	}
        }
    }

    /**
     * Puts the playlist in the manager's static slot before sending SAVE, so it is already in
     * place when the intent is handled.
     */
    final void savePlaylist()
    {
        Intent i = new Intent("com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.action.SAVE", null, Radio86323.this, Radio86323_PlaylistManager.class);
        i.putExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.FILENAME", "Radio86323_playlist.json");
		Radio86323_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(i);
    }

    /**
     * startTicker stops this ticker's blinking and makes the time label visible, while stopTicker
     * starts the blinking; the Paused state uses stopTicker.
     */
    ProgressTicker progressTicker = new ProgressTicker(new Radio86323BlinkRunnable(this));

	Runnable progressRunnable = new Radio86323ProgressRunnable(this);
	
	SeekBar seekBar;
	
	/**
	 * Static helper taking the activity explicitly; it looks the seek bar up again if onStop
	 * dropped the reference, then zeroes both the bar and the time label.
	 */
	static void resetSeekBar(Radio86323 activity)
	{
    	if(activity.seekBar == null) {
    		activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
    	}
    	if(activity.seekBar != null) {
    		activity.seekBar.setProgress(0);
    	}
		activity.setTimeText("0:00");
	}
	
	/**
	 * Null until built in onCreate or delivered by a PLAYLIST_LOADED or PLAYLIST_EXPANDED
	 * broadcast; most handlers check it before use.
	 */
	Playlist playlist;
    boolean dismissed = false;
    PendingTask pendingTask;
	
	static void startTicker(Radio86323 activity)
	{
		if(activity.progressTicker != null && activity.timeCurrent != null) {
			activity.progressTicker.stopBlinking();
			activity.timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	static void stopTicker(Radio86323 activity)
	{
		if(activity.progressTicker != null) {
			activity.progressTicker.startBlinking();
		}
	}

    /**
     * Looked up lazily through setTimeText; its view handler also schedules progressRunnable in
     * updateNowPlaying.
     */
    TextView timeCurrent;
    
    void setTimeText(String timeText)
    {
    	if(timeCurrent == null) {
			// Re-obtain the view reference if it has not been looked up yet or was released
			timeCurrent = (TextView)this.findViewById(R.id.time_current);
		}
		if(timeCurrent != null) {
			timeCurrent.setText(timeText);
		}
    }

    private TextView trackTitleView;

	/**
	 * statusText is updated even when the view cannot be found. The title therefore survives in
	 * the instance state bundle and can be compared with the "no track" text by the Stopped and
	 * NOW_PLAYING_TEXT_CHANGED handlers.
	 */
	private void setTrackTitle(String title)
	{
		statusText = title;
		if(trackTitleView == null) {
			trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and the cache path reported
	 * for that URI exists on disk.
	 */
	boolean isDownloaded(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}
	
	/**
	 * Registered in onStart for both ringtone service results; neither result changes the screen.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio86323 radio;
		public SetRingtoneReceiver(Radio86323 radio) {
			this.radio = radio;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Both results are accepted without further handling
			if("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR".equals(action)) {
			}
		}		
	}

    private SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Receives results from the playlist manager service. Loaded and expanded playlists replace
	 * the activity's playlist and are reconciled with the service. A failed load falls back to
	 * expansion, and an expansion error hides the refresh spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio86323 radio;
		public PlaylistManagerReceiver(Radio86323 radio) {
			this.radio = radio;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if("com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// resetRequired ends up false when there is no service, or when the service holds
				// a different playlist. For example, with the service on another playlist, the
				// loaded one is shown in the list but the service keeps playing its own.
				boolean resetRequired = true;
				
				// The service only takes the loaded playlist if it has none or already uses this one
				if(radio.audioService == null || radio.audioService.getPlaylist() != null
						&& !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
					resetRequired = false;
				}
				
				// Loaded playlists always start with repeat off, while shuffle keeps the user's
				// saved choice.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist loaded = Radio86323_PlaylistManager.getCurrentPlaylist();
				if(loaded != null) {
					radio.playlist = loaded;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					// Reconciliation must come before the list redraw, because applyPlaylist may
					// move the current index to the item the service is already playing.
					Radio86323.applyPlaylist(radio, radio.playlist);
	            	radio.updateListView(radio.getListView());

	            	// The freshly loaded playlist is written back through the manager.
	            	radio.savePlaylist();

	            	if(resetRequired) {
	            		// Safe only because resetRequired is true only when audioService is
	            		// non-null, as checked above.
	            		radio.audioService.setPlaylist(radio.playlist);
	            		radio.audioService.notifyPlaylistChanged();
	            	}

	            	radio.updateNowPlaying();
	            	// A paused service starts the time label blinking again after the reload.
	            	if(radio.audioService != null && radio.isPlaybackActive()) {				
	            		if(radio.audioService.getPlaybackState() == PlaybackState.Paused) {
	    	            	Radio86323.stopTicker(radio);
	            		}
	            	}
				}
			}
			else if("com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved playlist, so it is rebuilt from the resource arrays.
				radio.expandPlaylist();
			}
			else if("com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean resetRequired = true;
				
				if(radio.audioService == null || radio.audioService.getPlaylist() != null
						&& !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
					resetRequired = false;
				}
	        	
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist expanded = Radio86323_PlaylistManager.getCurrentPlaylist();
				if(expanded != null) {
					radio.playlist = expanded;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					Radio86323.applyPlaylist(radio, radio.playlist);
	            	radio.updateListView(radio.getListView());

	            	if(resetRequired) {
	            		radio.audioService.setPlaylist(radio.playlist);
	            		radio.audioService.notifyPlaylistChanged();
	            	}
				}
	        	
	        	// The spinner is hidden even if the manager held no playlist, so it cannot stay on
	        	// after an empty expansion.
	        	radio.hideRefreshProgress();
			}
			else if("com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if("com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.broadcast.ERROR".equals(action)) {
				String sStatus = intent.getStringExtra("com.mivorio.dev331365.app438468.PlaylistManager.extra.STATUS");
				if(sStatus != null) {
					// valueOf throws IllegalArgumentException for a status name that is not a
					// PlaylistStatus constant; only ERROR_EXPANDING changes the screen.
					PlaylistStatus status = PlaylistStatus.valueOf(sStatus);
					switch(status) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
    }

    private PlaylistManagerReceiver playlistManagerReceiver;

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio86323 radio;
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling here
		}
	}
	
	/**
	 * Applies audio service broadcasts to the controls, ignoring all of them unless the service is
	 * playing this playlist. Every STATE_CHANGED, whatever the state, ends by notifying the
	 * adapter so row indicators redraw.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio86323 radio;
		public AudioServiceReceiver(Radio86323 radio) {
			this.radio = radio;
		}
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if(radio.isPlaybackActive()) {				
				if("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED".equals(action)) {
					String sState = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.STATE");
					intent.getIntExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 0);

					// valueOf requires the STATE extra to name a PlaybackState constant.
					PlaybackState state = PlaybackState.valueOf(sState);
					switch(state) {
					// A new track is being prepared, so the title is taken from the service, the
					// pause button is shown, and the seek bar and time are reset to zero.
					case Preparing:
						if(radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
		    			Radio86323.startTicker(radio);
       		    		if(radio.seekBar != null) {
       		    			radio.seekBar.setProgress(0);	        		    			
	        		   	}
       		    		radio.setTimeText("0:00");
	        		    break;
					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
		    			Radio86323.startTicker(radio);
						break;
					case Paused:
						radio.updatePlayPauseButtons(false);
						Radio86323.stopTicker(radio);
						break;
					// Stopping resets the progress and blanks the title unless it already shows
					// the "no track" text, so that placeholder is left in place.
					case Stopped:
	    					Radio86323.resetSeekBar(radio);
	        		    	radio.updatePlayPauseButtons(false);
	    	    			Radio86323.startTicker(radio);
	        		    	if(radio.statusText != null) {
	        		    		if(!radio.statusText.equals(radio.getString(R.string.no_track))) {
	        		    			radio.setTrackTitle("");
	        		    		}
	        		    	}
						break;
					default:
						break;
					}
					
					BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED".equals(action)) {
					if(radio.seekBar != null) {						
						int position = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);					
			   			radio.seekBar.setProgress(position);
		    			radio.setTimeText(formatTime(position));
					}
					else {
						int position = intent.getIntExtra("com.mivorio.dev331365.app438468.extra.SEEK_POSITION", 0);
		    			radio.setTimeText(formatTime(position));
					}
				}
				else if("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.NOW_PLAYING_TEXT");
					// An empty text becomes the "no track" placeholder. A non-empty text is shown
					// unless the service is stopped and the current title is something other than
					// that placeholder, in which case the title is blanked to match the Stopped
					// handler.
					if(text == null || text.length() == 0) {
						text = radio.getString(R.string.no_track);
					}
					else {
						if(radio.audioService == null || radio.audioService.getPlaybackState() != PlaybackState.Stopped
								|| radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track))) {	
						}
						else {
							text = "";
						}
					}
					radio.setTrackTitle(text);
				}
				else if("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED".equals(action)) {
				}
				else if("com.mivorio.dev331365.app438468.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE");
					if(message != null) {
						radio.setTrackTitle(message);
					}
				}
			}
		}	    	
    }

    private AudioServiceReceiver audioServiceReceiver;
    boolean started;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    boolean needsSync;

    /**
     * Exactly one of play and pause is visible: pause only when isPlaying is true and this
     * playlist is the one playing. A true isPlaying with another playlist active therefore still
     * shows play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {

    	boolean canShowPause = (isPlaying && isPlaybackActive());

    	if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if(playButton != null) {
			if(canShowPause) {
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
    		if(canShowPause) {
    			pauseButton.setVisibility(View.VISIBLE);
    		}
    		else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    }

    @Override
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
     * Play hands this playlist to the service and starts at its current index, or at 0 without a
     * playlist. Pause and stop forward the action to the service. Previous and next go through the
     * service when this playlist is playing, and otherwise only move the playlist's index and
     * redraw the rows. The shuffle box flips between SEQUENTIAL and SHUFFLE, and the repeat box
     * cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, starting from the saved REPEAT_MODE.
     */
    @Override
    public void onClick(View v)
    {
    	if(v != null) {
    		int id = v.getId();
    		if(id == R.id.play) {
    			if(audioService != null) {
    				audioService.setPlaylist(playlist);
    				audioService.notifyPlaylistChanged();

    				Intent i = new Intent(audioService.getPlayAction(), null, Radio86323.this, audioService.getClass());
    				i.putExtra("com.mivorio.dev331365.app438468.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
    				i.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
    				startService(i);
    			}
    		}
    		else if(id == R.id.pause) {
    			if(audioService != null) {
    				startService(new Intent(audioService.getPauseAction(), null, Radio86323.this, audioService.getClass()));
    			}
    		}
    		else if(id == R.id.stop) {
    			if(audioService != null) {
    				startService(new Intent(audioService.getStopAction(), null, Radio86323.this, audioService.getClass()));
    			}
    		}
    		else if(id == R.id.prev) {
    			if(isPlaybackActive()) {
    				startService(new Intent(audioService.getPreviousAction(), null, Radio86323.this, audioService.getClass()));
    			}
    			else if(playlist != null) {
    				playlist.previous();
    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
    				if(adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    			}
    			else {
    				Toast.makeText(Radio86323.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		}
    		else if(id == R.id.next) {
    			if(isPlaybackActive()) {
    				startService(new Intent(audioService.getNextAction(), null, Radio86323.this, audioService.getClass()));
    			}
    			else if(playlist != null) {
    				playlist.next(AdvanceReason.MANUAL);
    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
    				if(adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    			}
    			else {
    				Toast.makeText(Radio86323.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		}
    		else if(id == R.id.indicator_shuffle_box) {
    			if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
    				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
    			}
    			else {
    				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    			}
    		}
    		else if(id == R.id.indicator_repeat_box) {
    			RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
    			default:
    				break;
    			}
    		}
    	}
    }
    
    /**
     * Inflates the controls stub and wires the buttons, theme, context menu and background. It
     * then restores dialog, title and menu state from the bundle and decides where the playlist
     * comes from. The playlist manager is asked to load only when it is not already loading or
     * expanding. If it is busy, the result arrives through the receiver registered in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
                
        // Bind toolbar buttons
        
		ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
		if(controls != null) {
			controls.setLayoutResource(R.layout.radio_controls);
			controls.setInflatedId(View.NO_ID);
	        View stubbedControls = controls.inflate();
	        if(stubbedControls == null) {
				controls.setVisibility(View.GONE);
			}
	        else {
		        TextView statusText = (TextView)stubbedControls.findViewById(R.id.track_title);
		        if(statusText != null) {
			        try
			        {	       	
						// A color string that ColorParser rejects leaves the default text color in
						// place rather than failing creation.
						statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			        }
			        catch(IllegalArgumentException iae)
			        {	        	
			        }
		        }
	        }
		}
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

        // Bind action bar
        if(themeId == -1) {
        	themeId = ActionBarHelper.getThemeId(this);
        }
        
        final ActionBar bar = getSupportActionBar();
        if(bar != null) {
	        ActionBarHelper.setupHome(bar, false, themeHelper.getDrawable(Radio86323.this, "button_grid"));
	        ActionBarHelper.applyTheme(this, bar, this.themeId);
        }

    	ListView lv = this.getListView();
    	registerForContextMenu(lv);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.loadScaledImage(backgroundImage, getResources(), R.drawable.radio86323_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if(frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		// Set when a track info fetch was in progress before recreation, which forces a fresh load
		// below.
		boolean isShowingTrackInfo = false;
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if(gettingTrackInfoItem != null) {
				isShowingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				this.setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// needsSync starts false on every creation, so updateListView does not auto-start a track
		// from here.
		needsSync = false;
		if(!Radio86323_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio86323_track_types, R.array.Radio86323_track_files);
			if(playlistExpandable) {	
				needRefreshAction = true;    					
				// While track info is being shown or fetched, always reload; otherwise accept a playlist up to 24 hours old
				requestPlaylistLoad(showingTrackInfo || isShowingTrackInfo ? 0 : 24*60*60*1000);
			}
			else {
				// A playlist that needs no expansion is built directly from the four parallel
				// resource arrays and shown immediately, with no manager round trip.
				playlist = new PlaylistBuilder(this)
				.setName("Radio86323/radio_playlist_438468_331365_86323")
				.setTracks(this, R.array.Radio86323_track_files, R.array.Radio86323_track_titles, R.array.Radio86323_track_descriptions, R.array.Radio86323_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)									
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
				updateListView(lv);
			}
		}
		else {
			// After recreation, expandability and the refresh flag come from the bundle; only a
			// first creation computes them again. The spinner is shown if an expansion is still
			// running.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio86323_track_types, R.array.Radio86323_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Radio86323_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
	    }
		
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	ActivityTracker.onCreate(this);
    	
    	AppSetup.init(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			rotation = display.getRotation();
		}
    }
    private ImageView backgroundImage;

    /**
     * Group ids identify the action, while the item id carries the row position, so one handler
     * can decode both. Several of these actions are never added by onCreateContextMenu.
     */
    private static final int MENU_ITEM_SET_RINGTONE = 1;
    private static final int MENU_ITEM_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_ITEM_SET_ALARM_SOUND = 3;
    private static final int MENU_ITEM_SHARE = 4;
    private static final int MENU_ITEM_TRACK_INFO = 6;
    private static final int MENU_ITEM_PLAY = 14;
    private static final int MENU_ITEM_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_ITEM_DOWNLOAD_ONLY = 12;
    private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
    private static final int MENU_ITEM_LINK = 15;
    private static final int MENU_ITEM_PAUSE = 16;
    private static final int MENU_ITEM_STOP = 17;
    private static final int MENU_ITEM_RESET_PROGRESS = 18;
    private static final int MENU_ITEM_DELETE_FILE = 19;

    /**
     * Offset between adapter positions and playlist indices; it is never assigned in this class,
     * so it stays 0 and the two match.
     */
    private int listOffset;
    
    /**
     * Builds the row menu only for valid playlist indices, headed by the item title and offering
     * track info. Optional entries follow according to the feature flags, with ringtone also
     * requiring telephony. Each entry stores the adapter position as its item id.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);

    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	
    	int position = info.position + listOffset;
    	
    	if(playlist != null && playlist.isValidIndex(position)) {
    		AudioItem item = playlist.getItem(position);
    		if(item != null) {
    	    	menu.setHeaderTitle(item.getTitle());
    	    	menu.add(MENU_ITEM_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
    		}
    		else {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    		
    		if(ringtoneEnabled && hasTelephony()) {
    			menu.add(MENU_ITEM_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
    		}
       
    		if(notificationEnabled) {
    			menu.add(MENU_ITEM_SET_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
    		}
       
    		if(alarmEnabled) {
    			menu.add(MENU_ITEM_SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		}
    		
    		if(shareEnabled) {
    			menu.add(MENU_ITEM_SHARE, info.position, 0, R.string.audio_context_menu_share);
    		}
       	}
	}

	/**
	 * Maps the chosen entry back to a playlist index and runs the action for its group. Every
	 * recognised group reports true, even when its flag or preconditions stop it from acting.
	 * Pause, stop and reset-progress act on the service only when the row is the service's current
	 * item on this playlist. Downloads require a downloadable, non-stream item and go through the
	 * bound cache service, or a start intent when it is unbound.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean duplicated = false;
		int itemId = item.getItemId();
		if(itemId != -1) {
	    	int position = itemId+listOffset;
	    	switch (item.getGroupId()) {
	    	case MENU_ITEM_SET_RINGTONE:
	        	if(ringtoneEnabled) {
	        		setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
		    	}
	    		duplicated = true;
	       		break;
	    	case MENU_ITEM_SET_NOTIFICATION_SOUND:
	        	if(notificationEnabled) {
	        		setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
		    	}
			    duplicated = true;
			    break;
	    	case MENU_ITEM_SET_ALARM_SOUND:
	        	if(alarmEnabled) {
	        		setAsRingtone(position, RingtoneManager.TYPE_ALARM);
		    	}
			    duplicated = true;
			    break;
	    	case MENU_ITEM_SHARE:
	    		if(shareEnabled) {
	    			Intent i = null;
	    			if(playlist != null) {
	    				AudioItem track = playlist.getItem(position);
	    				if(track != null) {
	    					String status = getNowPlayingText(track);
	    					if(status.length() == 0) {
	    						status = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
	    					}
	    					i = new Intent(Intent.ACTION_SEND);
	    					i.setType("text/plain");
	    					i.putExtra(Intent.EXTRA_TEXT, status);
	    				}
	    				else {
	    					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    				}
	    			}
	    			else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
	    			if(i != null) {
	    				startActivity(i);
	    			}
	    		}
	    		duplicated = true;
	    		break;
	    	case MENU_ITEM_PLAY:
	    		playTrack(position);
				duplicated = true;
			    break;
	    	case MENU_ITEM_LINK:
	    		playTrack(position);
	    		duplicated = true;
	    		break;
	    	case MENU_ITEM_PAUSE:
	    		if(audioService != null && playlist != null) {
	    			boolean isPlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
		    		if(isPlaylist) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, Radio86323.this, audioService.getClass()));
		    		}
	    		}
				duplicated = true;
			    break;
	    	case MENU_ITEM_STOP:
	    		if(audioService != null && playlist != null) {
	    			boolean isPlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
		    		if(isPlaylist) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, Radio86323.this, audioService.getClass()));
					}    		
	    		}
				duplicated = true;
			    break;
	    	case MENU_ITEM_RESET_PROGRESS:
	    		{
	    			boolean setupDownload = false;
	    			if(audioService != null && playlist != null) {
	    				boolean isPlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
		    			if(isPlaylist) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							// Releasing the track before zeroing the stored progress keeps the
							// service from continuing to use the old position.
							audioService.releaseTrack();
							if(audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(position), 0);
							}
							setupDownload = true;
			    		}
	    				else {
	    					if(audioCacheService != null) {
			    				audioCacheService.setProgress(playlist.getItemUri(position), 0);
			    				setupDownload = true;
			    			}
		    			}
		    			if(setupDownload) {
				    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
				    		if(adapter != null) {
				    			adapter.notifyDataSetChanged();
				    		}
		       		    }
		    		}
		    		duplicated = true;
				}
			    break;
	    	case MENU_ITEM_CANCEL_DOWNLOAD:
	    		if(playlist != null) {
	    			if(audioCacheService != null) {
	    				AudioItem item2 = playlist.getItem(position);
	    				if(item2 != null) {
	    					audioCacheService.cancelDownload(item2.getUri());
	    				}
	    			}
	    		}
				duplicated = true;
			    break;
	    	case MENU_ITEM_DELETE_FILE:
	    		if(playlist != null) {
	    			AudioItem item2 = playlist.getItem(position);
	    			if(item2 != null) {
						if(audioCacheService != null) {
							audioCacheService.deleteItem(item2.getUri());
						}
						else {
			                Intent i = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		            		i.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", item2.getUri());
		                	startService(i);
						}
	    			}
	    		}
	    		duplicated = true;
	    		break;
	    	case MENU_ITEM_DOWNLOAD_AND_PLAY:
	    		if(playlist != null) {
	    			AudioItem item2 = playlist.getItem(position);
	    			if(item2 != null) {
	    				if(item2.isDownloadable()) {
	    					if(!item2.getType().isStream()) {
		    					if(audioCacheService != null) {
		    						audioCacheService.download(item2.getUri(), false, true);
		    					}
		    					else {
					                Intent i = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				            		i.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", item2.getUri());
				            		i.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", true);
				                	startService(i);
		    					}
	    					}
	    				}
	    			}
	    		}
	    		duplicated = true;
	       		break;
	    	case MENU_ITEM_DOWNLOAD_ONLY:
	    		if(playlist != null) {
	    			AudioItem item2 = playlist.getItem(position);
	    			if(item2 != null) {
	    				if(item2.isDownloadable()) {
	    					if(!item2.getType().isStream()) {
		    					if(audioCacheService != null) {
		    						audioCacheService.download(item2.getUri(), false, false);
		    					}
		    					else {
					                Intent i = new Intent("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				            		i.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", item2.getUri());
				            		i.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
				                	startService(i);
		    					}
	    					}
	    				}
	    			}
	    		}
	    		duplicated = true;
	       		break;
	    	case MENU_ITEM_TRACK_INFO:
	    		if(playlist != null) {
	    			AudioItem track = playlist.getItem(position);
	    			if(track != null) {
	    				// Track info only records the item and opens the progress dialog;
	    				// onPrepareDialog for id 3 chooses and starts the fetch task.
	    				track.getType().isStream();
	    				gettingTrackInfoItem = track;
	    	    		showDialog(3);
	    			}
	    		}
	    		duplicated = true;
	    		break;
	    	default:
	    		break;
	    	}
		}
    	
        // Unrecognised groups, or an item id of -1, fall through to the framework.
        return duplicated || super.onContextItemSelected(item);
    }
    
    private boolean retainingInstance;
    AudioCacheService audioCacheService;
    
    /**
     * Marks that the activity is being kept across a configuration change; onPause clears the mark
     * again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	retainingInstance = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
    private Parcelable listState;
    
    /**
     * The list state is held here and applied in onResume, which then clears it so it is applied
     * only once.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
    	listState = savedInstanceState.getParcelable("listState"); 	
    }

    private int rotation = -1;
    
    /**
     * Saves list scroll, track info progress and content, menu flags and the current title. The
     * dialog scroll offset is read only while the track info dialog is showing; otherwise the
     * previously stored value is not re-saved under its key.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if(gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }
    String statusText;
     

    @Override
    protected void onResume() {
    	super.onResume();
    	if(listState != null) {
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
    	}
    	ActivityTracker.onResume(this);
    }

   @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// If you return false, then the menu won't be displayed!
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Inflates the radio menu, then the default menu. The share action is configured only when
     * shareMenuEnabled is set and is removed otherwise. The refresh item is kept only when the
     * playlist can be expanded, and a spinner requested before the menu existed is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();    	

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if(shareMenuEnabled) {
	    	MenuItem share = menu.findItem(R.id.share);
	    	if (share != null) {
	    		ShareActionProvider shareActionProvider =
	    				(ShareActionProvider) share.getActionProvider();
	    		shareActionProvider.a("share_history.xml");
	    		shareActionProvider.a(buildShareIntent());
	    	}
   		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if(needRefreshAction) {
	    	refreshMenuItem = menu.findItem(R.id.refresh);
        	if(startProgressWhenReady) {
        		this.showRefreshProgress();
        	}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track info fetch and drops references to the service and the background drawable
     * so they are not held after the activity ends.
     */
    @Override
    protected void onDestroy()
    {
    	ActivityTracker.onDestroy(this);
    	super.onDestroy();

    	if(trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	gettingTrackInfoItem = null;
    	audioService = null;
    	if(backgroundImage != null) {
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
    }

    /**
     * Converts the row to a playlist index and plays it, skipping negative indices.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	int index = listOffset + position;
    	if(index >= 0) {
    		playTrack(index);
    	}
    	super.onListItemClick(l, v, position, id);
    }
    
    /**
     * Refresh saves the list position first, so the updateListView that follows expansion scrolls
     * back to it. The shuffle cases leave the result false, so the item still passes to
     * ActionBarHelper and the framework. Repeat cases count as handled only when a playlist
     * exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean duplicated = false;
    	
    	switch (item.getItemId()) {
    	case R.id.refresh:
    		saveListState();
    		expandPlaylist();
    		duplicated = true;
    		break;
    	case R.id.share:
    		{
    			Intent intent = buildShareIntent();    			
    			startActivity(intent);
    			duplicated = true;
    		}
    		break;
    	case R.id.shuffle_mode_on:
    		setPlaylistMode(PlaylistMode.SHUFFLE, null);
    		break;
    	case R.id.shuffle_mode_off:
    		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    		break;
    	case R.id.repeat_mode_off:
    		if(playlist != null) {
        		setRepeatMode(RepeatMode.OFF, null);
    			duplicated = true;
    		}
    		break;
    	case R.id.repeat_mode_single:
    		if(playlist != null) {
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
    			duplicated = true;
    		}
    		break;
    	case R.id.repeat_mode_all:
    		if(playlist != null) {
        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
    			duplicated = true;
    		}
    		break;
    	case R.id.goto_current_track:
    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    		duplicated = true;
    		break;
    	case R.id.stop:
    		if(audioService != null) {
    		    startService(new Intent(audioService.getStopAction(), null, Radio86323.this, audioService.getClass()));	    					
    		}
    		duplicated = true;
    		break;
    	default:
    		break;
    	}

        return duplicated || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    /**
     * The list position is saved on every pause, so updateListView in a later instance reopens at
     * the same row.
     */
    @Override
    protected void onPause() {
    	ActivityTracker.onPause(this);
    	super.onPause();
    	saveListState();
    	retainingInstance = false;
    }
  
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it. It then
     * releases the service binding and all three receivers, and drops cached views so the next
     * lookup fetches them again. Registrations made in onStart must be undone here, or the next
     * onStart would skip them while the old receivers stay registered.
     */
    @Override
    protected void onStop()
    {
    	super.onStop();
    	
    	if(playlistExpandable && !Radio86323_PlaylistManager.isSavingOrExpanding(this)) {
    		savePlaylist();
    	}

    	if(refreshTask != null) {
    		refreshTask.cancel(true);
    		refreshTask = null;
    	}

    	if(serviceBound || bindRequested) {    		
    		unbindService(playbackConnection);
    		serviceBound = false;
    		bindRequested = false;
    	}
    	if(audioServiceReceiver != null) {
    		unregisterReceiver(audioServiceReceiver);
    		audioServiceReceiver = null;
    	}

    	if(setRingtoneReceiver != null) {
    		unregisterReceiver(setRingtoneReceiver);
    		setRingtoneReceiver = null;
    	}

    	if(playlistManagerReceiver != null) {
    		unregisterReceiver(playlistManagerReceiver);
    		playlistManagerReceiver = null;
    	}

    	this.trackTitleView = null;
    	this.seekBar = null;
    	this.hideRefreshProgress();

    	ActivityTracker.onStop(this);
    }

    private Radio86323RefreshTask refreshTask;
    
    /**
     * Binds to the audio service once per start, guarded by both bind flags. It registers the
     * three receivers only if they are not already set, then refreshes the now-playing display,
     * which does nothing until the service is connected.
     */
    @Override
    protected void onStart() {
    	super.onStart();

    	ActivityTracker.onStart(this);
    	ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeId);
    	
		playerType = PodcastPreferences.getDefaultPlayMode(this);

	    if(!this.serviceBound && !this.bindRequested) {
	    	bindRequested  = true;
	        Intent serviceIntent = new Intent("com.mivorio.dev331365.app438468.audio.action.START", null, Radio86323.this, AudioService.class);    
			serviceIntent.putExtra("com.mivorio.dev331365.app438468.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
	    }
	    
	    if(this.audioServiceReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.broadcast.STATE_CHANGED");
	    	filter.addAction("com.mivorio.dev331365.app438468.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.mivorio.dev331365.app438468.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.mivorio.dev331365.app438468.broadcast.TRACK_CHANGED");
	    	filter.addAction("com.mivorio.dev331365.app438468.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);	        
	
	        this.audioServiceReceiver = new AudioServiceReceiver(this);
	        if(audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, filter);
	        }
	    }

	    if(this.setRingtoneReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET");
	    	filter.addAction("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        this.setRingtoneReceiver = new SetRingtoneReceiver(this);
	        if(setRingtoneReceiver != null) {
	        	registerReceiver(setRingtoneReceiver, filter);
	        }
	    }

	    if(this.playlistManagerReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	filter.addAction("com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	filter.addAction("com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    	filter.addAction("com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    	filter.addAction("com.mivorio.dev331365.app438468.Radio86323.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);

	        this.playlistManagerReceiver = new PlaylistManagerReceiver(this);
	        if(playlistManagerReceiver != null) {
	        	registerReceiver(playlistManagerReceiver, filter);
	        }
	    }

	    updateNowPlaying();
    }  

    /**
     * For expandable playlists, the manager's last recorded status decides the next step: EXPANDED
     * triggers a fresh expansion, and SAVED reloads with a one-day maximum age.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	if(playlistExpandable) {
    		ActivityTracker.onRestart();
    		PlaylistStatus status = Radio86323_PlaylistManager.readStatus(this);
    		if(status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		}
    		else if(status == PlaylistStatus.SAVED) {
    			requestPlaylistLoad(24*60*60*1000);
    		}
    	}
    }

	@Override
	protected void onUserLeaveHint() {
	}
	
    /**
     * Creates the three dialogs used here: 0 from DialogFactory, 2 for track info, and 3 for the
     * "getting track info" progress. Closing either track info dialog, by OK or by cancel, cancels
     * the running fetch and clears the pending item so a new request starts clean.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	
    	switch(id) {
    	case 0:
       		dialog = DialogFactory.create(this);
    		break;
    	case 2:
        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        	dialog = new AlertDialog.Builder(this)
    	    .setTitle(R.string.track_info_dialog_title)
    	    .setView(trackInfoView)
    	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface arg0, int arg1) {
    				dismissed = true;
					showingTrackInfo = false;
					if(trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
					}
					gettingTrackInfoItem = null;
    				arg0.dismiss();    				
    			}        	
        	})
    	    .setOnCancelListener(new DialogInterface.OnCancelListener() {
    			public void onCancel(DialogInterface dialog) {
    				showingTrackInfo = false;
					if(trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
					}
			    	dismissed = true;
					gettingTrackInfoItem = null;
    			}    	
        	})
        	.create();
    		break;		    		
    	case 3:
    		{
    			ProgressDialog progressDialog = new ProgressDialog(this);
    			dialog = progressDialog;    			
    			progressDialog.setMessage(getString(R.string.getting_track_info));
    			progressDialog.setIndeterminate(true);
    			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				public void onCancel(DialogInterface dialog) {
    					if(trackInfoTask != null) {
    						trackInfoTask.cancel(true);
    						trackInfoTask = null;
    					}
    					gettingTrackInfoItem = null;
    			    	dismissed = true;
    				}    	
            	});
    		}
    		break;
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	return dialog;
    }
    
    boolean showingTrackInfo;
    
    /**
     * For id 2, fills the track info view from the trackInfo fields. Each optional row shows its
     * heading, line and text only when the value is non-empty, and the title falls back to a
     * placeholder. For id 3, starts the fetch for gettingTrackInfoItem: remote metadata for live
     * streams, an asset descriptor load for bundled assets, and a stream load for other URIs. With
     * no pending item, an error runnable is posted instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
    	super.onPrepareDialog(id, dialog);
    	
    	if(id == 2) {
    		if(showingTrackInfo) {
    			if(trackInfoView != null) {
	   		    	TextView tv;
	    			View heading;
	    			View line;
	
	    			tv = (TextView)trackInfoView.findViewById(R.id.title_text);
	    			if(tv != null) {
	    				if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
		    				tv.setText(trackInfoTitle);
	    				}
	    				else {
	    					tv.setText(getString(R.string.track_has_no_title));
	    				}
	    			}
	    			
	    			heading = trackInfoView.findViewById(R.id.artist_heading);
	    			line = trackInfoView.findViewById(R.id.artist_line);
	    			tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
	    			if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
	    				if(heading != null) {
	    					heading.setVisibility(View.VISIBLE);
	    				}
	    				if(line != null) {
	    					line.setVisibility(View.VISIBLE);
	    				}
	    				if(tv != null) {
	    					tv.setText(trackInfoArtist);
	    					tv.setVisibility(View.VISIBLE);
	    				}
	    			}
	    			else {
	    				if(heading != null) {
	    					heading.setVisibility(View.GONE);
	    				}
	    				if(line != null) {
	    					line.setVisibility(View.GONE);
	    				}
	    				if(tv != null) {
	    					tv.setVisibility(View.GONE);
	    				}
	    			}
	
	    			heading = trackInfoView.findViewById(R.id.album_heading);
	    			line = trackInfoView.findViewById(R.id.album_line);
	    			tv = (TextView)trackInfoView.findViewById(R.id.album_text);
	    			if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	    				if(heading != null) {
	    					heading.setVisibility(View.VISIBLE);
	    				}
	    				if(line != null) {
	    					line.setVisibility(View.VISIBLE);
	    				}
	    				if(tv != null) {
	    					tv.setText(trackInfoAlbum);
	    					tv.setVisibility(View.VISIBLE);
	    				}
	    			}
	    			else {
	    				if(heading != null) {
	    					heading.setVisibility(View.GONE);
	    				}
	    				if(line != null) {
	    					line.setVisibility(View.GONE);
	    				}
	    				if(tv != null) {
	    					tv.setVisibility(View.GONE);
	    				}
	    			}
	
	    			heading = trackInfoView.findViewById(R.id.year_heading);
	    			line = trackInfoView.findViewById(R.id.year_line);
	    			tv = (TextView)trackInfoView.findViewById(R.id.year_text);
	    			if(trackInfoYear != null && trackInfoYear.length() > 0) {
	    				if(heading != null) {
	    					heading.setVisibility(View.VISIBLE);
	    				}
	    				if(line != null) {
	    					line.setVisibility(View.VISIBLE);
	    				}
	    				if(tv != null) {
	    					tv.setText(trackInfoYear);
	    					tv.setVisibility(View.VISIBLE);
	    				}
	    			}
	    			else {
	    				if(heading != null) {
	    					heading.setVisibility(View.GONE);
	    				}
	    				if(line != null) {
	    					line.setVisibility(View.GONE);
	    				}
	    				if(tv != null) {
	    					tv.setVisibility(View.GONE);
	    				}
	    			}
	
	    			heading = trackInfoView.findViewById(R.id.shoutcast_heading);
	    			line = trackInfoView.findViewById(R.id.shoutcast_line);
	    			tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	    			if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	    				if(heading != null) {
	    					heading.setVisibility(View.VISIBLE);
	    				}
	    				if(line != null) {
	    					line.setVisibility(View.VISIBLE);
	    				}
	    				if(tv != null) {
	    					tv.setText(trackInfoShoutcast);
	    					tv.setVisibility(View.VISIBLE);
	    				}
	    			}
	    			else {
	    				if(heading != null) {
	    					heading.setVisibility(View.GONE);
	    				}
	    				if(line != null) {
	    					line.setVisibility(View.GONE);
	    				}
	    				if(tv != null) {
	    					tv.setVisibility(View.GONE);
	    				}
	    			}
	
	    			heading = trackInfoView.findViewById(R.id.description_heading);
	    			line = trackInfoView.findViewById(R.id.description_line);
	    			tv = (TextView)trackInfoView.findViewById(R.id.description_text);
	    			if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
	    				if(heading != null) {
	    					heading.setVisibility(View.VISIBLE);
	    				}
	    				if(line != null) {
	    					line.setVisibility(View.VISIBLE);
	    				}
	    				if(tv != null) {
	    					tv.setText(trackInfoDescription);
	    					tv.setVisibility(View.VISIBLE);
	    	    			ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	    	    			if(scrollView != null) {
	    	    				// The scroll is restored in a posted runnable so it runs after the
	    	    				// dialog has laid out its content.
	    	    				scrollView.post(new Radio86323ScrollRunnable(this, scrollView));
	    	    			}
	    	    			
	    				}
	    			}
	    			else {
	    				if(heading != null) {
	    					heading.setVisibility(View.GONE);
	    				}
	    				if(line != null) {
	    					line.setVisibility(View.GONE);
	    				}
	    				if(tv != null) {
	    					tv.setVisibility(View.GONE);
	    				}
	    			}
    			}
    		}
    	}
    	else if(id == 3) {
    		if(gettingTrackInfoItem != null) {
    			AudioItem item = gettingTrackInfoItem;
    			if(item.getType().isStream()) {
    				gettingTrackInfoItem = item;
    				Radio86323MetadataCallback trackInfoCallback = new Radio86323MetadataCallback(this, item);
    				RemoteTrackInfoTask task = new RemoteTrackInfoTask(trackInfoCallback);
    				trackInfoTask = task;
    				task.execute(item.getUri());
    			}
    			else {
    				gettingTrackInfoItem = item;
    				Radio86323TrackInfoCallback trackInfoCallback = new Radio86323TrackInfoCallback(this, item);
    				if(item.isAsset()) {
	    				AssetLoadTask task = new AssetLoadTask(trackInfoCallback);
	    				trackInfoTask = task; 
	    				try
	    				{
							String audioFile = item.getUri(); 
	    					String audioFolder = (playlist != null) ? playlist.getFolder() : null;
	                        // Assets are opened relative to the playlist folder; for example,
	                        // folder "radio" and URI "a.mp3" open "radio/a.mp3", and a null or
	                        // empty folder uses the URI alone.
	                        if(audioFolder != null && !"".equals(audioFolder)) {
	                           	audioFile = audioFolder+'/'+audioFile;
	                        }
	    					task.execute(getAssets().openFd(audioFile));
	    				}
	    				catch(IOException ioe)
	    				{
	    					ioe.printStackTrace();
	    					// Reset the state so the user can try again
	    					trackInfoTask = null;
	    					gettingTrackInfoItem = null;
	    			        if(handler != null) {
	    			        	handler.post(new Radio86323ResetRunnable(this, item));
	    			        }
	    				}
    				}
    				else {
    					StreamLoadTask task = new StreamLoadTask(trackInfoCallback);
    					trackInfoTask = task;
    					task.execute(item.getUri());
    				}
    	        }
    		}
    		else {
		        if(handler != null) {
		        	handler.post(new Radio86323TrackInfoErrorRunnable(this));
		        }
    		}
    	}
    }

    /**
     * Bound to the thread that constructs the activity; onPrepareDialog uses it to post the reset
     * and error runnables instead of running them inline.
     */
    private final Handler handler = new Handler();    
    
    /**
     * Maps a RingtoneManager type to its label, throwing IllegalArgumentException for any other
     * value.
     */
    private String getRingtoneLabel(int type)
    {
    	String label;
    	
    	switch(type) {
    	case RingtoneManager.TYPE_RINGTONE:
    		label = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		label = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		label = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: "+type);
    	}
    	
    	return label;
    }
    
    /**
     * Hands p1 to the service, first carrying over what the service is already doing. If the
     * service's playlist p2 does not match the activity's playlist and is not the same playlist as
     * p1, the service is left untouched. Otherwise p2's current index is kept when it still points
     * at the service's current item. If not, the service's item is looked up in p1 by item, then
     * by URI, and the index is applied only if it is valid in p1. For example, a playing item at
     * index 3 of p2 that sits at index 1 of p1 makes index 1 current. The playback state is copied
     * across before the hand-over.
     */
    private static void applyPlaylist(Radio86323 radio, Playlist p1)
    {
    	if(radio.audioService != null && p1 != null) {
	    	Playlist p2 = radio.audioService.getPlaylist();
	    	if(p2 != null) {
	    		if(!p2.matches(radio.playlist)) {
	    			// Leave the service alone when it is playing a different playlist
	    			if(!p2.isSamePlaylist(p1)) {
	    				return;
	    			}
	    			int index = p2.getCurrentIndex();
	    			if(index == -1 || !AudioItem.isSame(p2.getItem(index), radio.audioService.getCurrentItem())) {
	    				AudioItem currentPlaying = radio.audioService.getCurrentItem();
	    				if(currentPlaying != null) {
	    					index = p1.indexOf(currentPlaying);
	    					if(index == -1) {
	    						// Fall back to matching by URI
	    						index = p1.indexOfUri(currentPlaying.getUri());
	    					}
	    				}
	    				else {
	    					index = -1;
	    				}
	    			}
	            	if(p1.isValidIndex(index)) {
	            		p1.setCurrentIndex(index);
	            	}
	    		}
	    		p1.setPlaybackState(radio.audioService.getPlaybackState());
	    	}	  
	    	radio.audioService.setPlaylist(p1);
        	radio.audioService.notifyPlaylistChanged();
	    }
    }
    
}
