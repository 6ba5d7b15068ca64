/*
 * Tests the playlist model without playback. It covers expanding a screen's track arrays into a
 * Playlist, saving and loading with PlaylistStore, and parceling an AudioItem. It also covers
 * sequential and shuffled navigation and PlaylistAdapter's rows. Every test starts from
 * screenPlaylist, whose four items are intro.wav, two bundled songs matched by a wildcard entry
 * and one live stream.
 */
package com.mivorio.dev331365.app438468;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a fresh playlist on each call, so one test's index, mode or repeat changes don't
	 * carry into another.
	 */
	private Playlist screenPlaylist() {
		return new PlaylistBuilder(app).setId("Radio86315/radio_playlist_438468_331365_86315")
				.setTrackArrays(app, R.array.Radio86315_track_files, R.array.Radio86315_track_titles,
						R.array.Radio86315_track_descriptions, R.array.Radio86315_track_types)
				.build();
	}

	private static List<String> uris(Playlist playlist) {
		List<String> uris = new ArrayList<>();
		for (AudioItem item : playlist.getTracks()) uris.add(item.getUri());
		return uris;
	}

	@Test
	public void aWildcardEntryExpandsToTheBundledFilesItMatches() {
		assertTrue(Playlist.isExpandable(app, R.array.Radio86315_track_types, R.array.Radio86315_track_files));
		Playlist playlist = screenPlaylist();
		// Here the folder equals the id's first path segment, Radio86315.
		assertEquals("Radio86315", playlist.getFolder());
		// The wildcard entry is replaced by the bundled files it matches, in this order; item 1,
		// songs/first.wav, gets the title first.
		assertEquals(List.of("intro.wav", "songs/first.wav", "songs/second.wav", "http://stream.example.com:8000/radio86315"),
				uris(playlist));
		assertEquals("first", playlist.getItem(1).getTitle());
		assertTrue(playlist.getItem(1).isAsset());
		assertTrue(playlist.getItem(3).getTrackType().isLiveStream());
	}

	@Test
	public void aSavedPlaylistLoadsBackEqual() throws Exception {
		Playlist saved = screenPlaylist();
		new PlaylistStore(saved).save(app, "Radio86315_playlist.json");
		PlaylistStore store = new PlaylistStore();
		store.load(app, "Radio86315_playlist.json");
		Playlist loaded = store.getPlaylist(app);
		// The loaded playlist is a new object, yet it matches the saved one, with equal id, folder
		// and track list.
		assertNotSame(saved, loaded);
		assertTrue(loaded.matches(saved));
		assertEquals(saved.getId(), loaded.getId());
		assertEquals(saved.getFolder(), loaded.getFolder());
		assertEquals(saved.getTracks(), loaded.getTracks());
		// The store's timestamp must fall within a minute of now, so it is set during this run.
		assertTrue(Math.abs(System.currentTimeMillis() - store.timestamp) < 60000);
	}

	@Test(expected = java.io.FileNotFoundException.class)
	public void loadingAMissingFileThrowsFileNotFound() throws Exception {
		new PlaylistStore().load(app, "missing.json");
	}

	@Test
	public void anAudioItemSurvivesAParcel() {
		AudioItem item = screenPlaylist().getItem(3);
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(item, 0);
		// The position must be rewound to 0, or readParcelable would start after the data just
		// written.
		parcel.setDataPosition(0);
		AudioItem back = parcel.readParcelable(AudioItem.class.getClassLoader());
		assertEquals(item, back);
		assertEquals(TrackType.LIVE_STREAM, back.getTrackType());
	}

	@Test
	public void sequentialNavigationFollowsTheRepeatModeAtBothEnds() {
		Playlist playlist = screenPlaylist();
		playlist.setCurrentIndex(3);
		// At the last index with repeat off there is no next track on end of track, reported as
		// -1.
		assertEquals(-1, playlist.getNextIndex(AdvanceReason.END_OF_TRACK));
		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK gives the same index 3 on end of track but -1 for a manual advance.
		assertEquals(3, playlist.getNextIndex(AdvanceReason.END_OF_TRACK));
		assertEquals(-1, playlist.getNextIndex(AdvanceReason.MANUAL));
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		// ALL_TRACKS wraps forward from 3 to 0 and back from 0 to 3.
		playlist.moveToNext(AdvanceReason.MANUAL);
		assertEquals(0, playlist.getCurrentIndex());
		playlist.moveToPrevious();
		assertEquals(3, playlist.getCurrentIndex());
		playlist.setRepeatMode(RepeatMode.OFF);
		playlist.setCurrentIndex(0);
		// With repeat off, moving back from 0 leaves the index at 0.
		playlist.moveToPrevious();
		assertEquals(0, playlist.getCurrentIndex());
		playlist.moveToNext(AdvanceReason.MANUAL);
		assertEquals(1, playlist.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEachTrackOnceThenStopsOrWraps() {
		Playlist playlist = screenPlaylist();
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		HashSet<Integer> played = new HashSet<>();
		// Four end-of-track moves under SHUFFLE must visit four distinct indexes, the whole
		// playlist, after which the next index is -1.
		for (int i = 0; i < playlist.size(); i++) {
			playlist.moveToNext(AdvanceReason.END_OF_TRACK);
			played.add(playlist.getCurrentIndex());
		}
		assertEquals(4, played.size());
		int last = playlist.getCurrentIndex();
		assertEquals(-1, playlist.getNextIndex(AdvanceReason.END_OF_TRACK));
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		playlist.moveToNext(AdvanceReason.END_OF_TRACK);
		// After the wrap under ALL_TRACKS, moving back returns to the last track of the finished
		// round, so previous follows play order, not index order.
		playlist.moveToPrevious();
		assertEquals(last, playlist.getCurrentIndex());
	}

	@Test
	public void theAdapterShowsOneRowPerItemWithItsTitle() {
		Playlist playlist = screenPlaylist();
		PlaylistAdapter adapter = new PlaylistAdapter(app, playlist, android.R.layout.simple_list_item_2);
		assertEquals(playlist.size(), adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++) {
			// simple_list_item_2 supplies text1 for the title; a new FrameLayout serves as parent
			// because the rows are built outside a list view.
			TextView title = adapter.getView(i, null, new FrameLayout(app)).findViewById(android.R.id.text1);
			assertEquals(playlist.getItem(i).getTitle(), title.getText().toString());
		}
	}
}
