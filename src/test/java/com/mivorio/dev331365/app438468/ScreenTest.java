/*
 * Opens each playlist screen from the dashboard grid and uses it end to end. The first visit
 * expands and saves the playlist. The saved JSON is then rewritten so the stream track points at a
 * local HTTP server. The second visit loads the file and drives playback, modes, track info and
 * sharing against AudioService. setUp fakes media durations and tags, starts the server whose
 * status page feeds the stream's info dialog, and binds AudioService through ServiceHost so the
 * screen and the test see the same service instance. After each action that starts services,
 * ServiceHost.deliverStarts runs them and idles the main looper so the asserts see their results.
 */
package com.mivorio.dev331365.app438468;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Each playlist screen, opened from the dashboard and used as a person would. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ServiceHost host = new ServiceHost();
	private HttpServer server;
	private ActivityController<? extends Activity> controller;

	@Before
	public void setUp() throws Exception {
		// Every media source reports a duration of 60,000 ms and no preparation delay, so players
		// can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Every bundled track carries the same tags.
		DataSource.setFileDescriptorTransform((fd, offset) -> "bundled track");
		// The transform above turns every descriptor into this key, so the tags added to it are
		// what the retriever returns for any asset.
		DataSource bundled = DataSource.toDataSource("bundled track");
		ShadowMediaMetadataRetriever.addMetadata(bundled, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata(bundled, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Live");
		ShadowMediaMetadataRetriever.addMetadata(bundled, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		// checkScreen expects three fields of this page: the first as the listener count, the
		// fifth as unique listeners, and the last as the song title.
		server = AudioCacheTest.serve("/7.html", "text/html", "<body>12,1,40,100,30,128,On air</body>".getBytes());
		// Binding before any screen opens makes every bindService from the app get AudioService's
		// binder.
		host.bindAudioService();
	}

	@After
	public void tearDown() {
		// Stopping with no delay frees the port before the next test.
		server.stop(0);
	}

	/**
	 * Polls up to 300 times, 10 ms apart (about 3 s). Each round idles the main looper so results
	 * posted from worker threads are handled. Fails if the condition is still false at the end.
	 */
	static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Taps the screen's cell on the dashboard and starts what it launches. */
	private ListActivity open(int screen) throws Exception {
		Activity dashboard = AppStart.startLauncher();
		GridView grid = dashboard.findViewById(R.id.gridview);
		// Grid positions count from screen 86315, so screen 86317 is position 2 with id 2.
		grid.performItemClick(null, screen - 86315, screen - 86315);
		Intent launch = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(dashboard.getPackageName() + ".Radio" + screen, launch.getComponent().getClassName());
		// Builds the launched class with the launch intent and runs it through create, start and
		// resume. The controller is kept so checkScreen can later pause, stop and destroy the
		// screen.
		controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		// Runs the services the screen started while opening, including its playlist manager.
		host.deliverStarts();
		return (ListActivity) controller.get();
	}

	/** What the screen's playlist manager has broadcast, from the given one on. */
	private List<String> managerBroadcasts(int screen, int from) {
		List<String> names = new java.util.ArrayList<>();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		String prefix = "com.mivorio.dev331365.app438468.Radio" + screen + ".PlaylistManager.broadcast.";
		// Starting at from skips broadcasts from earlier visits. Suffixes are kept in the order
		// they were sent.
		for (Intent intent : sent.subList(from, sent.size())) {
			if (intent.getAction().startsWith(prefix)) names.add(intent.getAction().substring(prefix.length()));
		}
		return names;
	}

	private static void select(Activity screen, int itemId) throws Exception {
		MenuBuilder menu = new MenuBuilder(screen);
		screen.getClass().getMethod("onCreateOptionsMenu", Menu.class).invoke(screen, menu);
		// The boolean that onOptionsItemSelected returns is not checked here.
		screen.getClass().getMethod("onOptionsItemSelected", MenuItem.class).invoke(screen, menu.findItem(itemId));
	}

	private static void contextItem(Activity screen, int group, int position) {
		// The list position is used as the item id and the group picks the action. checkScreen
		// uses group 6 for track info and group 4 for sharing.
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
	}

	/** Dialog 2, the track info, is up in place of the progress dialog 3. */
	private static boolean infoShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// While the lookup runs, the latest dialog is the progress dialog, and that does not count
		// as shown.
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
	}

	/**
	 * Taps the info dialog's OK. Robolectric prepares a managed dialog only when it creates it,
	 * where Android prepares it before each showing; dropping it has the next showing prepare it.
	 */
	private static void closeInfo(Activity screen) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so the click's dismissal is handled before the dialog is removed.
		shadowOf(Looper.getMainLooper()).idle();
		screen.removeDialog(2);
	}

	private static String infoText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Throws if the latest dialog has no view with that id.
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private void click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		// Commands that the click sends by startService reach the service before the caller
		// asserts.
		host.deliverStarts();
	}

	private void checkScreen(int screen) throws Exception {
		ListActivity first = open(screen);
		// On the first visit no saved file exists, so the manager reports it not loaded, then
		// expands the bundled arrays and saves them.
		assertEquals(List.of("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerBroadcasts(screen, 0));
		assertEquals(4, first.getListAdapter().getCount());
		// Leaving the screen saves its playlist; the stream then points at this machine's server.
		controller.pause().stop().destroy();
		// Runs the save that the destroy started, so the file exists before it is read.
		host.deliverStarts();
		File file = app.getFileStreamPath("Radio" + screen + "_playlist.json");
		String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/radio";
		String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// JSON escapes slashes as \/, so both the bundled address, which ends in the screen
		// number, and the local address are matched in escaped form.
		Files.write(file.toPath(), json.replace("http:\\/\\/stream.example.com:8000\\/radio" + screen, stream.replace("/", "\\/")).getBytes(StandardCharsets.UTF_8));

		// Broadcasts sent so far are skipped, leaving only those from the second visit.
		int sent = shadowOf(app).getBroadcastIntents().size();
		ListActivity screenActivity = open(screen);
		assertEquals("PLAYLIST_LOADED", managerBroadcasts(screen, sent).get(0));
		ListView list = screenActivity.getListView();
		// The item at index 3 is the stream, which now points at the local server.
		assertEquals(stream, ((AudioItem) list.getAdapter().getItem(3)).getUri());

		AudioService service = host.service(AudioService.class);
		// Tapping position 1 plays the track titled first; next then moves on to the track titled
		// second.
		shadowOf(list).performItemClick(1);
		host.deliverStarts();
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals("first", ((TextView) screenActivity.findViewById(R.id.track_title)).getText().toString());
		assertEquals(View.VISIBLE, screenActivity.findViewById(R.id.pause).getVisibility());
		click(screenActivity, R.id.pause);
		assertEquals(PlaybackState.Paused, service.getState());
		// The elapsed time blinks while paused.
		View time = screenActivity.findViewById(R.id.time_current);
		// Advances looper time one blink interval at a time. The visibility read between the two
		// steps must differ from the visibility after the second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProgressTicker.BLINK_INTERVAL_MS));
		int shown = time.getVisibility();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProgressTicker.BLINK_INTERVAL_MS));
		assertTrue(shown != time.getVisibility());
		click(screenActivity, R.id.next);
		assertEquals("second", service.getNowPlayingText());
		click(screenActivity, R.id.stop);
		assertEquals(PlaybackState.Stopped, service.getState());

		// Menu choices change the service's playlist, and the modes are stored by enum name in the
		// AudioActivity preferences.
		select(screenActivity, R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylist().getPlaylistMode());
		select(screenActivity, R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
		assertEquals("SHUFFLE", app.getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", 0).getString("PLAYLIST_MODE", null));
		assertEquals("ALL_TRACKS", app.getSharedPreferences("com.mivorio.dev331365.app438468.AudioActivity", 0).getString("REPEAT_MODE", null));
		// A tap on an indicator moves its mode on: shuffle turns off, repeat-all turns repeat off.
		click(screenActivity, R.id.indicator_shuffle_box);
		assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylist().getPlaylistMode());
		click(screenActivity, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, service.getPlaylist().getRepeatMode());

		// Position 0 is a bundled track, so its info comes from the tags set up in setUp.
		contextItem(screenActivity, 6, 0);
		await(ScreenTest::infoShown);
		assertEquals("The Band", infoText(R.id.artist_text));
		assertEquals("1999", infoText(R.id.year_text));
		// Dropping the dialog makes the next showing prepare it afresh with the stream's info.
		closeInfo(screenActivity);
		// Position 3 is the stream, whose title and listener counts come from the local server's
		// status page.
		contextItem(screenActivity, 6, 3);
		await(ScreenTest::infoShown);
		assertTrue(infoText(R.id.title_text).endsWith("On air"));
		assertTrue(infoText(R.id.shoutcast_text).contains("Listeners: 12 (30 unique)"));
		closeInfo(screenActivity);

		// Group 4 shares the track at position 1. The text is the listening_to string filled with
		// that track's title.
		contextItem(screenActivity, 4, 1);
		Intent share = shadowOf(screenActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("first"));
		assertEquals(app.getString(R.string.listening_to, "first"), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * One test method per screen, so a failure names its screen. Each method runs the same
	 * checkScreen.
	 */
	@Test
	public void radio86315() throws Exception {
		checkScreen(86315);
	}

	@Test
	public void radio86316() throws Exception {
		checkScreen(86316);
	}

	@Test
	public void radio86318() throws Exception {
		checkScreen(86318);
	}

	@Test
	public void radio86319() throws Exception {
		checkScreen(86319);
	}

	@Test
	public void radio86320() throws Exception {
		checkScreen(86320);
	}

	@Test
	public void radio86321() throws Exception {
		checkScreen(86321);
	}

	@Test
	public void radio86322() throws Exception {
		checkScreen(86322);
	}

	@Test
	public void radio86323() throws Exception {
		checkScreen(86323);
	}

	@Test
	public void radio86326() throws Exception {
		checkScreen(86326);
	}

	@Test
	public void radio86330() throws Exception {
		checkScreen(86330);
	}

	@Test
	public void radio86331() throws Exception {
		checkScreen(86331);
	}

	@Test
	public void radio86332() throws Exception {
		checkScreen(86332);
	}

	@Test
	public void radio86333() throws Exception {
		checkScreen(86333);
	}

	@Test
	public void radio86334() throws Exception {
		checkScreen(86334);
	}

	@Test
	public void radio86325() throws Exception {
		checkScreen(86325);
	}

	@Test
	public void radio86328() throws Exception {
		checkScreen(86328);
	}

	@Test
	public void radio86324() throws Exception {
		checkScreen(86324);
	}

	@Test
	public void radio86327() throws Exception {
		checkScreen(86327);
	}

	@Test
	public void radio86317() throws Exception {
		checkScreen(86317);
	}

	@Test
	public void radio86329() throws Exception {
		checkScreen(86329);
	}
}
