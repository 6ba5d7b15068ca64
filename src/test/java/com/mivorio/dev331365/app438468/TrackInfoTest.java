/*
 * Checks the background lookups behind track info and ringtones. RemoteTrackInfoTask reads a
 * stream server's status page into StreamMetadata and falls back to the shared empty metadata when
 * the server cannot be reached. AssetLoadTask reads a bundled asset's tags into TrackInfo.
 * SetRingtoneService makes a bundled track the notification sound, or broadcasts an error. Each
 * task hands its result to a callback that fills an AtomicReference, which await polls while
 * idling the main looper.
 */
package com.mivorio.dev331365.app438468;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the UI thread until the task's result has been handed on. */
	static <T> T await(AtomicReference<T> result) throws Exception {
		// Polls up to 500 rounds of 10 ms (about 5 s) and returns null if no result arrived in
		// time.
		for (int i = 0; i < 500 && result.get() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result.get();
	}

	@Test
	public void aStreamLookupHandsOnTheServersStatistics() throws Exception {
		// The asserts below read this body field by field: first current listeners (12), second
		// status (1), fifth unique listeners (30), sixth bitrate (128). Everything after the sixth
		// comma is the title, kept whole with its own comma.
		HttpServer server = AudioCacheTest.serve("/7.html", "text/html",
				"<html><body>12,1,40,100,30,128,Artist - Song, live</body></html>".getBytes());
		try {
			AtomicReference<StreamMetadata> result = new AtomicReference<>();
			new RemoteTrackInfoTask(result::set).execute("http://127.0.0.1:" + server.getAddress().getPort() + "/radio");
			StreamMetadata metadata = await(result);
			assertEquals("Artist - Song, live", metadata.getSongTitle());
			assertEquals(12, metadata.getCurrentListeners());
			assertEquals(30, metadata.getUniqueListeners());
			assertEquals(128, metadata.getBitrate());
			assertEquals(1, metadata.getStatus());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aServerThatIsDownHandsOnTheEmptyMetadata() throws Exception {
		HttpServer server = AudioCacheTest.serve("/x", "text/plain", new byte[0]);
		int port = server.getAddress().getPort();
		// Stopping the server before the request leaves nothing listening on the port, so the
		// connection fails.
		server.stop(0);
		AtomicReference<StreamMetadata> result = new AtomicReference<>();
		new RemoteTrackInfoTask(result::set).execute("http://127.0.0.1:" + port + "/radio");
		// assertSame requires the one shared empty instance, not an equal new object.
		assertSame(StreamMetadata.empty(), await(result));
	}

	@Test
	public void aTagLookupHandsOnArtistAlbumAndYear() throws Exception {
		AssetFileDescriptor file = app.getAssets().openFd("Radio86315/intro.wav");
		// The tags are keyed to this asset's descriptor, offset and length, so the retriever
		// returns them only for a source built from the same values.
		DataSource source = DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Live");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		AtomicReference<TrackInfo> result = new AtomicReference<>();
		new AssetLoadTask(result::set).execute(file);
		TrackInfo info = await(result);
		assertEquals("The Band", info.getArtist());
		assertEquals("Live", info.getAlbum());
		assertEquals("1999", info.getYear());
	}

	/**
	 * Mounts external storage, then starts SetRingtoneService with the item, its asset folder and
	 * the notification type. A new ServiceHost runs the service and its worker looper at once, and
	 * the action of the last broadcast is returned.
	 */
	private String ringtoneAnswer(AudioItem item) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.startService(new Intent(app, SetRingtoneService.class)
				.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_ITEM", item)
				.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.AUDIO_FOLDER", "Radio86315")
				.putExtra("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION));
		new ServiceHost().deliverStarts();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void aBundledTrackBecomesTheNotificationSound() throws Exception {
		// An ASSET track in the Radio86315 folder, the same intro.wav the tag test opens.
		AudioItem intro = new AudioItem("intro.wav", "Intro", "", TrackType.ASSET);
		assertEquals("com.mivorio.dev331365.app438468.SetRingtoneService.RINGTONE_SET", ringtoneAnswer(intro));
		// After success, the system's default notification sound is set.
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void aTrackThatCantBeReadIsAnError() throws Exception {
		AudioItem missing = new AudioItem("missing.wav", "Missing", "", TrackType.ASSET);
		// A file name that is not in the folder ends with the ERROR broadcast instead of
		// RINGTONE_SET.
		assertEquals("com.mivorio.dev331365.app438468.SetRingtoneService.ERROR", ringtoneAnswer(missing));
	}
}
