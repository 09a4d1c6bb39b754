/*
 * Runs the app under Robolectric from its launch intent and follows the chain of activities it
 * starts. Each activity is built and set up, then the main looper runs until that activity starts
 * another or the wait times out. The last activity's visible texts are printed depth-first, and
 * its window is laid out at 480 by 800 px, drawn into a bitmap and saved as target/launch.png.
 */
package com.cytaren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytaren.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, with Robolectric as the host: `mvn -q test -Dtest=Launch`. It starts the stand-in
 * server, launches the manifest's launcher activity, follows each activity it starts, prints the
 * texts of the screen it lands on and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		StubServer.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = null;
		while (intent != null) {
			System.out.println("start " + intent.getComponent().getClassName());
			// Robolectric's setup drives the activity through create, start and resume with the
			// given intent, so its views exist before the wait.
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			final Activity current = activity;
			final Intent[] next = new Intent[1];
			try {
				// A timeout from waitFor ends the loop rather than the test. next stays null, so
				// the activity that started nothing is the screen reported.
				TestRun.waitFor(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null);
			} catch (AssertionError timedOut) {
			}
			intent = next[0];
		}
		View root = activity.getWindow().getDecorView();
		print(root);
		// The decor view is measured and laid out by hand at exactly 480 by 800 before drawing, so
		// the bitmap gets a complete layout of that size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/launch.png");
	}

	private static void print(View view) {
		// Hidden views are skipped along with their whole subtrees, and empty TextViews print
		// nothing.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
