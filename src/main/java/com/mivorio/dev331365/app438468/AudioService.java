/*
 * Holds at most one MediaPlayer at a time. play releases the previous player, builds a fresh one,
 * points it at the track's source and prepares it asynchronously; onPrepared then starts it, or
 * leaves it Paused if a pause arrived during preparation. Every state change goes through
 * setState, which copies the state into the playlist and broadcasts both the state and the
 * position. Next, previous and end-of-track indexes come from the playlist, and -1 stops playback;
 * until a playlist is set, no play command does anything.
 */
package com.mivorio.dev331365.app438468;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * The player every screen drives. Screens bind to it (action audio.action.START), hand it their
 * playlist and send it play, pause, stop, next and previous intents with the actions it names.
 * It plays a bundled track from the playlist's asset folder, a downloaded track from the audio
 * cache, else the track's URL, and reports its state, position, title and errors by broadcast.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	private static final String PACKAGE = "com.mivorio.dev331365.app438468";
	static final String ACTION_PLAY = PACKAGE + ".audio.action.PLAY";
	static final String ACTION_PAUSE = PACKAGE + ".audio.action.PAUSE";
	static final String ACTION_STOP = PACKAGE + ".audio.action.STOP";
	static final String ACTION_NEXT = PACKAGE + ".audio.action.NEXT";
	static final String ACTION_PREVIOUS = PACKAGE + ".audio.action.PREVIOUS";
	static final String ACTION_PLAY_IF_PAUSED = PACKAGE + ".audio.action.PLAY_IF_PAUSED";
	static final String EXTRA = PACKAGE + ".extra.";
	static final String BROADCAST = PACKAGE + ".broadcast.";

	/**
	 * The same binder goes to every client that binds.
	 */
	private final WeakBinder<AudioService> binder = new WeakBinder<AudioService>(this);
	private MediaPlayer player;
	private Playlist playlist;
	private AudioItem currentItem;
	private PlaybackState state = PlaybackState.Stopped;
	/**
	 * Only stored and reported by isAutoPlay; no playback decision in this class reads it.
	 */
	private boolean autoPlay;
	/**
	 * Set when a pause arrives during preparation, and cleared by closePlayer so it never carries
	 * over to the next track.
	 */
	private boolean pausePending;

	@Override
	public IBinder onBind(final Intent intent)
	{
		return binder;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		// A null intent matches no action, so nothing happens.
		final String action = intent != null ? intent.getAction() : null;
		if(ACTION_PLAY.equals(action))
			play(intent.getIntExtra(EXTRA + "TRACK_INDEX", 0));
		else if(ACTION_PAUSE.equals(action))
			pause();
		else if(ACTION_STOP.equals(action))
			stop();
		else if(ACTION_NEXT.equals(action))
			playOrStop(playlist != null ? playlist.getNextIndex(AdvanceReason.MANUAL) : -1);
		else if(ACTION_PREVIOUS.equals(action))
			playOrStop(playlist != null ? playlist.getPreviousIndex() : -1);
		else if(ACTION_PLAY_IF_PAUSED.equals(action) && state == PlaybackState.Paused)
			resume();
		// Not sticky: if the process is killed, the service is not recreated until a new command
		// arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// Frees the native player when the service goes away.
		closePlayer();
		super.onDestroy();
	}

	public String getPlayAction()
	{
		return ACTION_PLAY;
	}

	public String getPauseAction()
	{
		return ACTION_PAUSE;
	}

	public String getStopAction()
	{
		return ACTION_STOP;
	}

	public String getNextAction()
	{
		return ACTION_NEXT;
	}

	public String getPreviousAction()
	{
		return ACTION_PREVIOUS;
	}

	public String getPrevAction()
	{
		return getPreviousAction();
	}

	public Playlist getPlaylist()
	{
		return playlist;
	}

	public void setPlaylist(final Playlist playlist)
	{
		this.playlist = playlist;
	}

	/**
	 * Called once a screen has handed over its playlist: the playlist takes the player's state,
	 * and its selection follows the track that plays when the playlist holds it.
	 */
	public void refreshPlaylist()
	{
		if(playlist != null)
		{
			playlist.setPlaybackState(state);
			// indexOf relies on AudioItem.equals, which compares every field, so if the new
			// playlist holds the track with a changed title or tags it is not found and the
			// selection stays where it was.
			final int index = currentItem != null ? playlist.indexOf(currentItem) : -1;
			if(index != -1)
				playlist.setCurrentIndex(index);
		}
	}

	public void syncPlaylist()
	{
		refreshPlaylist();
	}

	public void reloadTrack()
	{
		refreshPlaylist();
	}

	public void refresh()
	{
		refreshPlaylist();
	}

	public void refreshState()
	{
		refreshPlaylist();
	}

	public void commitPlaylist()
	{
		refreshPlaylist();
	}

	public void preparePlaylist()
	{
		refreshPlaylist();
	}

	public void reset()
	{
		refreshPlaylist();
	}

	public void syncState()
	{
		refreshPlaylist();
	}

	public void updatePlaylist()
	{
		refreshPlaylist();
	}

	public void notifyPlaylistChanged()
	{
		refreshPlaylist();
	}

	public void applyPlaylist()
	{
		refreshPlaylist();
	}

	public void resetQueue()
	{
		refreshPlaylist();
	}

	public void setRepeatMode(final RepeatMode mode)
	{
		if(playlist != null)
			playlist.setRepeatMode(mode);
	}

	/** The play order of the playlist that the service holds. */
	public void setMode(final PlaylistMode mode)
	{
		if(playlist != null)
			playlist.setPlaylistMode(mode);
	}

	public PlaylistMode getPlaylistMode()
	{
		// Reads as SEQUENTIAL when no playlist is set.
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	/** Whether the service plays on by itself; screens turn it off before a command of the user's. */
	public void setAutoResume(final boolean autoPlay)
	{
		this.autoPlay = autoPlay;
	}

	public void setAutoPlay(final boolean autoPlay)
	{
		setAutoResume(autoPlay);
	}

	public void setAutoStart(final boolean autoPlay)
	{
		setAutoResume(autoPlay);
	}

	public void setAutoAdvance(final boolean autoPlay)
	{
		setAutoResume(autoPlay);
	}

	public void setResumeRequested(final boolean autoPlay)
	{
		setAutoResume(autoPlay);
	}

	public boolean isAutoPlay()
	{
		return autoPlay;
	}

	public PlaybackState getState()
	{
		return state;
	}

	public PlaybackState getPlaybackState()
	{
		return state;
	}

	public boolean isPlaying()
	{
		return state == PlaybackState.Playing;
	}

	public boolean isPaused()
	{
		return state == PlaybackState.Paused;
	}

	public boolean isStopped()
	{
		return state == PlaybackState.Stopped;
	}

	/** A live stream plays. */
	public boolean isStreaming()
	{
		return isPlaying() && currentItem.getTrackType().isLiveStream();
	}

	/** No track is loaded. */
	public boolean isIdle()
	{
		return currentItem == null;
	}

	public boolean hasTrack()
	{
		return currentItem != null && state != PlaybackState.Stopped;
	}

	public boolean hasCurrentTrack()
	{
		return hasTrack();
	}

	public boolean isActive()
	{
		return hasTrack();
	}

	public AudioItem getPlayingItem()
	{
		return getCurrentItem();
	}

	public String getNowPlaying()
	{
		return getNowPlayingText();
	}

	/** Null when no track is loaded. */
	public AudioItem getCurrentItem()
	{
		return currentItem;
	}

	public String getNowPlayingText()
	{
		if(currentItem == null)
			return "";
		// An untitled track shows its uri instead, such as an asset's file name.
		return currentItem.getTitle().length() > 0 ? currentItem.getTitle() : currentItem.getUri();
	}

	public String getCurrentTitle()
	{
		return getNowPlayingText();
	}

	public String getTrackName()
	{
		return getNowPlayingText();
	}

	public String getTrackTitle()
	{
		return getNowPlayingText();
	}

	/** In ms; -1 when no track is playing or paused. */
	public int getPosition()
	{
		// The player is read only when Playing or Paused, the two states in which a prepared
		// player exists.
		return state == PlaybackState.Playing || state == PlaybackState.Paused ? player.getCurrentPosition() : -1;
	}

	public int getCurrentPosition()
	{
		return getPosition();
	}

	/** Rewinds the track: it is released, and played from its start next time. */
	public void releaseTrack()
	{
		closePlayer();
		setState(PlaybackState.Stopped);
	}

	public void releasePlayer()
	{
		releaseTrack();
	}

	private void playOrStop(final int index)
	{
		// -1 means there is no track to move to; callers also pass it when no playlist is set, so
		// playback stops and the item is cleared.
		if(index == -1)
			stop();
		else
			play(index);
	}

	private void play(final int index)
	{
		// Without a playlist, or with an out-of-range index, the command is ignored and the state
		// stays as it was.
		if(playlist == null || !playlist.isValidIndex(index))
			return;
		final AudioItem item = playlist.getItem(index);
		// The selection moves before anything can fail, so the playlist points at the chosen track
		// even if opening it fails.
		playlist.setCurrentIndex(index);
		// The paused track resumes from where it paused; any other item, or the same one when not
		// paused, is reopened from its start.
		if(state == PlaybackState.Paused && item.equals(currentItem))
		{
			resume();
			return;
		}
		// The previous player is released first, so only one MediaPlayer exists at a time.
		closePlayer();
		currentItem = item;
		sendBroadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
		// Listeners hear of the new track before it loads.
		sendBroadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try
		{
			if(item.isAsset())
			{
				final String folder = playlist.getFolder();
				// Asset uris are relative to the playlist's folder, and an empty folder means the
				// asset root; for example, folder "music" with uri "a.mp3" opens "music/a.mp3".
				final AssetFileDescriptor file = getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
				try
				{
					player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				}
				finally
				{
					// The player no longer needs the descriptor once setDataSource returns, so it
					// is closed here, even when that call throws.
					file.close();
				}
			}
			else if(item.isCacheable() && new File(AudioCacheMap.cachePath(item.getUri())).exists())
			{
				// A downloaded copy at the cache path is used in place of the URL; only the file's
				// existence is checked, not the cache map's state.
				player.setDataSource(AudioCacheMap.cachePath(item.getUri()));
			}
			else
			{
				// Anything else plays straight from its uri.
				player.setDataSource(item.getUri());
			}
			// Preparing is set before prepareAsync, so a pause that arrives before onPrepared is
			// kept in pausePending.
			setState(PlaybackState.Preparing);
			player.prepareAsync();
		}
		catch(final IOException e)
		{
			// Either failure ends in Stopped with an ERROR broadcast, while currentItem still
			// names the track that failed.
			fail(e.getMessage());
		}
		catch(final RuntimeException e)
		{
			fail(e.getMessage());
		}
	}

	private void pause()
	{
		// In Stopped or Paused a pause does nothing.
		if(state == PlaybackState.Playing)
		{
			player.pause();
			setState(PlaybackState.Paused);
		}
		else if(state == PlaybackState.Preparing)
			pausePending = true;
	}

	private void resume()
	{
		// Needs a prepared player; it is reached from onPrepared, or only when the state is
		// Paused.
		player.start();
		setState(PlaybackState.Playing);
	}

	private void stop()
	{
		closePlayer();
		// Unlike releaseTrack, this also forgets the item, so isIdle turns true and the
		// now-playing text becomes empty.
		currentItem = null;
		setState(PlaybackState.Stopped);
	}

	private void closePlayer()
	{
		pausePending = false;
		if(player != null)
		{
			player.release();
			player = null;
		}
	}

	private void fail(final String message)
	{
		closePlayer();
		setState(PlaybackState.Stopped);
		// Falls back to the track's uri when the exception carried no message.
		sendBroadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE",
			message != null ? message : currentItem.getUri()));
	}

	private void setState(final PlaybackState newState)
	{
		// The field changes first, so the position broadcast below reads the new state; for
		// Stopped or Preparing getPosition gives -1, which max turns into 0.
		state = newState;
		if(playlist != null)
			playlist.setPlaybackState(newState);
		sendBroadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name())
			.putExtra(EXTRA + "PLAYER_TYPE", 3));
		sendBroadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", Math.max(0, getPosition())));
	}

	@Override
	public void onPrepared(final MediaPlayer mp)
	{
		// A pause during preparation leaves the track loaded but silent, ready for PLAY_IF_PAUSED
		// or for another play of the same item.
		if(pausePending)
		{
			pausePending = false;
			setState(PlaybackState.Paused);
		}
		else
			resume();
	}

	/** At the end of a track the playlist's order and repeat mode say what plays next. */
	@Override
	public void onCompletion(final MediaPlayer mp)
	{
		playOrStop(playlist != null ? playlist.getNextIndex(AdvanceReason.END_OF_TRACK) : -1);
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra)
	{
		fail("Playback error " + what + " (" + extra + ")");
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion as
		// well.
		return true;
	}
}
