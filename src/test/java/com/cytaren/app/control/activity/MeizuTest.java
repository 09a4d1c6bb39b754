/*
 * Drives the Meizu main and detail activities through Robolectric and checks their options menus:
 * switching tabs, the icon each menu item shows, the exit confirmation, and the player's play
 * item. Each test starts with a reset StubServer and PlayHost and no signed-in user. PlayHost is
 * stopped afterwards so that playback started in one test cannot carry into the next.
 */
package com.cytaren.app.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.fragment.main.FragmentHome;
import com.cytaren.app.control.fragment.main.FragmentMessage;
import com.cytaren.app.control.fragment.main.FragmentMine;
import com.cytaren.app.control.fragment.main.FragmentMore;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Meizu builds' screens, started as AppStart and ActivityUtil start them on such a build.
 */
@RunWith(RobolectricTestRunner.class)
public class MeizuTest {

	/**
	 * Resets shared static state before every test. Constants.userInfo is static, so clearing it
	 * here makes every test start signed out.
	 */
	@Before
	public void start() {
		StubServer.reset();
		PlayHost.reset();
		Constants.userInfo = null;
	}

	@After
	public void stop() {
		PlayHost.stop();
	}

	/**
	 * Reads back the drawable resource id that an item's icon was created from, so the tests can
	 * tell the on and off icons apart.
	 */
	private static int icon(MenuItem item) {
		return shadowOf(item.getIcon()).getCreatedFromResId();
	}

	/**
	 * Waits until Robolectric reports an options menu for the activity and then returns it,
	 * because reading it earlier could give null.
	 */
	private static Menu menu(android.app.Activity activity) throws Exception {
		TestRun.waitFor(() -> shadowOf(activity).getOptionsMenu() != null);
		return shadowOf(activity).getOptionsMenu();
	}

	@Test
	public void mainMenuSwitchesTabsAndExits() throws Exception {
		MeizuMainActivity main = Robolectric.buildActivity(MeizuMainActivity.class).setup().get();
		Menu menu = menu(main);
		assertEquals(R.drawable.meizu_home_on, icon(menu.findItem(R.id.action_home)));
		// Tabs are visited in the order mine, message, more, home. The arrays items, tabs and on
		// are parallel and are indexed by the same i.
		int[] items = { R.id.action_mine, R.id.action_message, R.id.action_more, R.id.action_home };
		Class<?>[] tabs = { FragmentMine.class, FragmentMessage.class, FragmentMore.class, FragmentHome.class };
		// A zero marks the more item, whose icon is not checked. Every other entry is the icon
		// that its item must show once it is selected.
		int[] on = { R.drawable.meizu_mine_on, R.drawable.meizu_message_on, 0, R.drawable.meizu_home_on };
		for (int i = 0; i < items.length; i++) {
			menu.performIdentifierAction(items[i], 0);
			TestRun.waitFor(() -> true);
			assertTrue(tabs[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_frame_main)));
			// The mine icon is on only at i == 0, right after mine was tapped. From i == 1 on,
			// another tab is selected, so mine must show its off icon.
			assertEquals(i == 0 ? R.drawable.meizu_mine_on : R.drawable.meizu_mine, icon(menu.findItem(R.id.action_mine)));
			if (on[i] != 0)
				assertEquals(on[i], icon(menu.findItem(items[i])));
		}
		// After the loop, home is the selected tab, so message, which was selected at i == 1, must
		// be back to its off icon.
		assertEquals(R.drawable.meizu_message, icon(menu.findItem(R.id.action_message)));
		menu.performIdentifierAction(R.id.action_exit, 0);
		assertEquals("确定要退出吗?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void playerMenuPausesAndResumes() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeizuDetailActivity.class)
				.putExtra(ActivityUtil.FRAGMENT_TYPE, ActivityUtil.FRAGMENT_TYPE_PLAYER).putExtra(ActivityUtil.FRAGMENT_BUNDLE, new Bundle());
		MeizuDetailActivity empty = Robolectric.buildActivity(MeizuDetailActivity.class, intent).setup().get();
		// With nothing queued, the play item must refuse with a toast instead of changing the play
		// state.
		menu(empty).performIdentifierAction(R.id.action_play, 0);
		assertEquals("暂无歌曲!", ShadowToast.getTextOfLatestToast());

		// Seeds a user and a home list so that playFromHome has a song to start. The waits treat
		// playstate 1 as playing and 3 as paused, each matched against the player's isPlaying
		// result.
		PlayHost.seed(PlayHost.user("歌友", "fan@mail.example"), 12, "起床", "C1001 晨光 林小雨");
		PlayHost.playFromHome(R.id.homeitem_image_left);
		PlayHost.waitFor(() -> MediaManage.playstate == 1);
		MeizuDetailActivity player = Robolectric.buildActivity(MeizuDetailActivity.class, intent).setup().get();
		Menu menu = menu(player);
		// Each tap toggles playback: the first tap must reach state 3 with the player stopped, and
		// the second must return to state 1 with it running.
		menu.performIdentifierAction(R.id.action_play, 0);
		PlayHost.waitFor(() -> MediaManage.playstate == 3 && !PlayHost.service().player.isPlaying());
		menu.performIdentifierAction(R.id.action_play, 0);
		PlayHost.waitFor(() -> MediaManage.playstate == 1 && PlayHost.service().player.isPlaying());
	}
}
