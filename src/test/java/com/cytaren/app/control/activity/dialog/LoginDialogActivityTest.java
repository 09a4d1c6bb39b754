/*
 * Exercises the login dialog opened from the mine tab of MainActivity, against StubServer. It
 * covers a password login, the messages for empty fields and for a wrong password, and a Weibo
 * login. Each test starts with no stored user and waits for the home list to fill, so the main
 * activity is ready before its mine tab is used.
 */
package com.cytaren.app.control.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.web.WebUser;
import com.cytaren.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogActivityTest {

	/**
	 * The main activity built in setUp. The tests read its mine header to confirm that a
	 * successful login refreshed it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
		// Removes any stored user, so the mine header opens the login dialog; for a signed-in user
		// the same click leads to settings instead, as AccountScreensTest shows.
		DatabaseUtil.delteUser(RuntimeEnvironment.getApplication());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestRun.waitFor(() -> ((ListView) main.findViewById(R.id.home_list_home)).getCount() > 0);
	}

	/** 未登录时点"我的"的头像，打开登录框 */
	private LoginDialogActivity openLogin() throws Exception {
		main.findViewById(R.id.main_relative_mine).performClick();
		TestRun.waitFor(() -> true);
		main.findViewById(R.id.mineheaderitem_frame_icon).performClick();
		// The header click only records an intent. The test checks that the intent names
		// LoginDialogActivity and then builds that activity itself.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginDialogActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginDialogActivity.class, intent).setup().get();
	}

	@Test
	public void logInStoresTheUserAndRefreshesMine() throws Exception {
		// Registers the account on the stub server first, so the credentials typed below exist
		// there.
		WebUser.getReg("小明", "ming@example.com", "secret1", 0, "北京,朝阳", "", null);
		final LoginDialogActivity login = openLogin();
		((EditText) login.findViewById(R.id.login_edit_name)).setText("ming@example.com");
		((EditText) login.findViewById(R.id.login_edit_password)).setText("secret1");
		login.findViewById(R.id.login_image_login).performClick();
		TestRun.waitFor(() -> login.isFinishing());
		// The activity finishing is the sign that login succeeded. The stored user is then read
		// back from the local database.
		assertEquals("小明", DatabaseUtil.getUser(login).name);
		TestRun.waitFor(() -> "小明".equals(((TextView) main.findViewById(R.id.mineheaderitem_text_name)).getText().toString()));
	}

	private static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void emptyFieldsAndWrongPasswordShowMessages() throws Exception {
		WebUser.getReg("小明", "ming@example.com", "secret1", 0, "北京,朝阳", "", null);
		final LoginDialogActivity login = openLogin();
		// Both fields are still empty, so the dialog title is asserted at once without waiting.
		// The wrong-password case below is only checked after a wait.
		login.findViewById(R.id.login_image_login).performClick();
		assertEquals("请填写用户名和密码！", dialogTitle());
		((EditText) login.findViewById(R.id.login_edit_name)).setText("小明");
		((EditText) login.findViewById(R.id.login_edit_password)).setText("secret2");
		login.findViewById(R.id.login_image_login).performClick();
		TestRun.waitFor(() -> "对不起! 您的用户名或密码错误!".equals(dialogTitle()));
		assertFalse(login.isFinishing());
		// A failed login must leave the activity open and must not set the shared static
		// Constants.userInfo.
		assertNull(Constants.userInfo);
	}

	@Test
	public void sinaLogInSignsInTheWeiboUser() throws Exception {
		final LoginDialogActivity login = openLogin();
		login.findViewById(R.id.login_image_sina).performClick();
		TestRun.waitFor(() -> login.isFinishing());
		UserInfo stored = DatabaseUtil.getUser(login);
		// No credentials are typed here. The user stored locally must match the one the server
		// returns for its sid, with a snsbind string that starts with '1', and its token must also
		// be in Constants.userInfo.
		assertTrue(stored.name.startsWith("微博用户"));
		UserInfo server = WebUser.getUserOther(0, 1, stored.sid, stored.sid);
		assertEquals(stored.name, server.name);
		assertEquals('1', server.snsbind.charAt(0));
		assertEquals(stored.auth_token, Constants.userInfo.auth_token);
		TestRun.waitFor(() -> stored.name.equals(((TextView) main.findViewById(R.id.mineheaderitem_text_name)).getText().toString()));
	}
}
