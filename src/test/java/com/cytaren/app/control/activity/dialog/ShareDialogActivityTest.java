/*
 * Takes one song through every choice of the share dialog, which is reached from the mine tab's
 * likes list: Weibo, WeChat Moments, the system chooser, and adding to a scene. A single test
 * registers a user on the stub server, adds the song with GlobalReqUtil, and opens the likes
 * detail screen. It then calls share() again before each choice, because each choice finishes the
 * dialog activity. The fields app and likes are set in the test body and then read by share().
 */
package com.cytaren.app.control.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.data.web.WebUser;
import com.cytaren.app.model.util.GlobalReqUtil;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogActivityTest {
	private Application app;
	private ListView likes;

	/** 我的喜欢中一首歌的"更多"里点"分享" */
	private ShareDialogActivity share() throws Exception {
		// Taps the more button on row 1 of the likes list, then the positive button of the dialog
		// it opens, which starts the share activity.
		likes.getChildAt(1).findViewById(R.id.detailminelikeitem_linear_more).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda store the intent it polls for, since a local
		// variable cannot be assigned inside a lambda.
		Intent[] next = new Intent[1];
		TestRun.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		ShareDialogActivity dialog = Robolectric.buildActivity(ShareDialogActivity.class, next[0]).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_share_listview_list);
		// The dialog counts as ready once its list shows five rows. The index-based taps below
		// depend on those five rows.
		TestRun.waitFor(() -> list.getChildCount() == 5);
		return dialog;
	}

	private static void tap(ShareDialogActivity dialog, int row) {
		ListView list = (ListView) dialog.findViewById(R.id.dialog_share_listview_list);
		// Clicks by position, passing the row's view and using the row index as its id as well.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	private static String header(ShareDialogActivity dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_share_text_header)).getText().toString();
	}

	@Test
	public void shareToWeiboWeChatAndSystemOrAddToScene() throws Exception {
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		ShareProperty.getInstance().clearProperty();
		// Registers a user on the stub server and stores it locally, so the mine tab loads as
		// signed in.
		DatabaseUtil.addUser(app, WebUser.getReg("听众", "a@b.c", "pw", 0, "", "", ""));
		ActivityInfo tea = new ActivityInfo();
		tea.musicid = 3;
		tea.musiccode = "C1003";
		tea.musicname = "午后红茶";
		tea.singername = "苏晴";
		tea.object = 18;
		tea.objectText = "下午茶";
		// The song has code C1003 and scene 18. The Weibo report and the chooser text below are
		// checked against this code and its names.
		GlobalReqUtil.addMusic(tea);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_relative_mine).performClick();
		// The inituser property appearing is taken as the sign that the mine tab has finished
		// loading the user.
		TestRun.waitFor(() -> ShareProperty.getInstance().getProperty("inituser") != null);
		((ListView) main.findViewById(R.id.common_path_main)).performItemClick(null, 3, 3);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		likes = ((LoadLinearLayout) detail.findViewById(R.id.detailmine_load_main)).getListView();
		TestRun.waitFor(() -> likes.getCount() == 3);

		ShareDialogActivity dialog = share();
		assertEquals("分享到...", header(dialog));
		ListView list = (ListView) dialog.findViewById(R.id.dialog_share_listview_list);
		assertEquals("分享到新浪微博", ((TextView) list.getChildAt(1).findViewById(R.id.sharesocialitem_text_name)).getText().toString());
		tap(dialog, 1); // 微博：授权后发出，服务器记下
		// Tapping Weibo must finish the dialog and leave a share2sns report on the stub server
		// that carries the song code.
		TestRun.waitFor(() -> dialog.isFinishing() && StubServer.reports().toString().contains("share2sns"));
		assertTrue(StubServer.reports().toString().contains("mid=C1003"));

		ShareDialogActivity moments = share();
		tap(moments, 2); // 微信朋友圈
		TestRun.waitFor(() -> moments.isFinishing());

		ShareDialogActivity system = share();
		// Row 4 starts the system chooser. The intent it wraps carries EXTRA_TEXT made from the
		// singer, the song name, and a link built from the user's sid and the song code.
		tap(system, 4);
		Intent chooser = shadowOf(system).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals("苏晴 - 午后红茶 (来自示例音乐) http://share.example/index/" + Constants.userInfo.sid + "/C1003", text);
		assertTrue(system.isFinishing());

		// 添加到场景：取消回到分享列表，再选场景
		ShareDialogActivity add = share();
		// Row 0 switches this same dialog to its add-to list. Cancel then returns to the share
		// list instead of closing the dialog.
		tap(add, 0);
		assertEquals("添加到...", header(add));
		add.findViewById(R.id.dialog_share_image_cancel).performClick();
		assertEquals("分享到...", header(add));
		tap(add, 0);
		// The second tap on row 0 reloads the list to nine scenes, and tapping row 0 again adds
		// the song and closes the dialog.
		TestRun.waitFor(() -> ((ListView) add.findViewById(R.id.dialog_share_listview_list)).getCount() == 9);
		tap(add, 0);
		assertTrue(add.isFinishing());
		// The addition must show on the server as one liked song and two dynamic entries, with
		// entry 0 carrying the first scene's text.
		TestRun.waitFor(() -> WebObtain.getUserLike(0, 20, Constants.userInfo.sid).size() == 1
				&& WebObtain.getUserDynamic(0, 20, Constants.userInfo.sid).size() == 2);
		assertEquals("起床", WebObtain.getUserDynamic(0, 20, Constants.userInfo.sid).get(0).objectText);
	}
}
