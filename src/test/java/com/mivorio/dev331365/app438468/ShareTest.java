/*
 * Checks the share action on the dashboard menu. The provider lists the share targets registered
 * with the package manager. Launching one starts it with the share intent and records the choice
 * in share_history.xml, and a freshly built model reads that history back and ranks the chosen
 * target first. setUp clears ActivityChooserModel's cached instances, so each test, and the second
 * half of the first test, gets a model that loads from the file. An interceptor that returns true
 * takes the choice: nothing starts and nothing is recorded.
 */
package com.mivorio.dev331365.app438468;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private Application app;
	private Activity dashboard;
	private ShareActionProvider provider;

	@Before
	public void setUp() throws Exception {
		// The models are kept per history file for the life of the process; each test starts anew.
		java.lang.reflect.Field instances = ActivityChooserModel.class.getDeclaredField("sInstances");
		instances.setAccessible(true);
		((Map<?, ?>) instances.get(null)).clear();
		app = RuntimeEnvironment.getApplication();
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Two targets answer a plain-text send intent, registered Mail first and Chat second.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, target("org.mail", "Mail"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, target("org.chat", "Chat"));
		dashboard = AppStart.startLauncher();
		MenuBuilder menu = new MenuBuilder(dashboard);
		dashboard.getClass().getMethod("onCreateOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(dashboard, menu);
		provider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
	}

	/**
	 * A minimal resolve entry: the activity name is the package name plus .ShareActivity, and the
	 * label becomes the menu title.
	 */
	private static ResolveInfo target(String packageName, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".ShareActivity";
		info.nonLocalizedLabel = label;
		return info;
	}

	private SubMenu shareSubMenu() {
		// onPrepareSubMenu fills a new submenu each time from the model's current ranking.
		SubMenu subMenu = new MenuBuilder(dashboard).addSubMenu("share");
		provider.onPrepareSubMenu(subMenu);
		return subMenu;
	}

	@Test
	public void choosingATargetStartsItWithTheShareIntentAndRanksItFirstAfterReload() throws Exception {
		SubMenu subMenu = shareSubMenu();
		assertEquals(2, subMenu.size());
		assertEquals("Mail", subMenu.getItem(0).getTitle().toString());
		assertEquals("Chat", subMenu.getItem(1).getTitle().toString());

		((MenuItemImpl) subMenu.getItem(1)).invoke();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("org.chat.ShareActivity", started.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, started.getAction());
		assertEquals(dashboard.getString(R.string.listening_to, dashboard.getString(R.string.app_name)),
				started.getStringExtra(Intent.EXTRA_TEXT));

		File history = app.getFileStreamPath("share_history.xml");
		// The history file may be written after invoke returns, so it is polled up to 100 times,
		// 20 ms apart (about 2 s).
		for (int i = 0; i < 100 && !(history.exists() && read(history).contains("org.chat")); i++) Thread.sleep(20);
		assertTrue(read(history).contains("org.chat/org.chat.ShareActivity"));

		// A new model reads the file back, and the chosen target comes first.
		setUp();
		ActivityChooserModel model = ActivityChooserModel.getInstance(app, "share_history.xml");
		// Waits for the records to load, then idles the main looper before the ranking is read.
		for (int i = 0; i < 100 && model.historicalRecords.isEmpty(); i++) Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, model.historicalRecords.size());
		// With its single stored record, Chat now ranks ahead of Mail.
		assertEquals("Chat", shareSubMenu().getItem(0).getTitle().toString());
	}

	@Test
	public void anInterceptorThatTakesTheChoiceStopsTheLaunch() {
		ActivityChooserModel model = ActivityChooserModel.getInstance(app, "share_history.xml");
		// Returning true tells the model the interceptor has handled the choice.
		model.setLaunchInterceptor(() -> true);
		((MenuItemImpl) shareSubMenu().getItem(0)).invoke();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(model.historicalRecords.isEmpty());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
