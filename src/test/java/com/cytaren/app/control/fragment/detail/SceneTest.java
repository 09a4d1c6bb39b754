/*
 * Robolectric tests for playing public scenes from the home screen and for viewing, playing,
 * renaming and deleting a user's own scene. seed() runs before each test: it resets StubServer and
 * PlayHost, clears the signed-in user, creates the fan user and seeds scene 12 with two songs.
 * stop() shuts PlayHost down after each test. openOwnScene jumps through FragmentScenePrivate and
 * waits for the song list. press() and rename() drive the latest alert dialog, idling the main
 * looper after each click so that the dialog listeners have run before the next step.
 */
package com.cytaren.app.control.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.control.service.PlayHost;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {
	/**
	 * Owner of the seeded scenes; tests that need edit rights set it as Constants.userInfo.
	 */
	private UserInfo fan;

	@Before
	public void seed() {
		StubServer.reset();
		PlayHost.reset();
		// Each test starts signed out and decides for itself who is signed in.
		Constants.userInfo = null;
		fan = PlayHost.user("歌友", "fan@mail.example");
		PlayHost.seed(fan, 12, "起床", "C1001 晨光 林小雨", "C1002 在路上 陈远");
	}

	@After
	public void stop() {
		PlayHost.stop();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void homeTilePlaysItsScene() throws Exception {
		DetailActivity player = PlayHost.playFromHome(R.id.homeitem_image_left);
		// The home tile passes the scene id as the string "12" in the fragment bundle, which is
		// the scene seeded in seed().
		assertEquals("12", player.getIntent().getBundleExtra(ActivityUtil.FRAGMENT_BUNDLE).getString("sceneid"));
		// Both seeded songs are queued for playback.
		assertEquals(2, MediaManage.playList.size());
		// Playback runs through the service and the index text updates later, so both are polled
		// together.
		PlayHost.waitFor(() -> MediaManage.playstate == 1 && "1/2".equals(text(player.getWindow().getDecorView(), R.id.player_text_index)));
		assertEquals("在路上", MediaManage.playItem.musicname);
		assertEquals("起床", player.textTitle.getText().toString());
	}

	@Test
	public void emptySceneOpensAnEmptyPlayer() throws Exception {
		DetailActivity player = PlayHost.playFromHome(R.id.homeitem_image_center);
		// The center tile's scene has no songs, so a no-data toast appears, but the player still
		// opens.
		assertEquals("暂无数据!", ShadowToast.getTextOfLatestToast());
		TestRun.waitFor(() -> "1/1".equals(text(player.getWindow().getDecorView(), R.id.player_text_index)));
		// With nothing to play, the title falls back to its default text and playItem stays null.
		assertEquals("你听音乐", player.textTitle.getText().toString());
		assertEquals(null, MediaManage.playItem);
	}

	@Test
	public void sceneListMarksThePlayingSongAndPlaysATappedOne() throws Exception {
		DetailActivity player = PlayHost.playFromHome(R.id.homeitem_image_left);
		PlayHost.waitFor(() -> MediaManage.playstate == 1);
		// Tapping the play area opens the public scene list for the scene that is playing.
		player.findViewById(R.id.detail_linear_play).performClick();
		Intent open = shadowOf(player).getNextStartedActivity();
		assertEquals(ActivityUtil.FRAGMENT_TYPE_SCENEPUBLIC, open.getIntExtra(ActivityUtil.FRAGMENT_TYPE, 0));
		DetailActivity scene = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
		ListView list = ((LoadLinearLayout) scene.findViewById(R.id.scenepublic_load_main)).getListView();
		// Four entries: the header, the two songs and the footer.
		TestRun.waitFor(() -> list.getAdapter().getCount() == 4);
		// Row 1 is built through the adapter directly, so the check does not depend on laid-out
		// children.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("在路上", text(first, R.id.scenepublicitem_text_song));
		// The song that is playing is drawn in the text_blue color.
		assertEquals(scene.getResources().getColor(R.color.text_blue),
				((TextView) first.findViewById(R.id.scenepublicitem_text_song)).getCurrentTextColor());

		// Tapping row 2 closes the scene list, starts the player and switches playback to that
		// row's song.
		list.performItemClick(null, 2, 0);
		assertTrue(scene.isFinishing());
		assertEquals(ActivityUtil.FRAGMENT_TYPE_PLAYER, shadowOf(scene).getNextStartedActivity().getIntExtra(ActivityUtil.FRAGMENT_TYPE, 0));
		PlayHost.waitFor(() -> MediaManage.playstate == 1 && "晨光".equals(MediaManage.playItem.musicname));
	}

	// 打开用户的场景，等歌单载入
	private DetailActivity openOwnScene(SceneInfo own) throws Exception {
		// A fresh MainActivity is built on each call, so calling it twice gives two independent
		// scene screens.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentScenePrivate.jumpFragmentScenePrivate(main, fan, own.stype, own.id, own.name);
		DetailActivity scene = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) scene.findViewById(R.id.common_path_main);
		// The wait uses >= 4 rather than an exact count because callers seed different numbers of
		// songs.
		TestRun.waitFor(() -> list.getAdapter().getCount() >= 4);
		return scene;
	}

	// 对话框的按钮，按下后其监听经主线程消息调用
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The first positive press on the edit dialog opens the name dialog; the second confirms the
	 * name typed into it.
	 */
	private void rename(String name) {
		press(DialogInterface.BUTTON_POSITIVE);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name_edit_name)).setText(name);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Concatenates the names of fan's scenes whose stype is 96. It returns "" once the own scene
	 * is deleted, and a single name while exactly one such scene exists.
	 */
	private String ownSceneNames() {
		String names = "";
		for (SceneInfo s : WebObtain.getUserScene(0, 20, fan.sid))
			if (s.stype == 96)
				names += s.name;
		return names;
	}

	@Test
	public void fullPageKeepsOneFooterThatPlaysNothing() throws Exception {
		Constants.userInfo = fan;
		SceneInfo own = WebOperate.getSceneAdd("晨练").get(0);
		// 21 songs overflow a 20-row page, so only 20 are shown and the list gets a footer.
		String[] songs = new String[21];
		for (int i = 0; i < songs.length; i++)
			songs[i] = "C2" + i + " 歌" + i + " 某";
		PlayHost.seed(fan, own.id, own.name, songs);
		DetailActivity scene = openOwnScene(own);
		ListView list = (ListView) scene.findViewById(R.id.common_path_main);
		// 列表头、搜索行、20首、列表尾
		TestRun.waitFor(() -> list.getAdapter().getCount() == 23);
		// Clicking the footer at position 22 must not start any activity.
		list.performItemClick(list.getAdapter().getView(22, null, list), 22, 22);
		assertNull(shadowOf(scene).getNextStartedActivity());

		// 播放私人场景时收到刷新广播，重新载入后仍只有一个列表尾
		MediaManage.PLAY_TYPE = 4;
		ActivityUtil.sendRefreshReceiver(12, null);
		// A wrapped count of 21 is the search row plus 20 songs; the header and footer views are
		// counted outside it.
		TestRun.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 21);
		// Reloading must not add a second footer view.
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void ownScenePlaysAllRenamesAndDeletes() throws Exception {
		Constants.userInfo = fan;
		SceneInfo own = WebOperate.getSceneAdd("晨练").get(0);
		PlayHost.seed(fan, own.id, own.name, "C1003 午后红茶 苏晴", "C1004 夜航 王一舟");
		// 别人看不到编辑
		Constants.userInfo = PlayHost.user("听众", "me@mail.example");
		// Another signed-in user sees the edit button hidden.
		assertEquals(View.GONE, openOwnScene(own).findViewById(R.id.sceneheaderitem_image_edit).getVisibility());

		Constants.userInfo = fan;
		DetailActivity scene = openOwnScene(own);
		assertEquals("晨练", scene.textTitle.getText().toString());
		scene.findViewById(R.id.sceneheaderitem_image_playsmall).performClick();
		// The small play button in the header sets the play type to 4 and starts the scene.
		assertEquals(4, MediaManage.PLAY_TYPE);
		PlayHost.waitFor(() -> MediaManage.playstate == 1);
		assertEquals("夜航", MediaManage.playItem.musicname);

		scene.findViewById(R.id.sceneheaderitem_image_edit).performClick();
		// The name is 21 characters, one over the 20-character limit, so the rename is refused
		// with a toast.
		rename("一二三四五六七八九十一二三四五六七八九十一");
		assertEquals("场景名称不能超过20个字!", ShadowToast.getTextOfLatestToast());
		scene.findViewById(R.id.sceneheaderitem_image_edit).performClick();
		rename("晨跑");
		// A successful rename closes the scene screen, and the new name reaches both the server
		// and the playing item.
		TestRun.waitFor(() -> scene.isFinishing());
		assertEquals("晨跑", ownSceneNames());
		assertEquals("晨跑", MediaManage.playItem.scenename);

		DetailActivity again = openOwnScene(own);
		again.findViewById(R.id.sceneheaderitem_image_edit).performClick();
		// The neutral button starts deletion and the positive one confirms it; deleting also
		// closes the screen and leaves no own scene.
		press(DialogInterface.BUTTON_NEUTRAL);
		press(DialogInterface.BUTTON_POSITIVE);
		TestRun.waitFor(() -> again.isFinishing());
		assertEquals("", ownSceneNames());
	}
}
