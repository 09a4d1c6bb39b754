/*
 * Helpers shared by social-screen tests. reset clears StubServer, the signed-in user, the push
 * counters and stored properties. register and addSong go through the app's own WebUser and
 * GlobalReqUtil calls, while signIn only stores the user in the local database. jumped, extra and
 * next read the activity a screen last started, check that it is DetailActivity with the expected
 * fragment type, and build it, so a test can follow navigation step by step.
 */
package com.cytaren.app.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.PushInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.WebExtra;
import com.cytaren.app.model.data.web.WebUser;
import com.cytaren.app.model.util.GlobalReqUtil;
import com.cytaren.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 社交界面测试共用：清空服务器和推送标记，用应用自己的类注册、登录、加歌，接住界面发出的Intent打开详情界面。
 */
public class Social {
	/**
	 * Counter that gives each registration a different mail address within one run.
	 */
	private static int mails;

	public static void reset() {
		StubServer.reset();
		Constants.userInfo = null;
		Config.PUSH_SUBCOUNT_FANS = Config.PUSH_SUBCOUNT_LIKE = Config.PUSH_SUBCOUNT_LETTER = null;
		Config.PUSH_SUBCOUNT_RECOMMEND = 0;
		ShareProperty.getInstance().clearProperty();
		ShareProperty.getInstance().setProperty("inituser", "");
	}

	/** 注册（不登录） */
	public static UserInfo register(String name, int sex, String city) {
		UserInfo user = WebUser.getReg(name, "u" + (++mails) + "@mail.example", "secret", sex, city, null, null);
		// Registration must return code "0000", or the calling test fails here.
		assertEquals("0000", user.returncode);
		return user;
	}

	public static UserInfo signIn(UserInfo user) {
		DatabaseUtil.addUser(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/** 已登录用户把曲库中的歌加进场景 */
	public static void addSong(String code, String name, int scene, String sceneName) {
		ActivityInfo act = new ActivityInfo();
		act.musiccode = code;
		act.musicname = name;
		act.singername = "";
		act.object = scene;
		act.objectText = sceneName;
		act.objectType = 98;
		GlobalReqUtil.addMusic(act);
	}

	/** 服务器上user未读的type类提醒数 */
	public static int pending(UserInfo user, int type) {
		// Returns the subcount of the first push entry with a matching type, or 0 when none
		// matches. subcount is parsed from text, so a non-numeric value throws.
		for (PushInfo push : WebExtra.getPush(user.sid))
			if (push.type == type)
				return Integer.parseInt(push.subcount);
		return 0;
	}

	/** from发出的下一个Intent：详情界面，类型为type */
	public static Intent jumped(Activity from, int type) {
		// getNextStartedActivity removes the intent it returns, so each call to jumped, extra or
		// next takes the next started activity in turn.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getIntExtra(ActivityUtil.FRAGMENT_TYPE, 0));
		return intent;
	}

	/** from发出的下一个详情界面Intent所带的数据key */
	public static String extra(Activity from, int type, String key) {
		return jumped(from, type).getBundleExtra(ActivityUtil.FRAGMENT_BUNDLE).getString(key);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 上拉下拉容器（LoadLinearLayout）里的列表 */
	public static ListView list(View root, int id) {
		// The list is taken as the first child of the view with this id.
		return (ListView) ((ViewGroup) root.findViewById(id)).getChildAt(0);
	}

	/** 列表第position行（含列表头） */
	public static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter instead of reading on-screen children, so rows
		// can be checked without layout.
		return list.getAdapter().getView(position, null, list);
	}

	/** 照from发出的下一个Intent建好详情界面 */
	public static DetailActivity next(Activity from, int type) {
		return Robolectric.buildActivity(DetailActivity.class, jumped(from, type)).setup().get();
	}
}
