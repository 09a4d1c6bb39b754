/*
 * Robolectric tests for the player screen, run through PlayHost. Each test resets the stub server
 * and PlayHost, signs out, and seeds a user with scene 12 "起床" holding songs C1001 and C1002;
 * stop() tears PlayHost down afterwards. open() starts playback from the home screen's left item
 * and waits for playstate 1. The helpers read icon resource ids and texts, find the pager page of
 * the current song, reach views inside the latest popup, and render the lyrics to read the first
 * line drawn. Tests cover pause and resume, swiping to the next song, liking, the sign-in prompt,
 * deletion by the owner, play order, lyrics, a local file and the scene popup.
 */
package com.cytaren.app.control.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.control.activity.dialog.SceneDialogActivity;
import com.cytaren.app.control.activity.dialog.ShareDialogActivity;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.data.web.WebUser;
import com.cytaren.app.model.data.web.WebUtil;
import com.cytaren.app.view.flow.ViewFlow;
import com.cytaren.app.view.horizontal.HorizontalListView;
import com.cytaren.app.view.player.LrcView;
import com.cytaren.app.view.player.PlayerView;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.control.service.PlayHost;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private DetailActivity player;

	@Before
	public void openPlayer() throws Exception {
		StubServer.reset();
		PlayHost.reset();
		// Tests start signed out; a test that needs a user sets it before open().
		Constants.userInfo = null;
		PlayHost.seed(PlayHost.user("歌友", "fan@mail.example"), 12, "起床", "C1001 晨光 林小雨", "C1002 在路上 陈远");
	}

	@After
	public void stop() {
		PlayHost.stop();
	}

	// 首页点起床，等到播放
	private void open() throws Exception {
		player = PlayHost.playFromHome(R.id.homeitem_image_left);
		// Playstate 1 is playing: the pause test pairs it with isPlaying() true and pairs 3 with
		// false.
		PlayHost.waitFor(() -> MediaManage.playstate == 1);
	}

	private int icon(int id) {
		// Returns the resource id the image's drawable was created from, for comparison with
		// R.drawable ids.
		return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	// 向上滑一页
	private void swipeUp(View view) {
		// The swipe goes down at 80% of the height, makes five moves each 12% higher, and ends up
		// 60% higher after 60 ms; on an 800 px view that is 640, then 544, 448, 352, 256 and 160.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() * 0.8f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * view.getHeight() * 0.12f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - view.getHeight() * 0.6f, 0));
	}

	@Test
	public void swipeToTheNextSongAndPauseAndResume() throws Exception {
		open();
		// 总时长在开始播放后的进度刷新里显示
		PlayHost.waitFor(() -> icon(R.id.player_image_play) == R.drawable.player_play_pause
				&& "00:31".equals(text(R.id.player_text_total)));
		assertEquals("在路上", MediaManage.playItem.musicname);
		assertEquals("1/2", text(R.id.player_text_index));
		// 专辑图来自服务器
		ImageView album = (ImageView) page().findViewById(R.id.playeritem_image_album);
		// The album image has to change from the default drawable to the one loaded from the
		// server.
		TestRun.waitFor(() -> shadowOf(album.getDrawable()).getCreatedFromResId() != R.drawable.player_default_album_541x541);

		// The play button toggles between pause (state 3, play icon) and resume (state 1).
		player.findViewById(R.id.player_image_play).performClick();
		PlayHost.waitFor(() -> MediaManage.playstate == 3 && icon(R.id.player_image_play) == R.drawable.player_play_play);
		assertEquals(false, PlayHost.service().player.isPlaying());
		player.findViewById(R.id.player_image_play).performClick();
		PlayHost.waitFor(() -> MediaManage.playstate == 1 && PlayHost.service().player.isPlaying());

		swipeUp(player.findViewById(R.id.player_relative_music));
		// 换歌时重置上一页，不打断主线程
		assertEquals(false, Thread.interrupted());
		PlayHost.waitFor(() -> "2/2".equals(text(R.id.player_text_index)) && MediaManage.playstate == 1);
		// After the swipe the next song is 晨光 at 2/2, and the title still shows the scene name.
		assertEquals("晨光", MediaManage.playItem.musicname);
		assertEquals("起床", player.textTitle.getText().toString());
	}

	// 当前歌曲那一页
	private PlayerView page() {
		ViewGroup pager = (ViewGroup) player.findViewById(R.id.player_pager_music);
		// The pager holds several pages, so the current one is found by matching its song text to
		// playItem; it returns null when none matches.
		for (int i = 0; i < pager.getChildCount(); i++) {
			PlayerView page = (PlayerView) pager.getChildAt(i);
			if (((TextView) page.findViewById(R.id.playeritem_text_song)).getText().equals(MediaManage.playItem.musicname))
				return page;
		}
		return null;
	}

	private View popup(int id) {
		// Reads from the content view of the latest popup shown in the app.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	@Test
	public void likeAndUnlikeShowTheLikers() throws Exception {
		// The user is set before playback so the like popup acts as this user.
		Constants.userInfo = PlayHost.user("听众", "me@mail.example");
		open();
		String code = MediaManage.playItem.musiccode;
		player.findViewById(R.id.player_relative_like).performClick();
		HorizontalListView likers = (HorizontalListView) popup(R.id.like_list_popuser);
		// The song starts with one liker; after liking there are two, with the new liker first.
		TestRun.waitFor(() -> likers.getAdapter().getCount() == 1);

		popup(R.id.like_relative_poplike).performClick();
		assertEquals(R.drawable.player_operate_liked, icon(R.id.player_image_like));
		TestRun.waitFor(() -> WebUtil.getLikeUser(0, 20, code).size() == 2);
		assertEquals("听众", WebUtil.getLikeUser(0, 20, code).get(0).subjectText);

		// A second like on the same song undoes it, restoring the icon and one liker.
		player.findViewById(R.id.player_relative_like).performClick();
		popup(R.id.like_relative_poplike).performClick();
		assertEquals(R.drawable.player_operate_like, icon(R.id.player_image_like));
		TestRun.waitFor(() -> WebUtil.getLikeUser(0, 20, code).size() == 1);

		// Share on the song page starts the share dialog activity.
		page().findViewById(R.id.playeritem_relative_share).performClick();
		assertEquals(ShareDialogActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void likeSignedOutAsksToSignIn() throws Exception {
		open();
		player.findViewById(R.id.player_relative_like).performClick();
		popup(R.id.like_relative_poplike).performClick();
		// Signed out, liking opens the login dialog and the icon stays unliked.
		assertEquals(LoginDialogActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.drawable.player_operate_like, icon(R.id.player_image_like));
	}

	@Test
	public void ownerDeletesTheSong() throws Exception {
		// Signing in as the seeding user's email makes this user the owner of the songs, so
		// deleting is allowed.
		Constants.userInfo = WebUser.getLoginByReg("fan@mail.example", "pw");
		open();
		assertEquals("在路上", MediaManage.playItem.musicname);
		page().findViewById(R.id.playeritem_relative_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting the current song leaves one song in the play list and moves playback on to 晨光;
		// scene 12 then has one public dynamic.
		PlayHost.waitFor(() -> MediaManage.playList.size() == 1 && MediaManage.playstate == 1);
		assertEquals("晨光", MediaManage.playItem.musicname);
		assertEquals(1, WebObtain.getPublicDynamic(0, 20, 12).size());
	}

	@Test
	public void orderCyclesAndLyricsScroll() throws Exception {
		open();
		int[] icons = { R.drawable.player_order_random, R.drawable.player_order_repeatone, R.drawable.player_order_repeat };
		// Each click moves the order to the next mode: random, repeat one, then repeat, which
		// leaves playorder at 2.
		for (int i = 0; i < 3; i++) {
			page().findViewById(R.id.playeritem_relative_order).performClick();
			assertEquals(icons[i], shadowOf(((ImageView) page().findViewById(R.id.playeritem_image_order)).getDrawable()).getCreatedFromResId());
		}
		assertEquals(2, MediaManage.playorder);

		page().findViewById(R.id.playeritem_relative_lyrics).performClick();
		LrcView lyrics = (LrcView) player.findViewById(R.id.player_lrc_lyrics);
		assertEquals(View.VISIBLE, lyrics.getVisibility());
		// Lyrics must be loaded (lrcstate 3) before the clock moves 11 s, so the progress shows
		// 00:11.
		PlayHost.waitFor(() -> MediaManage.lrcstate == 3);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		PlayHost.waitFor(() -> text(R.id.player_text_current).equals("00:11"));
		// 第三行（10秒）是当前行
		assertEquals("陈远", drawnLine(lyrics));
		lyrics.performClick();
		assertEquals(View.GONE, lyrics.getVisibility());

		// 再次打开播放器，同一首歌：一次进度刷新后新页面也画出歌词
		ActivityUtil.jumpDetail(player, ActivityUtil.FRAGMENT_TYPE_PLAYER, null);
		player = Robolectric.buildActivity(DetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		page().findViewById(R.id.playeritem_relative_lyrics).performClick();
		PlayHost.waitFor(() -> text(R.id.player_text_current).equals("00:11"));
		assertEquals("在路上 - 陈远", drawnLine((LrcView) player.findViewById(R.id.player_lrc_lyrics)));
	}

	// 按480x800排版后画出歌词，返回当前行
	private String drawnLine(LrcView lyrics) {
		View root = player.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480x800 so the lyrics view has a
		// size, then drawn into a bitmap canvas whose shadow records each text call; event 0 is
		// taken as the current line.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		lyrics.draw(canvas);
		return shadowOf(canvas).getDrawnTextEvent(0).text;
	}

	@Test
	public void localSongPlaysSignedOut() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "Music/晨光.mp3");
		file.getParentFile().mkdirs();
		// A 1000-byte file in the external Music folder stands for the local song; type 3 and the
		// file path as code mark it as local.
		Files.write(file.toPath(), new byte[1000]);
		ActivityInfo info = new ActivityInfo();
		info.type = 3;
		info.musiccode = file.getPath();
		info.musicname = "晨光";
		// Playback starts before the player screen opens, and no user is signed in; the screen
		// shows the song name as title and 1/1 as index.
		MediaManage.play(3, Collections.singletonList(info), 0);
		ActivityUtil.jumpDetail(Robolectric.buildActivity(MainActivity.class).setup().get(), 5, null);
		player = Robolectric.buildActivity(DetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		PlayHost.waitFor(() -> MediaManage.playstate == 1);
		assertEquals("晨光", player.textTitle.getText().toString());
		assertEquals("1/1", text(R.id.player_text_index));
	}

	@Test
	public void scenePopOpensAnotherScene() throws Exception {
		open();
		player.findViewById(R.id.detail_relative_background).performClick();
		ViewFlow flow = (ViewFlow) popup(R.id.scene_flow_scene);
		// The background opens the scene popup; its first page shows 睡觉 and page 1 shows XXOO.
		assertEquals("睡觉", ((TextView) flow.getSelectedView().findViewById(R.id.sceneitem_text_toptwo)).getText().toString());
		flow.setSelection(1);
		assertEquals("XXOO", ((TextView) flow.getSelectedView().findViewById(R.id.sceneitem_text_topone)).getText().toString());
		// Tapping the top scene starts SceneDialogActivity with sceneid "30" and closes the popup.
		flow.getSelectedView().findViewById(R.id.sceneitem_image_topone).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SceneDialogActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("30", next.getStringExtra("sceneid"));
		assertEquals(false, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
