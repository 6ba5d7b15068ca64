/*
 * Starts the launcher with AppStart.startLauncher and checks the dashboard grid's 20 cells. Each
 * cell must show its screen title from activity_000_titles and an icon. Icons come from the
 * adapter's IconLoader thread, reached by reflection, so the test waits for that thread before
 * building cells.
 */
package com.mivorio.dev331365.app438468;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	@Test
	public void launcherShowsOneCellPerScreenWithItsIcon() throws Exception {
		Activity activity = AppStart.startLauncher();
		assertEquals(Dashboard_000.class, activity.getClass());
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		String[] titles = activity.getResources().getStringArray(R.array.activity_000_titles);
		assertEquals(20, grid.getAdapter().getCount());

		IconLoader loader = (IconLoader) field(grid.getAdapter(), "iconLoader");
		// Waits at most five seconds for the loader thread, then idles the main looper so anything
		// it posted there runs before the drawables are checked.
		loader.loaderThread.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < titles.length; i++) {
			LinearLayout cell = (LinearLayout) grid.getAdapter().getView(i, null, grid);
			assertEquals(titles[i], ((TextView) cell.getChildAt(1)).getText().toString());
			assertNotNull(((ImageView) cell.getChildAt(0)).getDrawable());
		}
	}

	/**
	 * getDeclaredField looks only at the owner's runtime class, so a field declared in a
	 * superclass would throw NoSuchFieldException.
	 */
	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
