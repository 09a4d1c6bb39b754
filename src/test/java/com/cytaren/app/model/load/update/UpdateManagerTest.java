/*
 * Runs UpdateManager's update check with StubServer either offering a new APK or offering none.
 * With a new version, the test checks the notice dialog, the progress dialog shown after
 * accepting, and the install intent, whose file must hold the served bytes. Without one, it
 * expects the up-to-date toast. waitUntil polls because the check and the download run off the
 * main thread, while dialogs and toasts appear through the main looper.
 */
package com.cytaren.app.model.load.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.cytaren.app.R;
import com.cytaren.server.StubServer;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private Activity activity;

	@Before
	public void setUp() {
		StubServer.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void waitUntil(Callable<Boolean> done) throws Exception {
		// Gives up after 200 tries of 25 ms, about five seconds, and leaves the assertions that
		// follow to fail.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
			// Idling runs the main-thread posts that show dialogs, toasts or start the install.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void newVersionIsOfferedDownloadedAndOpened() throws Exception {
		byte[] apk = new byte[20000];
		for (int i = 0; i < apk.length; i++) {
			// Bytes that vary along the array, so a shifted or truncated copy would not match.
			apk[i] = (byte) (i * 7);
		}
		StubServer.newVersion("/update/cytaren.apk", apk);
		new UpdateManager(activity).checkUpdate(true);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(notice);
		assertEquals(activity.getString(R.string.soft_update_title), shadowOf(notice).getTitle().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.soft_updating), shadowOf(progress).getTitle().toString());
		assertNotNull(progress.findViewById(R.id.update_progress));
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data points at the saved file, which is read back and compared
		// whole with the served bytes.
		File file = new File(install.getData().getPath());
		byte[] saved = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		in.read(saved);
		in.close();
		assertArrayEquals(apk, saved);
	}

	@Test
	public void noNewVersionSaysUpToDate() throws Exception {
		new UpdateManager(activity).checkUpdate(true);
		waitUntil(() -> ShadowToast.getLatestToast() != null);

		assertEquals(activity.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
	}
}
