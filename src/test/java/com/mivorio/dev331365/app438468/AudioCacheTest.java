/*
 * Drives AudioCacheService with intents against a local HTTP server and checks its broadcasts, its
 * per-URL cache state and the files it writes. Each action goes through send, which starts the
 * service and has the ServiceHost deliver the start. The broadcast log keeps every broadcast of
 * the test, so later checks look at its last entry. The server answers /track.mp3 with 20000 bytes
 * of audio/mpeg and /page.html with a short text/html body.
 */
package com.mivorio.dev331365.app438468;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	static final String EXTRA = "com.mivorio.dev331365.app438468.extra.";
	/**
	 * All zero bytes. Only the length, 20000, is checked, against the cached file and against the
	 * progress totals.
	 */
	static final byte[] TRACK = new byte[20000];
	private final Application app = RuntimeEnvironment.getApplication();
	private final ServiceHost host = new ServiceHost();
	private HttpServer server;
	private AudioCacheService cache;
	private String base;

	/** A server on this machine: /track.mp3 is audio, /page.html a web page. */
	static HttpServer serve(String path, String type, byte[] body) throws Exception {
		// Port 0 lets the system pick a free port, which setUp reads back to build base, so runs
		// don't depend on a fixed port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().add("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = serve("/track.mp3", "audio/mpeg", TRACK);
		server.createContext("/page.html", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			// The declared length of 5 matches the five bytes written, so the response is complete
			// and only its content type marks it as not audio.
			exchange.sendResponseHeaders(200, 5);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("<p>x</p>".getBytes(), 0, 5);
			}
		});
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		cache = host.service(AudioCacheService.class);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * The value goes under the shared extra prefix, so FROM_URI is sent as
	 * com.mivorio.dev331365.app438468.extra.FROM_URI.
	 */
	private void send(String action, String extra, String value) throws Exception {
		app.startService(new Intent("com.mivorio.dev331365.app438468.AudioCache.action." + action, null, app,
				AudioCacheService.class).putExtra(EXTRA + extra, value));
		host.deliverStarts();
	}

	/**
	 * Returns the action suffix of every broadcast whose action starts with prefix, in the order
	 * sent. For example, an action ending in AudioCache.broadcast.DOWNLOADED gives DOWNLOADED.
	 */
	private List<String> broadcasts(String prefix) {
		List<String> names = new ArrayList<>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (sent.getAction().startsWith(prefix)) names.add(sent.getAction().substring(prefix.length()));
		}
		return names;
	}

	private List<String> cacheBroadcasts() {
		return broadcasts("com.mivorio.dev331365.app438468.AudioCache.broadcast.");
	}

	@Test
	public void aDownloadedTrackIsCachedReportedOnceAndDeleted() throws Exception {
		String url = base + "/track.mp3";
		send("DOWNLOAD", "FROM_URI", url);
		// The whole sequence is compared, so an added, missing or reordered cache broadcast fails
		// here.
		assertEquals(List.of("STATUS_CHANGE", "STATUS_CHANGE", "DOWNLOADING", "STATUS_CHANGE", "DOWNLOADED"), cacheBroadcasts());
		assertTrue(cache.isCached(url));
		assertEquals(CacheState.DOWNLOADED, cache.getStatus(url));
		File file = new File(cache.getFilePath(url));
		assertEquals(TRACK.length, file.length());

		long total = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (sent.getAction().endsWith("FileDownloader.broadcast.PROGRESS")) {
				total = sent.getLongExtra(EXTRA + "TOTAL_BYTES", 0);
				assertEquals(TRACK.length, total);
			}
		}
		// total stays 0 unless at least one progress broadcast arrived, so this line also requires
		// that progress was reported; each such broadcast must already carry the full 20000 as its
		// total.
		assertEquals(TRACK.length, total);

		send("DOWNLOAD", "FROM_URI", url);
		// A second download of a URL that is already cached must end with ALREADY_IN_CACHE.
		assertEquals("ALREADY_IN_CACHE", cacheBroadcasts().get(cacheBroadcasts().size() - 1));

		send("DELETE", "FROM_URI", url);
		// The deletion is polled up to 100 times at 20 ms, about two seconds. A short sleep and an
		// idle then let anything posted to the main looper run before the checks.
		for (int i = 0; i < 100 && file.exists(); i++) Thread.sleep(20);
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertFalse(cache.isCached(url));
		assertEquals("DELETED", cacheBroadcasts().get(cacheBroadcasts().size() - 1));
	}

	@Test
	public void aWebPageInPlaceOfAudioIsRefused() throws Exception {
		String url = base + "/page.html";
		send("DOWNLOAD", "FROM_URI", url);
		assertEquals("ERROR", cacheBroadcasts().get(cacheBroadcasts().size() - 1));
		assertEquals(CacheState.ERROR, cache.getStatus(url));
		// A refused download leaves no file at the path the URL would be cached under.
		assertFalse(new File(cache.getFilePath(url)).exists());
	}

	@Test
	public void aSavedCacheLoadsBackTheSame() throws Exception {
		String url = base + "/track.mp3";
		send("DOWNLOAD", "FROM_URI", url);
		String path = cache.getFilePath(url);
		send("SAVE_CACHE", "FILENAME", "Radio86315_cache.dat");
		// Marks the URL as neither available nor downloaded, so only the LOAD_CACHE that follows
		// can bring back the DOWNLOADED state and the same path.
		cache.setAvailable(url, false);
		cache.setStatus(url, CacheState.NONE);
		send("LOAD_CACHE", "FILENAME", "Radio86315_cache.dat");
		// STATUS_CHANGE broadcasts are dropped, so the last two remaining names are the results of
		// the save and the load.
		List<String> files = cacheBroadcasts().stream().filter(n -> !n.equals("STATUS_CHANGE")).toList();
		assertEquals(List.of("SAVED", "LOADED"), files.subList(files.size() - 2, files.size()));
		assertTrue(cache.isCached(url));
		assertEquals(CacheState.DOWNLOADED, cache.getStatus(url));
		assertEquals(path, cache.getFilePath(url));
	}
}
