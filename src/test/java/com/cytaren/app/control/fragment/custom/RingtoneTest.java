/*
 * Opens the ringtone screens from the player screen and checks their titles, preview playback, and
 * the scene package popup. player() queues two ringtone songs through MediaManage, builds a
 * MainActivity, and jumps to the player for a given scene sid. next() builds the DetailActivity
 * that was started last and checks its fragment_type. MediaManage and PlayHost state is static, so
 * it is reset before each test and playback is stopped after it.
 */
package com.cytaren.app.control.fragment.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.fragment.detail.FragmentPlayer;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.control.service.PlayHost;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.server.StubServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 彩铃、炫铃、七彩铃音和振铃包：从播放界面打开 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
	/**
	 * Built fresh in setUp. A test may replace song before calling player(), which always queues
	 * song first and then other.
	 */
	private ActivityInfo song, other;

	@Before
	public void setUp() {
		StubServer.reset();
		PlayHost.reset();
		Constants.userInfo = null;
		song = ringtone("闷酒", "R1001");
		other = ringtone("即将破晓", "R1002");
	}

	@After
	public void tearDown() {
		PlayHost.stop();
	}

	/**
	 * Uses type 6, the value MediaManage.PLAY_TYPE takes while a preview plays, and builds
	 * cailingId by prefixing the code; for example R1001 gives omidR1001.
	 */
	private static ActivityInfo ringtone(String name, String code) {
		ActivityInfo info = new ActivityInfo();
		info.type = 6;
		info.musicname = name;
		info.singername = "邓育彬";
		info.musiccode = code;
		info.cailingId = "omid" + code;
		return info;
	}

	/** 在场景sid里播放这两首铃音歌，然后打开播放界面 */
	private DetailActivity player(int sid) throws Exception {
		// Starts the two-song list at index 0 and waits until the URL index reaches 1 before
		// opening the player.
		MediaManage.play(0, Arrays.asList(song, other), 0);
		PlayHost.waitFor(() -> MediaManage.urlIndex == 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The sid decides which screen the player's ringtone button opens, as the tests below
		// check: 38 opens cailing (24), 39 xuanling (25), and 40 qicai (26).
		FragmentPlayer.jumpFragmentPlayer(main, sid, "铃音");
		return next(5).get();
	}

	/**
	 * Returns the controller rather than the activity, so a test can drive the lifecycle, as the
	 * cailing test does with pause, stop and destroy.
	 */
	private static ActivityController<DetailActivity> next(int type) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type, intent.getIntExtra("fragment_type", 0));
		ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		TestRun.waitFor(() -> true);
		return detail;
	}

	private static String text(DetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void cailingPreviewsOnTheStandInAndRestoresTheQueue() throws Exception {
		player(38).findViewById(R.id.player_relative_ringtone).performClick();
		ActivityController<DetailActivity> screen = next(24);
		DetailActivity cailing = screen.get();
		assertEquals("定制彩铃", cailing.textTitle.getText().toString());
		Dialog loading = ShadowDialog.getLatestDialog();
		// No loading dialog may still be showing once the cailing screen has opened.
		assertFalse(loading != null && loading.isShowing());

		cailing.findViewById(R.id.ringtone_image_preview).performClick();
		// Previewing sets the play type to 6 and replaces the queue with the previewed song alone.
		assertEquals(6, MediaManage.PLAY_TYPE);
		PlayHost.waitFor(() -> MediaManage.playstate == 1 && PlayHost.service().player.isPlaying());
		assertEquals("http://media.example/%E9%97%B7%E9%85%92.mp3", MediaManage.urlItem);
		assertEquals(Arrays.asList(song), MediaManage.playList);

		// Destroying the ringtone screen must restore play type 0 and the original two-song queue,
		// and start the player screen (5) again.
		screen.pause().stop().destroy();
		assertEquals(0, MediaManage.PLAY_TYPE);
		assertEquals(Arrays.asList(song, other), MediaManage.playList);
		assertEquals(5, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("fragment_type", 0));
	}

	@Test
	public void xuanlingAndQicaiOpenTheirOwnScreens() throws Exception {
		player(39).findViewById(R.id.player_relative_ringtone).performClick();
		assertEquals("定制炫铃", next(25).get().textTitle.getText().toString());
		player(40).findViewById(R.id.player_relative_ringtone).performClick();
		assertEquals("定制七彩铃音", next(26).get().textTitle.getText().toString());
	}

	@Test
	public void previewWithoutRingtoneAddressIsRefused() throws Exception {
		// A song the preview cannot play. The preview must answer with a toast and leave the play
		// type at 0.
		song = ringtone("未知铃音", "R1003");
		player(39).findViewById(R.id.player_relative_ringtone).performClick();
		DetailActivity xuanling = next(25).get();
		xuanling.findViewById(R.id.ringtone_image_preview).performClick();
		assertEquals("无法试听", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MediaManage.PLAY_TYPE);
	}

	@Test
	public void playerScenePackageOpensItsSongList() throws Exception {
		// Tapping the background shows a popup with the scene's package. Picking the package
		// closes the popup and opens screen 27 listing its two songs.
		player(38).findViewById(R.id.detail_relative_background).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals("流行经典2元包", ((TextView) pop.getContentView().findViewById(R.id.callingitem_text_topone)).getText());
		pop.getContentView().findViewById(R.id.callingitem_image_topone).performClick();
		assertFalse(pop.isShowing());
		DetailActivity ring = next(27).get();
		assertEquals("流行经典2元包", ring.textTitle.getText().toString());
		ListView list = (ListView) ring.findViewById(R.id.ringcalling_listview);
		assertEquals(2, list.getCount());
		// Builds row 0 straight from the adapter, so its texts can be read without the list laying
		// out its rows.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("最后的演出", ((TextView) row.findViewById(R.id.callingitem_text_song)).getText());
		assertEquals("苏子扬", ((TextView) row.findViewById(R.id.callingitem_text_singer)).getText());
	}
}
