/*
 * Reaches registration, profile editing, settings, feedback, about and the guide the way a user
 * would. Each test starts from MainActivity and follows each started intent into a DetailActivity
 * or LoginDialogActivity. setUp resets the stub server, mounts external storage with registered
 * figures, removes any stored user, and waits for the home list, so every test begins signed out.
 * signIn then stores a user registered on StubServer. Where it applies, results are checked in
 * three places: on the screen, in the local database through DatabaseUtil, and on the server
 * through WebUser.getUserOther.
 */
package com.cytaren.app.control.fragment.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.WebUser;
import com.cytaren.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/**
 * 注册、个人资料、设置、意见反馈、关于和新手指引，从用户所在的界面点进去
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	private Context app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		// Reports external storage as mounted and registers StatFs figures for its directory, for
		// code that reads the storage state or its sizes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Removes any stored user, so each test starts signed out whatever earlier tests left
		// behind.
		DatabaseUtil.delteUser(app);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestRun.waitFor(() -> ((ListView) main.findViewById(R.id.home_list_home)).getCount() > 0);
	}

	/**
	 * Registers on the stub server with the nickname plus a fixed domain as the email, a fixed
	 * password, and gender 0, then stores the result locally. No login screen is involved. The
	 * profile test shows gender 0 as male.
	 */
	private UserInfo signIn(String nick, String city) {
		UserInfo user = WebUser.getReg(nick, nick + "@example.com", "secret1", 0, city, "", null);
		DatabaseUtil.addUser(app, user);
		return user;
	}

	/** 点from中的view，打开它跳去的详情界面 */
	private DetailActivity open(Activity from, int id) throws Exception {
		// Clicks the view, calls waitFor with a condition that is true at once, and builds a
		// DetailActivity from the next activity the source started. Callers must only use it where
		// that activity is a DetailActivity.
		from.findViewById(id).performClick();
		TestRun.waitFor(() -> true);
		return Robolectric.buildActivity(DetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** 点"更多"页中的一栏（设置和意见反馈要先登录） */
	private DetailActivity more(int id) throws Exception {
		main.findViewById(R.id.main_relative_more).performClick();
		TestRun.waitFor(() -> true);
		return open(main, id);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the latest alert dialog's positive button, then idles the main looper so the click's
	 * posted work has run before the caller checks anything.
	 */
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 在图片对话框中选"照片库选取"，相册交回图片，剪切交回cropResult */
	private void pickAndCrop(Activity detail, int id, Intent cropResult) throws Exception {
		// Writes a 320 by 320 JPEG to the cache directory. This file is what the gallery pick
		// returns below.
		File image = new File(app.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		detail.findViewById(id).performClick();
		// Item 1 of the picture dialog is the gallery choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity activity = shadowOf(detail);
		Intent pick = activity.getNextStartedActivityForResult().intent;
		activity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		// Handing back the picked file starts a crop, whose action must be the camera crop action.
		Intent crop = activity.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// 封面的剪切把结果写到EXTRA_OUTPUT，相册里的原图不变
		byte[] photo = Files.readAllBytes(image.toPath());
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// When the crop intent asks for EXTRA_OUTPUT, a 640 by 640 JPEG is written at that path as
		// the crop's result.
		if (output != null)
			try (FileOutputStream out = new FileOutputStream(output.getPath())) {
				Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		assertArrayEquals(photo, Files.readAllBytes(image.toPath()));
		// Callers pass a bitmap in the data extra for avatar crops and an empty intent for the
		// cover, whose image was written to the output path above.
		activity.receiveResult(crop, Activity.RESULT_OK, cropResult);
	}

	/** 未登录时点"设置"出登录框，再点"注册" */
	private DetailActivity openReg() throws Exception {
		main.findViewById(R.id.main_relative_more).performClick();
		TestRun.waitFor(() -> true);
		// Settings needs a login, so this click starts LoginDialogActivity while signed out. Its
		// register link opens the registration screen and finishes the dialog.
		main.findViewById(R.id.more_relative_setup).performClick();
		LoginDialogActivity login = Robolectric.buildActivity(LoginDialogActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		DetailActivity reg = open(login, R.id.login_text_reg);
		assertTrue(login.isFinishing());
		return reg;
	}

	@Test
	public void registerStoresAndSignsInTheNewUser() throws Exception {
		DetailActivity reg = openReg();
		assertEquals("注册", reg.textTitle.getText().toString());
		((EditText) reg.findViewById(R.id.reg_edit_name)).setText("小红");
		((EditText) reg.findViewById(R.id.reg_edit_email)).setText("hong@example.com");
		((EditText) reg.findViewById(R.id.reg_edit_password)).setText("secret1");
		// The sex buttons are reached through the group that holds the man button. Child 1 is
		// checked here and must be stored as gender 1.
		RadioGroup sex = (RadioGroup) reg.findViewById(R.id.reg_radio_man).getParent();
		((RadioButton) sex.getChildAt(1)).setChecked(true);
		// Accepts the city picker without changing it. The stored city is then expected to be
		// 北京,朝阳.
		reg.findViewById(R.id.reg_linear_city).performClick();
		ok();
		// The avatar is set before registering, so the stored avatar must end in .jpg and match
		// the server's.
		pickAndCrop(reg, R.id.reg_image_icon, new Intent().putExtra("data", Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)));
		TestRun.waitFor(() -> true);
		reg.findViewById(R.id.reg_button_reg).performClick();
		TestRun.waitFor(() -> reg.isFinishing());
		UserInfo stored = DatabaseUtil.getUser(app);
		assertEquals("小红", stored.name);
		assertEquals("北京,朝阳", stored.city);
		assertEquals(1, stored.gender);
		UserInfo server = WebUser.getUserOther(0, 1, stored.sid, stored.sid);
		assertEquals("小红", server.name);
		assertTrue(stored.avatar.endsWith(".jpg"));
		assertEquals(stored.avatar, server.avatar);
	}

	@Test
	public void registerShowsTheServersMessageForATakenEmail() throws Exception {
		// Takes this email on the server first. The retry below differs only in letter case and
		// must still be refused.
		WebUser.getReg("小红", "hong@example.com", "secret1", 0, "", "", null);
		DetailActivity reg = openReg();
		((EditText) reg.findViewById(R.id.reg_edit_name)).setText("小红2");
		((EditText) reg.findViewById(R.id.reg_edit_email)).setText("hong@example");
		((EditText) reg.findViewById(R.id.reg_edit_password)).setText("secret1");
		// An email with no dot after the @ is refused with a toast that is asserted at once,
		// without waiting.
		reg.findViewById(R.id.reg_button_reg).performClick();
		assertEquals("Email格式不正确！", ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.reg_edit_email)).setText("HONG@example.com");
		reg.findViewById(R.id.reg_button_reg).performClick();
		TestRun.waitFor(() -> "对不起! 这个邮箱已经被使用了!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		// A refused registration stores nothing locally and keeps the screen open.
		assertNull(DatabaseUtil.getUser(app));
	}

	/** 已登录时点"我的"的头像进设置，等它读完绑定状态 */
	private DetailActivity openSetup() throws Exception {
		main.findViewById(R.id.main_relative_mine).performClick();
		TestRun.waitFor(() -> true);
		DetailActivity setup = open(main, R.id.mineheaderitem_frame_icon);
		assertEquals("设置", setup.textTitle.getText().toString());
		// The Weibo sync row is hidden while the account is not bound. Waiting for that lets
		// settings finish reading the bind state.
		TestRun.waitFor(() -> setup.findViewById(R.id.setup_relative_sinasync).getVisibility() == View.GONE);
		return setup;
	}

	/** 设置中点用户一栏进个人资料 */
	private DetailActivity openPerson() throws Exception {
		DetailActivity person = open(openSetup(), R.id.setup_relative_user);
		assertEquals("个人资料", person.textTitle.getText().toString());
		return person;
	}

	@Test
	public void editProfileSavesOnBack() throws Exception {
		// Signs in with gender 0 and city 其他. The edits below change the name, the sex and the
		// city, each confirmed through ok().
		UserInfo user = signIn("小明", "其他");
		DetailActivity person = openPerson();
		assertEquals("小明", text(person, R.id.person_text_name));
		assertEquals("男", text(person, R.id.person_text_sex));
		person.findViewById(R.id.person_relative_name).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.name_edit_name)).setText("大明");
		ok();
		person.findViewById(R.id.person_relative_sex).performClick();
		((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sex_radio_woman)).setChecked(true);
		ok();
		person.findViewById(R.id.person_relative_city).performClick();
		ok();
		assertEquals("北京,东城", text(person, R.id.person_text_city));
		// Sends the back key straight to the activity. After it finishes, the edits must be saved
		// both locally and on the server.
		person.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestRun.waitFor(() -> person.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		UserInfo stored = DatabaseUtil.getUser(app);
		UserInfo server = WebUser.getUserOther(0, 1, user.sid, user.sid);
		// The local and server copies must agree on all three edited fields.
		for (UserInfo u : new UserInfo[] { stored, server }) {
			assertEquals("大明", u.name);
			assertEquals(1, u.gender);
			assertEquals("北京,东城", u.city);
		}
	}

	@Test
	public void takenNicknameIsRefused() throws Exception {
		// Another account already owns the nickname typed below.
		WebUser.getReg("小红", "hong@example.com", "secret1", 0, "", "", null);
		UserInfo user = signIn("小明", "其他");
		DetailActivity person = openPerson();
		person.findViewById(R.id.person_relative_name).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name_edit_name)).setText("小红");
		ok();
		// Leaving with a taken nickname asks whether to quit without saving. Until that is
		// answered, the name stays unchanged on the server and in Constants.userInfo, and
		// confirming then finishes the screen.
		person.findViewById(R.id.detail_linear_back).performClick();
		TestRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "该昵称已存在, 是否退出修改?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertFalse(person.isFinishing());
		assertEquals("小明", WebUser.getUserOther(0, 1, user.sid, user.sid).name);
		assertEquals("小明", Constants.userInfo.name);
		ok();
		assertTrue(person.isFinishing());
	}

	@Test
	public void avatarAndCoverArePickedCroppedAndUploaded() throws Exception {
		UserInfo user = signIn("小明", "其他");
		DetailActivity person = openPerson();
		pickAndCrop(person, R.id.person_relative_icon, new Intent().putExtra("data", Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)));
		TestRun.waitFor(() -> Constants.userInfo.avatar.endsWith(".jpg"));
		pickAndCrop(person, R.id.person_relative_cover, new Intent());
		TestRun.waitFor(() -> !"usercover.jpg".equals(Constants.userInfo.usercover));
		UserInfo stored = DatabaseUtil.getUser(app);
		UserInfo server = WebUser.getUserOther(0, 1, user.sid, user.sid);
		assertEquals(stored.avatar, server.avatar);
		assertEquals(stored.usercover, server.usercover);
		assertFalse(person.isFinishing());
	}

	/**
	 * Resource id of the image view's drawable, used to tell the on and off switch images apart.
	 */
	private static int resId(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void setupShowsTheUserAndKeepsTheChoices() throws Exception {
		signIn("小明", "其他");
		// Creates the music directory under Config.path that settings measures for its cache size.
		File music = new File(Config.path, Config.musicDir);
		music.mkdirs();
		// Sets the length to 3 * 1024 * 1024 + 100 = 3145828 bytes without writing data. Settings
		// must show 3M, so the extra 100 bytes do not round the size up.
		try (RandomAccessFile song = new RandomAccessFile(new File(music, "C1001.mp3"), "rw")) {
			song.setLength(3 * 1024 * 1024 + 100);
		}
		DetailActivity setup = openSetup();
		assertEquals("小明", text(setup, R.id.setup_text_name));
		assertEquals("3M", text(setup, R.id.setup_text_cachesize));
		// Before any choice, max number shows 300 and time shows the unset prompt.
		assertEquals("300首", text(setup, R.id.setup_text_maxnumber));
		assertEquals("请选择", text(setup, R.id.setup_text_time));
		setup.findViewById(R.id.setup_relative_time).performClick();
		// Accepting the time picker shows the time as HH:MM, saves it under autoclosetime, and
		// schedules an alarm whose PendingIntent targets AutoCloseReceiver.
		ok();
		String time = text(setup, R.id.setup_text_time);
		assertTrue(time.matches("\\d\\d:\\d\\d"));
		assertEquals(time, ShareProperty.getInstance().getProperty("autoclosetime"));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals("com.cytaren.app.control.receiver.AutoCloseReceiver", shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());
		setup.findViewById(R.id.setup_relative_maxnumber).performClick();
		// Item 0 of the max-number list is 100, saved as the string 100.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("100首", text(setup, R.id.setup_text_maxnumber));
		assertEquals("100", ShareProperty.getInstance().getProperty("maxnumber"));
		// The update check asks the stub server and must end with the already-latest toast.
		setup.findViewById(R.id.setup_relative_update).performClick();
		TestRun.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sinaBindSyncAndUnbindFromSetup() throws Exception {
		UserInfo user = signIn("小明", "其他");
		DetailActivity setup = openSetup();
		assertEquals(R.drawable.settting_close_btn, resId(setup, R.id.setup_image_sinabind));
		// While not bound, the bind button starts LoginDialogActivity for Weibo, which finishes by
		// itself once binding succeeds.
		setup.findViewById(R.id.setup_image_sinabind).performClick();
		LoginDialogActivity bind = Robolectric.buildActivity(LoginDialogActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		TestRun.waitFor(() -> bind.isFinishing());
		assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
		TestRun.waitFor(() -> setup.findViewById(R.id.setup_relative_sinasync).getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.setting_open_btn, resId(setup, R.id.setup_image_sinabind));
		// The first character of the server's bind string is 1 after binding and 0 after
		// unbinding.
		assertEquals('1', WebUser.getSinaIsBind(3, user.sid, user.auth_token).charAt(0));
		// 同步：开，再关
		for (String save : new String[] { "0001", "0000" }) {
			setup.findViewById(R.id.setup_image_sinasync).performClick();
			TestRun.waitFor(() -> save.equals(Constants.userInfo.snssave));
			assertEquals(save, WebUser.getUserOther(0, 1, user.sid, user.sid).snssave);
		}
		assertEquals(R.drawable.settting_close_btn, resId(setup, R.id.setup_image_sinasync));
		// Tapping the bind button while bound unbinds the account and hides the sync row again.
		setup.findViewById(R.id.setup_image_sinabind).performClick();
		TestRun.waitFor(() -> setup.findViewById(R.id.setup_relative_sinasync).getVisibility() == View.GONE);
		assertEquals(R.drawable.settting_close_btn, resId(setup, R.id.setup_image_sinabind));
		assertEquals('0', WebUser.getSinaIsBind(3, user.sid, user.auth_token).charAt(0));
	}

	@Test
	public void logOutReturnsSignedOut() throws Exception {
		signIn("小明", "其他");
		DetailActivity setup = openSetup();
		// The header is checked first, so that its empty name after logout shows a real change and
		// not a view that never loaded.
		assertEquals("小明", text(main, R.id.mineheaderitem_text_name));
		// Logout clears both the static user and the stored one, finishes settings, and empties
		// the mine header.
		setup.findViewById(R.id.setup_relative_logout).performClick();
		TestRun.waitFor(() -> setup.isFinishing());
		assertNull(Constants.userInfo);
		assertNull(DatabaseUtil.getUser(app));
		TestRun.waitFor(() -> text(main, R.id.mineheaderitem_text_name).isEmpty());
	}

	@Test
	public void feedbackRefusesBlankAndSendsContent() throws Exception {
		UserInfo user = signIn("小明", "其他");
		DetailActivity feedback = more(R.id.more_relative_feedback);
		assertEquals("意见反馈", feedback.textTitle.getText().toString());
		EditText content = (EditText) feedback.findViewById(R.id.feedback_edit_content);
		// Whitespace alone counts as blank: it is refused with a toast and the screen stays open.
		content.setText("  ");
		feedback.findViewById(R.id.feedback_button_submit).performClick();
		assertEquals("您未输入内容!", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		content.setText("歌词不同步");
		// Once text is entered, the submit button must show its blue background.
		assertEquals(R.drawable.frgm_feedback_blue_btn,
				shadowOf(feedback.findViewById(R.id.feedback_button_submit).getBackground()).getCreatedFromResId());
		feedback.findViewById(R.id.feedback_button_submit).performClick();
		TestRun.waitFor(() -> feedback.isFinishing());
		assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());
		// The stub server's report log must hold the feedback along with the user's sid and the
		// content.
		assertTrue(StubServer.reports().contains("report " + user.sid + " 歌词不同步 concat"));
	}

	@Test
	public void aboutAndGuideOpen() throws Exception {
		DetailActivity about = more(R.id.more_relative_about);
		assertEquals("关于", about.textTitle.getText().toString());
		about.findViewById(R.id.detail_linear_back).performClick();
		assertTrue(about.isFinishing());
		// The guide is opened directly through ActivityUtil.jumpDetail, not through a screen.
		ActivityUtil.jumpDetail(main, ActivityUtil.FRAGMENT_TYPE_GUIDE, null);
		DetailActivity guide = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("新手指引", guide.textTitle.getText().toString());
		ListView list = (ListView) guide.findViewById(R.id.guide_list_guide);
		TestRun.waitFor(() -> list.getCount() == 7);
		// Row 6 is the last of the seven. Its text starts with 7. and its image is guide_7.
		View row = list.getAdapter().getView(6, null, list);
		assertTrue(((TextView) row.findViewById(R.id.guideitem_text_guide)).getText().toString().startsWith("7."));
		assertEquals(R.drawable.guide_7, shadowOf(row.findViewById(R.id.guideitem_image_guide).getBackground()).getCreatedFromResId());
	}
}
