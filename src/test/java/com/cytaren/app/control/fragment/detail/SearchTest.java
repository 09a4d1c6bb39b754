/*
 * Robolectric tests for the song search screen and for publishing a song into a scene. start()
 * resets the stub server and PlayHost, stores a newly registered user in the local database and
 * builds MainActivity; stop() stops PlayHost. next() builds the DetailActivity that a given
 * activity just started, and open() returns its search list once it holds more than the header and
 * footer. The tests then drive taps and poll server state through WebObtain.
 */
package com.cytaren.app.control.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.activity.dialog.ShareDialogActivity;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.control.service.PlayHost;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.data.web.WebUser;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.server.StubServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private Application app;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		PlayHost.reset();
		DatabaseUtil.addUser(app, WebUser.getReg("听众", "a@b.c", "pw", 0, "", "", ""));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stop() {
		PlayHost.stop();
	}

	/** 刚打开的详情界面 */
	private static DetailActivity next(Activity from) {
		// Consumes the next started intent, so each call must follow exactly one activity start.
		return Robolectric.buildActivity(DetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static ListView open(Activity from) throws Exception {
		ListView list = ((LoadLinearLayout) next(from).findViewById(R.id.search_load_main)).getListView();
		// More than two entries means at least one result besides the header and footer.
		TestRun.waitFor(() -> list.getAdapter().getCount() > 2);
		return list;
	}

	private static String song(ListView list, int row) {
		// Reads laid-out children, so row indexes count the header at 0.
		return ((TextView) list.getChildAt(row).findViewById(R.id.searchitem_text_song)).getText().toString();
	}

	@Test
	public void searchPreviewAndAddToScene() throws Exception {
		main.findViewById(R.id.main_linear_search).performClick();
		ListView list = open(main);
		assertEquals("搜歌", DetailActivity.detailActivity.textTitle.getText().toString());
		assertEquals(12, list.getAdapter().getCount()); // 推荐的十首，加上头尾
		assertEquals("晨光", song(list, 1));

		AutoCompleteTextView auto = (AutoCompleteTextView) DetailActivity.detailActivity.findViewById(R.id.search_auto_search);
		DetailActivity.detailActivity.findViewById(R.id.search_button_search).performClick();
		// An empty keyword is refused with a toast.
		assertEquals("请输入要搜索的关键字!", ShadowToast.getTextOfLatestToast());
		auto.setText("林小雨");
		DetailActivity.detailActivity.findViewById(R.id.search_button_search).performClick();
		// Four entries: the header, two matches and the footer.
		TestRun.waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("晚安", song(list, 2));
		// The searched keyword is remembered as the first auto-complete suggestion.
		assertEquals("林小雨", auto.getAdapter().getItem(0));

		// 试听：服务播放下载下来的歌，圆环显示在这一行
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The row view is read after the click, so the later checks look at the row that shows the
		// play ring.
		View row = list.getChildAt(1);
		PlayHost.waitFor(() -> row.findViewById(R.id.searchitem_circle_play).getVisibility() == View.VISIBLE
				&& shadowOf(((ImageView) row.findViewById(R.id.searchitem_image_play)).getDrawable()).getCreatedFromResId() == R.drawable.search_pause);
		assertEquals("晨光", MediaManage.playItem.musicname);

		// 加入曲库后在添加框中选场景
		list.getChildAt(2).findViewById(R.id.searchitem_linear_add).performClick();
		// A one-element array lets the lambda store the intent it polls for.
		Intent[] share = new Intent[1];
		TestRun.waitFor(() -> (share[0] = shadowOf(app).getNextStartedActivity()) != null);
		ShareDialogActivity dialog = Robolectric.buildActivity(ShareDialogActivity.class, share[0]).setup().get();
		ListView scenes = (ListView) dialog.findViewById(R.id.dialog_share_listview_list);
		TestRun.waitFor(() -> scenes.getCount() == 9);
		assertEquals("添加到...", ((TextView) dialog.findViewById(R.id.dialog_share_text_header)).getText().toString());
		String scene = ((TextView) scenes.getChildAt(0).findViewById(R.id.sharesceneitem_text_name)).getText().toString();
		scenes.performItemClick(scenes.getChildAt(0), 0, 0);
		// Choosing a scene closes the dialog at once, but the like is added afterwards, so the
		// server list is polled.
		assertTrue(dialog.isFinishing());
		List<ActivityInfo>[] added = new List[1];
		TestRun.waitFor(() -> (added[0] = WebObtain.getUserLike(0, 20, Constants.userInfo.sid)).size() == 1);
		assertEquals("晚安", added[0].get(0).musicname);
		// objectText of the added item holds the name of the chosen scene.
		assertEquals(scene, added[0].get(0).objectText);
	}

	@Test
	public void publishFromMySceneAsksThenAdds() throws Exception {
		// 我的 > 我的场景 > 起床 > 列表中的搜歌行
		ShareProperty.getInstance().clearProperty();
		main.findViewById(R.id.main_relative_mine).performClick();
		// The Mine tab is ready once the inituser property has been stored again after the clear
		// above.
		TestRun.waitFor(() -> ShareProperty.getInstance().getProperty("inituser") != null);
		((ListView) main.findViewById(R.id.common_path_main)).performItemClick(null, 2, 2);
		DetailActivity mine = next(main);
		ListView scenes = ((LoadLinearLayout) mine.findViewById(R.id.detailmine_load_main)).getListView();
		TestRun.waitFor(() -> scenes.getCount() == 11);
		scenes.performItemClick(null, 1, 1);
		DetailActivity scene = next(mine);
		ListView rows = (ListView) scene.findViewById(R.id.common_path_main);
		TestRun.waitFor(() -> rows.getCount() > 1);
		rows.performItemClick(null, 1, 1);
		ListView list = open(scene);
		// When reached from a scene, the search screen is titled publish instead of search.
		assertEquals("发布", DetailActivity.detailActivity.textTitle.getText().toString());
		list.getChildAt(3).findViewById(R.id.searchitem_linear_add).performClick();
		// Adding from here first asks for confirmation in an alert, unlike the plain search
		// screen.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否确认发布?", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		List<ActivityInfo>[] added = new List[1];
		TestRun.waitFor(() -> (added[0] = WebObtain.getUserLike(0, 20, Constants.userInfo.sid)).size() == 1);
		assertEquals("午后红茶", added[0].get(0).musicname);
		assertEquals(12, added[0].get(0).object);
	}
}
