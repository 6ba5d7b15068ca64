/*
 * Checks under Robolectric that a screen's lifecycle drives an injected first ad network and adds
 * no ad view to the layout. It also checks that the interstitial listener restarts a paused track
 * through AudioService. The first test plants a fake network in AdManager's private static slot by
 * reflection. The @After method clears that slot so the fake can't carry into other tests.
 */
package com.mivorio.dev331365.app438468;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static Field slot() throws Exception {
		// The field is static, so set and get are called with a null owner.
		Field first = AdManager.class.getDeclaredField("firstNetwork");
		first.setAccessible(true);
		return first;
	}

	@After
	public void emptySlot() throws Exception {
		slot().set(null, null);
	}

	@Test
	public void aScreensLifeCycleRunsTheAdNetworksWithNoAdShown() throws Exception {
		List<String> calls = new ArrayList<>();
		slot().set(null, new FirstAdNetwork() {
			@Override void prepare(Activity activity) { calls.add("prepare " + activity.getClass().getSimpleName()); }
			@Override void start(Activity activity) { calls.add("start"); }
			@Override void stop(Activity activity) { calls.add("stop"); }
		});
		// setup() runs create, start and resume and makes the window visible; pause().stop() then
		// adds the stop call, giving exactly three recorded calls in this order.
		ActivityController<Dashboard_000> dashboard = Robolectric.buildActivity(Dashboard_000.class).setup();
		dashboard.pause().stop();
		assertEquals(List.of("prepare Dashboard_000", "start", "stop"), calls);
		ViewGroup root = (ViewGroup) dashboard.get().findViewById(R.id.RootView);
		// A single child under RootView means no ad view was inserted into the screen's layout.
		assertEquals(1, root.getChildCount());
	}

	@Test
	public void closingAnInterstitialResumesThePausedTrack() {
		AudioItem paused = new AudioItem("intro.wav", "Intro", "", TrackType.ASSET);
		// The test seeds this static state first. The assertions then expect the paused item to
		// come back in a PLAY_IF_PAUSED start of AudioService, and both pausedAudioItem and
		// adContext to be cleared.
		InterstitialHelperBase.adContext = app;
		InterstitialHelperBase.handleAudio = true;
		InterstitialHelperBase.pausedAudioItem = paused;
		new InterstitialAdManager().listener.b();
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals("com.mivorio.dev331365.app438468.audio.action.PLAY_IF_PAUSED", sent.getAction());
		assertEquals(AudioService.class.getName(), sent.getComponent().getClassName());
		assertEquals(paused, sent.getParcelableExtra("com.mivorio.dev331365.app438468.extra.AUDIO_ITEM"));
		assertNull(InterstitialHelperBase.pausedAudioItem);
		assertNull(InterstitialHelperBase.adContext);
	}
}
