/*
 * Checks the crash path. With CrashHandler installed, an uncaught exception on a background thread
 * must start CrashActivity and finish MainActivity. Building that CrashActivity must show the exit
 * dialog, and confirming the dialog must finish the screen and kill the process. The previous
 * default uncaught-exception handler is restored at the end, so later tests keep their own.
 */
package com.cytaren.app.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.TestRun;
import com.cytaren.app.model.crash.CrashHandler;
import com.cytaren.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashActivityTest {
	@Test
	public void crashShowsTheDialogAndEndsTheApp() throws Exception {
		StubServer.reset();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// 同CytarenApplication在ApplicationConfig.showCrash为true时
			CrashHandler.getInstance((CytarenApplication) RuntimeEnvironment.getApplication());
			Thread crash = new Thread(() -> {
				throw new IllegalStateException("崩溃");
			});
			// The exception is thrown on a separate thread with no handler of its own, and join
			// waits for that thread to end before any checks.
			crash.start();
			crash.join();
			Intent[] next = new Intent[1];
			// The started activity is read from the application's shadow rather than from main.
			TestRun.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
			assertEquals(CrashActivity.class.getName(), next[0].getComponent().getClassName());
			TestRun.waitFor(() -> main.isFinishing());

			// Clearing the recorded kills first means the final wasKilled check can only reflect
			// the dialog's button.
			ShadowProcess.clearKilledProcesses();
			CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, next[0]).setup().get();
			TestRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("程序异常崩溃, 点击确定退出应用!", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestRun.waitFor(() -> screen.isFinishing());
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
