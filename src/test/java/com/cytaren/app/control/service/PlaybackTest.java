/*
 * Playback tests for `MediaManage` and `MediaPlayerService` through `PlayHost`, which hands
 * recorded service starts to a single service and runs the main looper while waiting. Before each
 * test, the server stub and all static player state are reset, and one user seeds scene 12 with
 * two songs. Songs end by moving the shadowed clock forward by `SONG_MS`. The tests check the
 * notification title, lyric files, pause and resume, the order modes, listen reporting, skipping
 * songs that can't be played, and local files. The service is destroyed after each test so that
 * its timer and player don't reach into the next test.
 */
package com.cytaren.app.control.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.load.file.DownloadUtil;
import com.cytaren.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	@Before
	public void seed() {
		StubServer.reset();
		PlayHost.reset();
		// `seed` restores whatever user was set before it, so clearing this first leaves no one
		// signed in after seeding.
		Constants.userInfo = null;
		PlayHost.seed(PlayHost.user("歌友", "fan@mail.example"), 12, "起床", "C1001 晨光 林小雨", "C1002 在路上 陈远");
	}

	@After
	public void stop() {
		PlayHost.stop();
	}

	private String notification() {
		List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// The title of the first notification, or null when none is shown; the pause check relies
		// on the null.
		return shown.isEmpty() ? null : shown.get(0).extras.getString(Notification.EXTRA_TITLE);
	}

	// 场景的歌从头播，等到播放
	private void playScene() throws Exception {
		PlayHost.playFromHome(R.id.homeitem_image_left);
		// `playstate` 1 goes with a playing player (see the `isPlaying` check below); 3 is the
		// paused state reached through `play()`.
		PlayHost.waitFor(() -> MediaManage.playstate == 1);
	}

	@Test
	public void songIsFetchedPlayedAndFollowedByTheNext() throws Exception {
		playScene();
		assertEquals("C1002", MediaManage.playItem.musiccode);
		// The downloaded temp file must have exactly the size that was served, not a partial
		// length.
		assertEquals(500400, new File(Config.path + "temp/C1002.mp3").length());
		assertTrue(PlayHost.service().player.isPlaying());
		assertEquals("当前播放-在路上", notification());
		// Lyrics are fetched after playback has begun, so they are waited for separately.
		PlayHost.waitFor(() -> new File(DownloadUtil.getInstance().getPath("C1002", "lrc")).isFile());
		assertTrue(new String(Files.readAllBytes(new File(DownloadUtil.getInstance().getPath("C1002", "lrc")).toPath()), "UTF-8")
				.startsWith("[00:00.00]在路上 - 陈远"));

		MediaManage.play();
		PlayHost.waitFor(() -> MediaManage.playstate == 3);
		assertEquals(null, notification());
		MediaManage.play();
		PlayHost.waitFor(() -> MediaManage.playstate == 1 && PlayHost.service().player.isPlaying());

		next();
		assertEquals("晨光", MediaManage.playItem.musicname);
		assertEquals("当前播放-晨光", notification());
		// 等它的歌词也到了，不留给下一个测试
		PlayHost.waitFor(() -> MediaManage.lrcstate != 0);
	}

	// 放完后按顺序模式接着放下一首
	private void next() throws Exception {
		NtMediaPlayer last = PlayHost.service().player;
		// Moving the clock by one song length lets the player reach the end. The wait then looks
		// for a new player object, because in repeat mode the same song comes back and `playItem`
		// alone would not change.
		ShadowSystemClock.advanceBy(Duration.ofMillis(PlayHost.SONG_MS));
		PlayHost.waitFor(() -> MediaManage.playstate == 1 && PlayHost.service().player != last);
	}

	@Test
	public void repeatOneStaysAndRandomPicksFromTheList() throws Exception {
		playScene();
		// Order 1 repeats the current song, and order 0 picks at random. A random pick can only be
		// checked for agreeing with `playIndex`. `reset` sets order 2, the in-order mode.
		MediaManage.playorder = 1;
		next();
		assertEquals("C1002", MediaManage.playItem.musiccode);
		MediaManage.playorder = 0;
		next();
		assertTrue(MediaManage.playItem == MediaManage.playList.get(MediaManage.playIndex));
	}

	@Test
	public void listenOverTwentySecondsIsReportedOnce() throws Exception {
		Constants.userInfo = PlayHost.user("听众", "me@mail.example");
		playScene();
		// 21 s passes the twenty-second listening mark.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
		PlayHost.waitFor(() -> PlayHost.service().player.isListened);
		// 再过两次进度广播
		long later = System.currentTimeMillis() + 2500;
		PlayHost.waitFor(() -> System.currentTimeMillis() > later);
		// Only C1002 has a count of 1; the broadcasts after `isListened` must not add to it.
		for (ActivityInfo info : WebObtain.getPublicDynamic(0, 20, 12))
			assertEquals(info.musiccode.equals("C1002") ? 1 : 0, info.liscount);
	}

	// 歌（code name）排成队列，按列表顺序从第一首放
	private void queue(String... songs) {
		List<ActivityInfo> list = new ArrayList<ActivityInfo>();
		for (String song : songs) {
			ActivityInfo info = new ActivityInfo();
			info.musiccode = song.split(" ")[0];
			info.musicname = song.split(" ")[1];
			list.add(info);
		}
		// Type 1 queue, starting at index 0.
		MediaManage.play(1, list, 0);
	}

	@Test
	public void songThatWontOpenIsSkipped() throws Exception {
		// Opening C1002's temp file throws, so playback has to move on to C1001.
		ShadowMediaPlayer.addException(DataSource.toDataSource(Config.path + "temp/C1002.mp3"), new IOException("bad file"));
		queue("C1002 在路上", "C1001 晨光");
		PlayHost.waitFor(() -> MediaManage.playstate == 1);
		assertEquals("C1001", MediaManage.playItem.musiccode);
		assertTrue(PlayHost.service().player.isPlaying());
		PlayHost.waitFor(() -> MediaManage.lrcstate != 0);
	}

	@Test
	public void songWithNoAddressIsSkippedOnMobileData() throws Exception {
		// `NETWORK_STATUS` is static, so it is put back in `finally` even if the test fails.
		Config.NETWORK_STATUS = "mobile";
		try {
			queue("X404 无此歌", "C1001 晨光");
			PlayHost.waitFor(() -> MediaManage.playstate == 1);
			assertEquals("C1001", MediaManage.playItem.musiccode);
			assertEquals("您正在使用移动流量", ShadowToast.getTextOfLatestToast());
			PlayHost.waitFor(() -> MediaManage.lrcstate != 0);
		} finally {
			Config.NETWORK_STATUS = "wifi";
		}
	}

	@Test
	public void queueWithNoAddressesStopsLooking() throws Exception {
		queue("X404 无此歌", "X405 也没有");
		// With no playable song in the queue, playback falls back to 0.
		PlayHost.waitFor(() -> MediaManage.playstate == 0);
		// 查完一轮就停，不再一首首地接着查
		long later = System.currentTimeMillis() + 500;
		// Watches for 500 ms to make sure nothing starts looking again after the round of lookups.
		PlayHost.waitFor(() -> MediaManage.playstate != 0 || System.currentTimeMillis() > later);
		assertEquals(0, MediaManage.playstate);
	}

	@Test
	public void stoppedServiceNoLongerAnswersCalls() throws Exception {
		playScene();
		PlayHost.waitFor(() -> MediaManage.lrcstate != 0);
		PlayHost.stop();
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		// Once the service is gone, a ringing call must not cause a new service start.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void localFilePlaysFromDisk() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "Music/晨光.mp3");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[1000]);
		List<ActivityInfo> local = new ArrayList<ActivityInfo>();
		// Two local entries: the first file exists, and the second path, with the added suffix, is
		// never created.
		for (String path : new String[] { file.getPath(), file.getPath() + ".gone" }) {
			ActivityInfo info = new ActivityInfo();
			info.type = 3;
			info.musiccode = path;
			info.musicname = "晨光";
			local.add(info);
		}
		MediaManage.play(3, local, 0);
		PlayHost.waitFor(() -> MediaManage.playstate == 1);
		assertTrue(PlayHost.service().player.isPlaying());
		// A local song reports a lyric state of 1 as soon as it plays.
		assertEquals(1, MediaManage.lrcstate);

		// A null list replays the current queue at index 1, the missing file; that failure shows
		// the toast and counts once in `lastFailCount`.
		MediaManage.play(3, null, 1);
		PlayHost.waitFor(() -> "SD卡被拔出或该资源不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, MediaManage.lastFailCount);
	}
}
