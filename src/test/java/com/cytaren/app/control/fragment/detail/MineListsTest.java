/*
 * Robolectric tests for the "mine" lists opened from the main screen. Before each test, start()
 * clears the stub server, shared properties, files under Config.path and the play list. It then
 * registers a user, adds two songs, opens MainActivity, clicks the mine tab and waits for the
 * "inituser" property. Each test calls open() to replay the intent MainActivity started into a
 * DetailActivity and to wait for the list to load. The text, status and click helpers read the
 * detail and list fields set there, so open() must come first. Tests then drive rows, dialogs and
 * buttons, and check toasts, row contents, files and server or database state.
 */
package com.cytaren.app.control.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.data.web.WebUser;
import com.cytaren.app.model.util.FileUtil;
import com.cytaren.app.model.util.GlobalReqUtil;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.server.StubServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineListsTest {
	private Application app;
	private MainActivity main;
	private DetailActivity detail;
	private ListView list;

	/**
	 * The code is "C100" followed by the id, so song 3 gets "C1003", the name of the mp3 checked
	 * after the bulk download; object holds the scene number, 12 or 18 here.
	 */
	private static ActivityInfo song(int mid, String name, String singer, int scene) {
		ActivityInfo info = new ActivityInfo();
		info.musicid = mid;
		info.musiccode = "C100" + mid;
		info.musicname = name;
		info.singername = singer;
		info.object = scene;
		return info;
	}

	@Before
	public void start() throws Exception {
		// All shared state is cleared before the activity is built, so each test sees only the
		// user and the two songs added below.
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		ShareProperty.getInstance().clearProperty();
		FileUtil.delAllFile(Config.path);
		MediaManage.playList.clear();
		DatabaseUtil.addUser(app, WebUser.getReg("听众", "a@b.c", "pw", 0, "", "", ""));
		GlobalReqUtil.addMusic(song(1, "晨光", "林小雨", 12));
		GlobalReqUtil.addMusic(song(3, "午后红茶", "苏晴", 18));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_relative_mine).performClick();
		// open() needs the signed-in user, so setup blocks until the login flow has written
		// "inituser".
		TestRun.waitFor(() -> ShareProperty.getInstance().getProperty("inituser") != null);
	}

	@After
	public void clean() {
		FileUtil.delAllFile(Config.path);
	}

	/** 点"我的"中的一行，等列表载入rows行 */
	private void open(int position, int rows) throws Exception {
		((ListView) main.findViewById(R.id.common_path_main)).performItemClick(null, position, position);
		// The positions used are 1 dynamics, 2 scenes, 3 likes, 4 local and 5 black list; the
		// intent MainActivity queued is replayed to build the detail screen.
		detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		list = ((LoadLinearLayout) detail.findViewById(R.id.detailmine_load_main)).getListView();
		// The list holds two rows besides the data, so data sits at indexes 1..rows; open(3, 2)
		// waits for a count of 4 and reads the first song at row 1.
		TestRun.waitFor(() -> list.getCount() == rows + 2);
	}

	private String text(int row, int id) {
		// getChildAt only sees rows that are currently laid out, so this reads what is on screen.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		// press() relies on the latest dialog being an AlertDialog, otherwise the cast fails.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(int button) throws Exception {
		dialog().getButton(button).performClick();
		TestRun.waitFor(() -> true);
	}

	private void click(int id) {
		detail.findViewById(id).performClick();
	}

	private int status(int row) {
		// A fresh row is built from the adapter, so the result follows the adapter data even
		// before the list lays out again; it returns the icon background's resource id, or 0 when
		// the icon is hidden.
		ImageView icon = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.detailminelikeitem_image_status);
		return icon.getVisibility() == android.view.View.VISIBLE ? shadowOf(icon.getBackground()).getCreatedFromResId() : 0;
	}

	@Test
	public void dynamicsShowMyActsAndPlayOne() throws Exception {
		open(1, 2);
		assertEquals("我的动态", detail.textTitle.getText().toString());
		assertEquals("午后红茶", text(1, R.id.userdynamicitem_text_song));
		// Row 2 holds 晨光, the older entry, so the play index must point at it and a player screen
		// must be started.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(1, MediaManage.PLAY_TYPE);
		assertEquals("晨光", MediaManage.playList.get(MediaManage.playIndex).musicname);
		assertEquals(ActivityUtil.FRAGMENT_TYPE_PLAYER, shadowOf(detail).getNextStartedActivity().getIntExtra(ActivityUtil.FRAGMENT_TYPE, 0));
	}

	@Test
	public void scenesListAndAddOne() throws Exception {
		// The server starts with nine scenes; adding one gives ten data rows, hence the count of
		// 12 waited for below.
		open(2, 9);
		assertEquals("我的场景", detail.textTitle.getText().toString());
		click(R.id.detailmine_text_add);
		// Confirming with an empty name only shows a toast and adds nothing.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("场景名称未填写!", ShadowToast.getTextOfLatestToast());
		click(R.id.detailmine_text_add);
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.name_edit_name)).setText("晚自习");
		press(DialogInterface.BUTTON_POSITIVE);
		TestRun.waitFor(() -> list.getCount() == 12);
		assertEquals("场景添加成功!", ShadowToast.getTextOfLatestToast());
		// The new scene is the tenth on the server, after the nine existing ones.
		assertEquals("晚自习", WebObtain.getUserScene(0, 50, Constants.userInfo.sid).get(9).name);

		// 再添加一个，列表重新载入前点最后一行：打开的是这一行的场景
		click(R.id.detailmine_text_add);
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.name_edit_name)).setText("早读");
		// Instead of waitFor, the main looper is pumped one task at a time until a new toast
		// appears, so the row can be clicked before the list reloads.
		int toasts = ShadowToast.shownToastCount();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A 15 s deadline stops the loop from hanging; if it expires, the toast assertion below
		// fails.
		long end = System.currentTimeMillis() + 15000;
		while (ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(5);
		}
		assertEquals("场景添加成功!", ShadowToast.getTextOfLatestToast());
		// Index 10 is the last data row of the ten shown before the reload; the started screen
		// must get that row's scene name.
		android.view.View last = list.getAdapter().getView(10, null, list);
		list.performItemClick(last, 10, 10);
		assertEquals(((TextView) last.findViewById(R.id.usersceneitem_text_scene)).getText().toString(), shadowOf(detail)
				.getNextStartedActivity().getBundleExtra(ActivityUtil.FRAGMENT_BUNDLE).getString("scenename"));
	}

	@Test
	public void likesSortDownloadSyncAndDelete() throws Exception {
		open(3, 2);
		assertEquals("午后红茶", text(1, R.id.detailminelikeitem_text_song));
		click(R.id.detailmine_relative_more);
		// Sorting by song moves 晨光 to row 1, where 午后红茶 was.
		ShadowDialog.getLatestDialog().findViewById(R.id.sort_button_song).performClick();
		TestRun.waitFor(() -> true);
		assertEquals("晨光", text(1, R.id.detailminelikeitem_text_song));

		// 全部下载：先查存储卡和空间，再一首一首地下
		click(R.id.detailmine_relative_operate);
		// The storage check comes first: without a mounted card the download stops with this
		// toast.
		assertEquals("无SD卡!", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(R.id.detailmine_relative_operate);
		// With the card mounted but no filesystem stats registered, the space check fails.
		assertEquals("空间不足!", ShadowToast.getTextOfLatestToast());
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		click(R.id.detailmine_relative_operate);
		assertEquals("开始下载: 晨光", ShadowToast.getTextOfLatestToast());
		// Songs download one at a time: the first shows downloading and the second shows queued
		// until its turn.
		assertEquals(R.drawable.like_status_downloading_19x18, status(1));
		assertEquals(R.drawable.like_status_queue_19x18, status(2));
		TestRun.waitFor(() -> status(1) == R.drawable.like_status_downloaded_19x18 && status(2) == R.drawable.like_status_downloaded_19x18);
		// Song 3's code C1003 names the saved file.
		assertTrue(new File(Config.path + "music/C1003.mp3").length() > 0);

		// 同步：从服务器重建，已下载的仍标为下载
		click(R.id.detailmine_image_reset);
		press(DialogInterface.BUTTON_POSITIVE);
		// Sync rebuilds the two rows from the server (count 4) but keeps the downloaded mark.
		TestRun.waitFor(() -> "同步完成!".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() == 4);
		assertEquals(R.drawable.like_status_downloaded_19x18, status(2));

		list.getChildAt(1).findViewById(R.id.detailminelikeitem_linear_more).performClick();
		// In the row's menu the negative button deletes; the list drops to one row and the server
		// to one like.
		press(DialogInterface.BUTTON_NEGATIVE);
		TestRun.waitFor(() -> list.getCount() == 3);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, WebObtain.getUserLike(0, 20, Constants.userInfo.sid).size());
	}

	// 删除一首喜欢时没有在放的歌：删的是这一首
	@Test
	public void likeDeletedWhileNothingPlays() throws Exception {
		// With no current song, the delete cannot be matched against what is playing, so only the
		// chosen like is removed.
		MediaManage.playItem = null;
		ActivityInfo like = DatabaseUtil.getLikeList(app, Constants.userInfo.sid, null).get(0);
		GlobalReqUtil.musicDelete(like, Constants.userInfo.sid);
		// The like count falls from 2 to 1.
		TestRun.waitFor(() -> DatabaseUtil.getLikeCount(app, Constants.userInfo.sid) == 1);
		assertFalse(DatabaseUtil.isLikeMusic(app, Constants.userInfo.sid, like.musiccode));
	}

	@Test
	public void localImportSortAndDelete() throws Exception {
		open(4, 0);
		assertEquals("我的本地", detail.textTitle.getText().toString());
		// 媒体库里两首歌，文件都在
		File[] files = new File[2];
		String[][] songs = { { "Zebra", "阿兰" }, { "Apple", "周杰" } };
		for (int i = 0; i < 2; i++) {
			ContentValues song = new ContentValues();
			song.put("title", songs[i][0]);
			song.put("artist", songs[i][1]);
			song.put("_display_name", songs[i][0] + ".mp3");
			// Each song is inserted into the media store and read back for its _data path; an
			// empty file is then created there so the import finds the file on disk.
			Cursor media = app.getContentResolver().query(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song), null, null, null, null);
			media.moveToFirst();
			files[i] = new File(media.getString(media.getColumnIndex("_data")));
			files[i].getParentFile().mkdirs();
			files[i].createNewFile();
		}
		click(R.id.detailmine_relative_operate);
		press(DialogInterface.BUTTON_POSITIVE);
		// Two imported songs give a count of 4.
		TestRun.waitFor(() -> list.getCount() == 4);
		assertEquals("导入完成!", ShadowToast.getTextOfLatestToast());
		click(R.id.detailmine_relative_more);
		ShadowDialog.getLatestDialog().findViewById(R.id.sort_button_song).performClick();
		TestRun.waitFor(() -> true);
		assertEquals("Apple", text(1, R.id.detailminelocalitem_text_song));

		list.getChildAt(1).findViewById(R.id.detailminelocalitem_linear_more).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// The positive button in the row menu shares, which local songs refuse.
		assertEquals("本地音乐不可分享!", ShadowToast.getTextOfLatestToast());
		list.getChildAt(1).findViewById(R.id.detailminelocalitem_linear_more).performClick();
		// The negative button deletes Apple, the row-1 song after the sort, and its file; Zebra
		// then moves up to row 1.
		press(DialogInterface.BUTTON_NEGATIVE);
		TestRun.waitFor(() -> list.getCount() == 3);
		assertEquals("Zebra", text(1, R.id.detailminelocalitem_text_song));
		assertFalse(files[1].exists());
	}

	@Test
	public void blackListRemove() throws Exception {
		// The first dynamic (午后红茶) is blacklisted before the list is opened, so it loads with one
		// row.
		GlobalReqUtil.musicBlack(WebObtain.getUserDynamic(0, 20, Constants.userInfo.sid).get(0));
		TestRun.waitFor(() -> WebObtain.getUserBlack(0, 20, Constants.userInfo.sid).size() == 1);
		open(5, 1);
		assertEquals("我的黑名单", detail.textTitle.getText().toString());
		assertEquals("午后红茶", text(1, R.id.detailmineblackitem_text_song));
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Confirming the row's dialog removes the song from the black list, on screen and on the
		// server.
		press(DialogInterface.BUTTON_POSITIVE);
		TestRun.waitFor(() -> list.getCount() == 2);
		assertEquals(0, WebObtain.getUserBlack(0, 20, Constants.userInfo.sid).size());
	}
}
