package com.cytaren.app.model.load.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.cytaren.app.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The update check goes to www.service.example, which stubs/hosts maps to 127.0.0.1; this test
 * answers there itself on port 80.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private HttpServer server;
	private String answer;
	private String query;
	private final byte[] apk = new byte[20000];
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 7);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					byte[] reply = exchange.getRequestURI().getPath().equals("/system.do") ? answer.getBytes("UTF-8") : apk;
					if (reply != apk) {
						query = exchange.getRequestURI().getQuery();
					}
					exchange.sendResponseHeaders(200, reply.length);
					exchange.getResponseBody().write(reply);
				} catch (Exception e) {
				}
				exchange.close();
			}
		});
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void newVersionIsOfferedDownloadedAndOpened() throws Exception {
		answer = "{\"returnCode\":\"0000\",\"url\":\"http://www.service.example/update/cytaren.apk\"}";
		new UpdateManager(activity).checkUpdate(true);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(notice);
		assertTrue(query.startsWith("method=updVersion&version=3.3.0"));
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
		File file = new File(install.getData().getPath());
		byte[] saved = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		in.read(saved);
		in.close();
		assertArrayEquals(apk, saved);
	}

	@Test
	public void otherCodeSaysUpToDate() throws Exception {
		answer = "{\"returnCode\":\"0001\"}";
		new UpdateManager(activity).checkUpdate(true);
		waitUntil(() -> ShadowToast.getLatestToast() != null);

		assertEquals(activity.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
	}
}
