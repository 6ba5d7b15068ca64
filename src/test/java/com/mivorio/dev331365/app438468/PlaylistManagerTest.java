/*
 * Drives every screen's playlist manager service, Radio86315 through Radio86334, through the
 * intents its screen would send and through its static members by reflection. For each manager it
 * checks the broadcasts, the status kept in preferences, and the saved JSON file. checkManager
 * runs one manager through these steps in order: expand and save, load, load a file older than the
 * allowed age, load a deleted file, then cancel followed by expand. Each step relies on the file
 * and state the previous step left. Intents are started on the application, and ServiceHost
 * delivers them and runs the worker looper before the asserts read the broadcasts.
 */
package com.mivorio.dev331365.app438468;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/** Each screen's playlist manager, driven as its screen drives it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Prefix shared by every manager's extra keys. Action and broadcast names carry the screen
	 * number instead.
	 */
	private static final String EXTRA = "com.mivorio.dev331365.app438468.PlaylistManager.extra.";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ServiceHost host = new ServiceHost();

	/**
	 * Each screen has its own manager class, found by name, so the same checks run for all of
	 * them.
	 */
	private static Class<?> manager(int screen) throws Exception {
		return Class.forName("com.mivorio.dev331365.app438468.Radio" + screen + "_PlaylistManager");
	}

	/**
	 * Invokes, as a static method, the first declared method whose name and argument count match;
	 * private methods are included. Overloads are told apart only by count. A null argument must
	 * be cast to Object so it is passed as one argument rather than as the varargs array.
	 */
	private static Object call(Class<?> type, String name, Object... args) throws Exception {
		for (Method m : type.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** The status that the manager keeps in its preferences, through its own static reader. */
	private static PlaylistStatus storedStatus(Class<?> type, Application app) throws Exception {
		// Picks the declared method that returns PlaylistStatus and takes one parameter, whatever
		// its name.
		for (Method m : type.getDeclaredMethods()) {
			if (m.getReturnType() == PlaylistStatus.class && m.getParameterCount() == 1) {
				m.setAccessible(true);
				return (PlaylistStatus) m.invoke(null, app);
			}
		}
		throw new NoSuchMethodException("status");
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Throws if nothing has been broadcast yet.
		return sent.get(sent.size() - 1);
	}

	private void start(int screen, String action, Intent intent) throws Exception {
		// setClass makes the intent explicit so Robolectric records it for that manager.
		// deliverStarts then runs it before this method returns.
		intent.setAction("com.mivorio.dev331365.app438468.Radio" + screen + ".PlaylistManager.action." + action);
		intent.setClass(app, manager(screen));
		app.startService(intent);
		host.deliverStarts();
	}

	private int array(int screen, String name) {
		// getIdentifier returns 0 when no array has that name.
		return app.getResources().getIdentifier("Radio" + screen + "_track_" + name, "array", app.getPackageName());
	}

	private void checkManager(int screen) throws Exception {
		Class<?> type = manager(screen);
		String broadcast = "com.mivorio.dev331365.app438468.Radio" + screen + ".PlaylistManager.broadcast.";
		String file = "Radio" + screen + "_playlist.json";
		String id = "Radio" + screen + "/radio_playlist_438468_331365_" + screen;
		// The manager expands into its current playlist. It is seeded with an empty playlist whose
		// id the expanded broadcast must echo.
		call(type, "setCurrentPlaylist", new PlaylistBuilder(app).setId(id).build());

		start(screen, "EXPAND", new Intent().putExtra(EXTRA + "FILES_RES_ID", array(screen, "files"))
				.putExtra(EXTRA + "TITLES_RES_ID", array(screen, "titles"))
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array(screen, "descriptions"))
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", array(screen, "types"))
				.putExtra(EXTRA + "FILENAME", file).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
		// With SAVE_AFTER_EXPANDING the manager broadcasts expanded and then saved, so the
		// expanded broadcast is second from last.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(broadcast + "PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());
		assertEquals(id, sent.get(sent.size() - 2).getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertEquals(broadcast + "PLAYLIST_SAVED", lastBroadcast().getAction());
		assertEquals(PlaylistStatus.SAVED, storedStatus(type, app));
		Playlist expanded = (Playlist) call(type, "getCurrentPlaylist");
		// The screen's arrays expand to four tracks.
		assertEquals(4, expanded.size());
		assertTrue(app.getFileStreamPath(file).exists());

		// Clearing the current playlist means the next LOAD can fill it only from the file.
		call(type, "setCurrentPlaylist", (Object) null);
		start(screen, "LOAD", new Intent().putExtra(EXTRA + "FILENAME", file));
		assertEquals(broadcast + "PLAYLIST_LOADED", lastBroadcast().getAction());
		// A successful load leaves the status FRESH, not SAVED.
		assertEquals(PlaylistStatus.FRESH, storedStatus(type, app));
		Playlist loaded = (Playlist) call(type, "getCurrentPlaylist");
		assertNotNull(loaded);
		assertTrue(loaded.matches(expanded));
		assertEquals(expanded.getTracks(), loaded.getTracks());

		File saved = app.getFileStreamPath(file);
		// Back-dates the file by two days (2 × 86,400,000 ms). Against a one-day MAX_AGE_MILLISECS
		// the file is too old, so the load reports STALE.
		assertTrue(saved.setLastModified(System.currentTimeMillis() - 2 * 86400000L));
		start(screen, "LOAD", new Intent().putExtra(EXTRA + "FILENAME", file)
				.putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L));
		assertEquals(broadcast + "PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
		assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.STALE, storedStatus(type, app));

		// With the file gone, the same load reports NOT_FOUND; no maximum age is passed here.
		assertTrue(saved.delete());
		start(screen, "LOAD", new Intent().putExtra(EXTRA + "FILENAME", file));
		assertEquals(broadcast + "PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
		assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.NOT_FOUND, storedStatus(type, app));

		// An expansion that a cancel came before is reported once, as cancelled.
		start(screen, "CANCEL", new Intent());
		// Counting after the cancel checks that the following expansion adds exactly one
		// broadcast.
		int before = shadowOf(app).getBroadcastIntents().size();
		start(screen, "EXPAND", new Intent());
		assertEquals(before + 1, shadowOf(app).getBroadcastIntents().size());
		assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, storedStatus(type, app));
	}

	@Test
	public void everyManagerExpandsSavesLoadsAndReportsStaleAndMissingFiles() throws Exception {
		// Screens 86315 to 86334 inclusive, twenty managers, run in one test and share one
		// application. Older broadcasts stay in the list, so the checks read only the newest ones.
		for (int screen = 86315; screen <= 86334; screen++) {
			try {
				checkManager(screen);
			} catch (AssertionError | Exception e) {
				// Wraps any failure with the manager's name so the report shows which screen
				// broke; the loop stops at the first failure.
				throw new AssertionError("Radio" + screen + "_PlaylistManager: " + e, e);
			}
		}
	}
}
