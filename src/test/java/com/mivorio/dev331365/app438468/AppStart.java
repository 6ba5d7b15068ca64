/*
 * Launches the app's entry activity in Robolectric with native graphics and renders its window
 * into a 480x800 bitmap. It writes that image and the visible texts under target. startLauncher is
 * also used by DashboardTest, and it idles the main looper before returning the activity.
 */
package com.mivorio.dev331365.app438468;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Starts the app as its host would: the manifest's launcher activity, shown in a 480x800 window.
 * Leaves target/start.png (the window) and target/start.txt (the texts on screen).
 * Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/** The activity that the manifest's MAIN/LAUNCHER entry names, started and resumed. */
	static Activity startLauncher() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so the activity the manifest marks as
		// launcher is started, and it receives that same intent.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		// Runs the tasks the activity posted to the main looper during setup, so the returned
		// screen has settled.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void start() throws Exception {
		Activity activity = startLauncher();
		// A short real-time wait lets work on other threads post its results; the second idle then
		// applies them before the capture.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480x800 by hand, so the view and the
		// bitmap it is drawn into have the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter texts = new PrintWriter(new File("target/start.txt"), "UTF-8")) {
			texts.println("title: " + activity.getTitle());
			printTexts(root, texts);
		}
	}

	private static void printTexts(View view, PrintWriter out) {
		// Only TextViews that are shown and have text are written, depth first in child order, so
		// the file follows the view tree.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
