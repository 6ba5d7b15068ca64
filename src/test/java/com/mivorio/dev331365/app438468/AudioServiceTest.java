/*
 * Plays the Radio86315 playlist through AudioService on Robolectric's shadow media player. It
 * checks the state broadcasts, the now-playing text, and how next, previous and end of track
 * follow the repeat mode. Commands are intents delivered through ServiceHost. Results are read
 * from the service and from the broadcast log, which keeps every broadcast of the test. Time
 * passes only by idling the main looper, so playback is never waited for in real time.
 */
package com.mivorio.dev331365.app438468;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private static final String EXTRA = "com.mivorio.dev331365.app438468.extra.";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ServiceHost host = new ServiceHost();
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() {
		// Every track lasts a second and is ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		service = host.service(AudioService.class);
		// The arrays expand to four items, as ModelTest checks: 0 intro.wav, 1 songs/first.wav
		// titled first, 2 songs/second.wav and 3 a live stream URL. The tests below pick indexes
		// from this list.
		playlist = new PlaylistBuilder(app).setId("Radio86315/radio_playlist_438468_331365_86315")
				.setTrackArrays(app, R.array.Radio86315_track_files, R.array.Radio86315_track_titles,
						R.array.Radio86315_track_descriptions, R.array.Radio86315_track_types)
				.build();
		service.setPlaylist(playlist);
	}

	/**
	 * Every action carries a TRACK_INDEX extra; pause, stop, next and previous are sent with 0.
	 */
	private void send(String action, int index) throws Exception {
		app.startService(new Intent(action, null, app, AudioService.class).putExtra(EXTRA + "TRACK_INDEX", index));
		host.deliverStarts();
	}

	/**
	 * Lists the STATE extra of each STATE_CHANGED broadcast in order, so a test sees every
	 * transition since setUp, not just the latest state.
	 */
	private List<String> states() {
		List<String> states = new ArrayList<>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (sent.getAction().endsWith("broadcast.STATE_CHANGED")) states.add(sent.getStringExtra(EXTRA + "STATE"));
		}
		return states;
	}

	/**
	 * Keeps the value from the last matching broadcast, or null when none was sent.
	 */
	private String lastBroadcast(String name, String extra) {
		String value = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (sent.getAction().endsWith("broadcast." + name)) value = sent.getStringExtra(EXTRA + extra);
		}
		return value;
	}

	private void endOfTrack() {
		// Each track lasts 1000 ms, so idling 1100 ms on the main looper passes its end and lets
		// the completion handling run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	@Test
	public void playsABundledTrackPausesResumesAndStops() throws Exception {
		send(service.getPlayAction(), 1);
		// With no preparation delay, one delivered start takes the track from Preparing to
		// Playing.
		assertEquals(List.of("Preparing", "Playing"), states());
		assertEquals("first", lastBroadcast("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
		assertEquals(playlist.getItem(1), service.getCurrentItem());

		send(service.getPauseAction(), 0);
		assertEquals(PlaybackState.Paused, service.getState());
		send(service.getPlayAction(), 1);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(List.of("Preparing", "Playing", "Paused", "Playing"), states());

		send(service.getStopAction(), 0);
		assertEquals(PlaybackState.Stopped, service.getState());
		// After stop the service reports a position of -1.
		assertEquals(-1, service.getPosition());
	}

	@Test
	public void aPauseWhileTheTrackPreparesKeepsItPaused() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 500));
		// Preparation here takes 500 ms, so the pause below arrives while index 3 is still
		// preparing. Idling 600 ms lets preparation finish, and the state must still be Paused.
		send(service.getPlayAction(), 3);
		send(service.getPauseAction(), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(PlaybackState.Paused, service.getState());
		send(service.getPlayAction(), 3);
		assertEquals(PlaybackState.Playing, service.getState());
	}

	@Test
	public void nextAndPreviousFollowTheRepeatMode() throws Exception {
		send(service.getPlayAction(), 2);
		send(service.getNextAction(), 0);
		assertEquals(3, playlist.getCurrentIndex());
		send(service.getNextAction(), 0);
		// With repeat off, next from the last index, 3, stops playback instead of wrapping.
		assertEquals(PlaybackState.Stopped, service.getState());

		service.setRepeatMode(RepeatMode.ONE_TRACK);
		send(service.getPlayAction(), 3);
		send(service.getNextAction(), 0);
		// ONE_TRACK does not hold a manual next: from the last index it still stops.
		assertEquals(PlaybackState.Stopped, service.getState());

		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(service.getPlayAction(), 3);
		// ALL_TRACKS wraps both ways, next from 3 to 0 and previous from 0 back to 3, and playback
		// continues.
		send(service.getNextAction(), 0);
		assertEquals(0, playlist.getCurrentIndex());
		send(service.getPreviousAction(), 0);
		assertEquals(3, playlist.getCurrentIndex());
		assertEquals(PlaybackState.Playing, service.getState());

		service.setRepeatMode(RepeatMode.OFF);
		send(service.getPlayAction(), 0);
		send(service.getPreviousAction(), 0);
		// With repeat off, previous from index 0 stops playback.
		assertEquals(PlaybackState.Stopped, service.getState());
	}

	@Test
	public void theEndOfATrackFollowsTheRepeatMode() throws Exception {
		send(service.getPlayAction(), 2);
		endOfTrack();
		// The end of track 2 advances to 3, and the end of track 3, the last, stops playback.
		assertEquals(3, playlist.getCurrentIndex());
		endOfTrack();
		assertEquals(PlaybackState.Stopped, service.getState());

		service.setRepeatMode(RepeatMode.ONE_TRACK);
		send(service.getPlayAction(), 1);
		endOfTrack();
		// Under ONE_TRACK the end of track 1 stays on index 1, and playback goes on.
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals(PlaybackState.Playing, service.getState());

		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(service.getPlayAction(), 3);
		endOfTrack();
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals(PlaybackState.Playing, service.getState());
	}

	@Test
	public void aDataSourceThatFailsBroadcastsAnError() throws Exception {
		String stream = playlist.getItem(3).getUri();
		// Registers an IOException for the stream's URI, so opening that source fails; its message
		// must reach the ERROR broadcast unchanged.
		ShadowMediaPlayer.addException(DataSource.toDataSource(stream), new IOException("unreachable " + stream));
		send(service.getPlayAction(), 3);
		assertEquals("unreachable " + stream, lastBroadcast("ERROR", "ERROR_MESSAGE"));
		assertEquals(PlaybackState.Stopped, service.getState());
	}

	@Test
	public void aDownloadedTrackPlaysFromTheCache() throws Exception {
		String url = "http://files.example.com/song.mp3";
		// The URL itself fails, but a file exists at AudioCacheMap.cachePath(url); reaching
		// Playing shows the service played the cached copy.
		ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("offline"));
		File cached = new File(AudioCacheMap.cachePath(url));
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		service.setPlaylist(new PlaylistBuilder("music/web", "web")
				.addTracks(new String[] { url }, new String[] { "Song" }, new String[] { "" }, new String[] { "FILE" })
				.build());
		send(service.getPlayAction(), 0);
		assertEquals(PlaybackState.Playing, service.getState());
	}
}
