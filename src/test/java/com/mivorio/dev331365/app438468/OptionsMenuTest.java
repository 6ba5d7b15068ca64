/*
 * Checks the dashboard's options menu under Robolectric. The settings item starts the preferences
 * screen, whose play-mode list stores its choice and shows it as the summary. The about item shows
 * a dialog with the app name and version. An item the shared helper does not know is reported as
 * unhandled. Each test starts the launcher through AppStart and picks items through select, which
 * builds the menu and chooses an item the way the framework would.
 */
package com.mivorio.dev331365.app438468;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
	/**
	 * Both callbacks are looked up by reflection on the activity's runtime class because they take
	 * ActionBarSherlock's Menu and MenuItem, not the types Activity declares. The helper asserts
	 * that the item was handled (true) and returns it.
	 */
	private static MenuItem select(Activity activity, int itemId) throws Exception {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.getClass().getMethod("onCreateOptionsMenu", Menu.class).invoke(activity, menu);
		MenuItem item = menu.findItem(itemId);
		assertTrue((Boolean) activity.getClass().getMethod("onOptionsItemSelected", MenuItem.class).invoke(activity, item));
		return item;
	}

	@Test
	public void settingsOpensPreferencesWhoseChosenPlayModeIsStoredAndShown() throws Exception {
		Activity dashboard = AppStart.startLauncher();
		select(dashboard, R.id.settings);
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(PodcastPreferences.class.getName(), started.getComponent().getClassName());

		PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class, started).setup().get();
		ListPreference playMode = (ListPreference) prefs.findPreference("DEFAULT_PLAY_MODE");
		// Before any choice the summary shows the stream default, and the static reader agrees
		// with it.
		assertEquals("Stream", playMode.getSummary().toString());
		assertEquals(PlayerType.STREAM, PodcastPreferences.getDefaultPlayMode(prefs));

		// setValue stores the enum's name, and both the summary and getDefaultPlayMode follow the
		// new value at once.
		playMode.setValue(PlayerType.DOWNLOAD.name());
		assertEquals("Download first", playMode.getSummary().toString());
		assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(prefs));
	}

	@Test
	public void aboutShowsTheAppNameAndVersion() throws Exception {
		Activity dashboard = AppStart.startLauncher();
		select(dashboard, R.id.about);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		// The expected message is the app name, a space, and the version string.
		assertEquals(dashboard.getString(R.string.app_name) + " 1.0",
				shadowOf(about).getMessage().toString());
	}

	@Test
	public void itemsTheHelperDoesNotKnowAreLeftToTheScreen() throws Exception {
		Activity dashboard = AppStart.startLauncher();
		// The item carries the share id but is built outside onCreateOptionsMenu.
		// handleOptionsItem returns false for it, leaving the screen to handle it.
		MenuItem other = new MenuBuilder(dashboard).add(0, R.id.share, 0, "other");
		assertFalse(ActionBarHelper.handleOptionsItem(dashboard, other));
	}
}
