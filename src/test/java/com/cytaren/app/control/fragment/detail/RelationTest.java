/*
 * Robolectric tests for the relations screen, which is reached from the Mine tab. Each test resets
 * the Social fixture, registers users and creates follow links on the server through WebOperate.
 * It then calls open(), which signs in as me and walks from MainActivity into the relation
 * DetailActivity. The pager holds several pages built from one layout, so page() finds a page by
 * the prefix of its title text, and follows() asks the server whether me now follows a given user.
 * Results arrive after the clicks return, so tests poll with TestRun.waitFor, and me must be
 * assigned before open() because open() signs that user in.
 */
package com.cytaren.app.control.fragment.detail;

import static com.cytaren.app.control.Social.list;
import static com.cytaren.app.control.Social.row;
import static com.cytaren.app.control.Social.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.Social;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.model.data.web.WebSlide;
import com.cytaren.app.model.data.web.WebUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RelationTest {
	/**
	 * Signed-in user for the current test; each test sets it before open(), and follows() reads
	 * its sid.
	 */
	private UserInfo me;
	/**
	 * Relation screen built by open(); page() searches inside it, so it stays null until open()
	 * has run.
	 */
	private DetailActivity relation;

	/** 甲从“我的”标签点关注与粉丝，打开我的关系 */
	private void open() throws Exception {
		// Signing in before MainActivity is built means the main screen starts with me logged in.
		Social.signIn(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 主界面回到前台时取到的推送计数
		TestRun.waitFor(() -> Config.PUSH_SUBCOUNT_FANS != null || Social.pending(me, Config.PUSH_TYPE_FANS) == 0);
		main.findViewById(R.id.main_relative_mine).performClick();
		// The Mine tab builds its list after the click, so the tap on its header row has to wait
		// until the list exists.
		TestRun.waitFor(() -> main.findViewById(R.id.common_path_main) != null);
		// Row 0 is the Mine header; its relation entry starts the detail screen that Social.next
		// then builds.
		row((ListView) main.findViewById(R.id.common_path_main), 0).findViewById(R.id.mineheaderitem_linear_relation).performClick();
		relation = Social.next(main, 13);
	}

	/** 标题以title开头的那一页（三页同一个布局） */
	private View page(String title) {
		// Scans the pager's children in order and returns the first whose title starts with the
		// prefix. A prefix that carries a count, such as "关注我的:1人", matches only once that count
		// is shown. Returns null when nothing matches, which lets waitFor conditions poll on it.
		ViewGroup pager = (ViewGroup) relation.findViewById(R.id.relation_pager_main);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (text(pager.getChildAt(i), R.id.relationitem_text_title).startsWith(title))
				return pager.getChildAt(i);
		return null;
	}

	/**
	 * Compares sids, not names, against the follow list the server returns for me.
	 */
	private boolean follows(UserInfo user) {
		for (UserInfo u : WebSlide.getUserConcern(0, 20, me.sid, me.sid))
			if (u.sid == user.sid)
				return true;
		return false;
	}

	@Test
	public void fansFollowBackSearchAndRecommend() throws Exception {
		Social.reset();
		me = Social.register("甲", 0, "上海");
		UserInfo followed = Social.register("乙", 1, "北京"), fan = Social.register("丙", 0, "广州");
		UserInfo found = Social.register("丁", 1, "深圳");
		// me follows one user and one user follows me, so both pages should start at a count of
		// one; the fourth user can only be reached by search.
		WebOperate.getConcern(me.sid, followed.sid, me.auth_token);
		WebOperate.getConcern(fan.sid, me.sid, fan.auth_token);
		// 有新粉丝：打开在粉丝页，它一出来标志就清掉，服务器上的提醒也清了
		open();
		// Both titles must show a count of one and the fans count must be cleared before the badge
		// and the server-side pending checks below mean anything.
		TestRun.waitFor(() -> page("关注我的:1人") != null && page("我关注的:1人") != null && Config.PUSH_SUBCOUNT_FANS == null);
		assertEquals(View.GONE, relation.findViewById(R.id.relation_image_fans).getVisibility());
		assertEquals(0, Social.pending(me, Config.PUSH_TYPE_FANS));

		// 回粉
		final ListView fans = list(page("关注我的"), R.id.relationitem_load_main);
		// Row 0 is the list header, so the first fan sits at row 1.
		assertEquals("丙", text(row(fans, 1), R.id.useritem_text_name));
		row(fans, 1).findViewById(R.id.useritem_image_add).performClick();
		// Following back must raise the following count to two and also appear on the server.
		TestRun.waitFor(() -> page("我关注的:2人") != null && follows(fan));
		// Once the fan is followed back, the add button on that row is hidden.
		assertEquals(View.GONE, row(fans, 1).findViewById(R.id.useritem_image_add).getVisibility());

		// 搜索用户并关注
		EditText search = (EditText) relation.findViewById(R.id.relation_edit_search);
		search.setText("丁");
		// Calling onEditorAction with the search action stands in for pressing search on the
		// keyboard.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView results = list(relation.getWindow().getDecorView(), R.id.relation_load_search);
		// Three entries: the header, the single match and the footer, the same layout the paging
		// test counts as header plus rows plus More.
		TestRun.waitFor(() -> results.getAdapter().getCount() == 3);
		row(results, 1).findViewById(R.id.useritem_image_add).performClick();
		TestRun.waitFor(() -> follows(found) && row(results, 1).findViewById(R.id.useritem_image_add).getVisibility() == View.GONE);
		// Tapping the result row opens that user's page; Social.extra reads the name handed to it.
		results.performItemClick(row(results, 1), 1, 1);
		assertEquals("丁", Social.extra(relation, 4, "name"));
		// Cancelling search brings the main relation layout back into view.
		relation.findViewById(R.id.relation_image_searchcancel).performClick();
		assertEquals(View.VISIBLE, relation.findViewById(R.id.relation_linear_main).getVisibility());

		// 推荐页：没绑新浪时点新浪一行去登录，热门一行打开热门用户
		relation.findViewById(R.id.relation_relative_recommend).performClick();
		final View recommend = page("推荐");
		// The bind status text is filled in after the page appears, so it is polled.
		TestRun.waitFor(() -> "未绑定".equals(text(recommend, R.id.relationitem_text_sinabind)));
		recommend.findViewById(R.id.relationitem_relative_sina).performClick();
		// Without a bound Sina account, the Sina row starts the login dialog instead of listing
		// friends.
		assertEquals(LoginDialogActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
		recommend.findViewById(R.id.relationitem_relative_hot).performClick();
		Social.jumped(relation, 7);
	}

	@Test
	public void fansPageLoadsMoreAndConcernPullsToRefresh() throws Exception {
		Social.reset();
		me = Social.register("甲", 0, "上海");
		// 21 fans is one more than a full page of 20, so the fans list needs exactly one
		// load-more.
		for (int i = 0; i < 21; i++) {
			UserInfo fan = Social.register("粉丝" + i, 0, "上海");
			WebOperate.getConcern(fan.sid, me.sid, fan.auth_token);
		}
		open();
		relation.findViewById(R.id.relation_relative_fans).performClick();
		TestRun.waitFor(() -> page("关注我的:21人") != null);
		final ListView fans = list(page("关注我的"), R.id.relationitem_load_main);
		// 下拉头+20行+更多，点更多后21行且不再有更多
		TestRun.waitFor(() -> fans.getAdapter().getCount() == 22);
		// Row 21 is the footer: header at 0, then 20 fans at rows 1 to 20.
		assertEquals("更多", text(row(fans, 21), R.id.pulldown_footer_text));
		row(fans, 21).performClick();
		TestRun.waitFor(() -> fans.getAdapter().getCount() == 23);
		// The footer stays in the adapter but is hidden once no further page exists: 21 fans plus
		// header plus footer gives 23, with the footer at 22.
		assertEquals(View.GONE, row(fans, 22).getVisibility());

		// 别处关注了一个人，下拉关注页刷新后出现
		WebOperate.getConcern(me.sid, 2, me.auth_token);
		// The follow was made directly on the server rather than through the screen, so only a
		// pull-to-refresh can show it.
		relation.findViewById(R.id.relation_relative_concern).performClick();
		ListView concern = list(page("我关注的"), R.id.relationitem_load_main);
		long now = SystemClock.uptimeMillis();
		// All events share one timestamp; the pointer is pressed at y=10, dragged to 100 and then
		// 2000, and released at 2000, which is far enough to trigger the pull-down header.
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_MOVE, 2000 }, { MotionEvent.ACTION_UP, 2000 } })
			concern.onTouchEvent(MotionEvent.obtain(now, now, touch[0], 10, touch[1], 0));
		TestRun.waitFor(() -> page("我关注的:1人") != null);
		assertEquals("粉丝0", text(row(concern, 1), R.id.useritem_text_name));
	}

	@Test
	public void recommendListsNewSinaFriendsToFollow() throws Exception {
		Social.reset();
		me = Social.signIn(Social.register("甲", 0, "上海"));
		// Binding me's Sina account first makes the recommend page report it as bound.
		WebUser.getSinaBind("w1", "t", "1");
		// 一位新浪好友用微博登录进来了
		UserInfo friend = WebUser.getLoginBySina("w2", "t", "1");
		open();
		relation.findViewById(R.id.relation_relative_recommend).performClick();
		TestRun.waitFor(() -> page("推荐") != null);
		final View recommend = page("推荐");
		final ListView list = list(recommend, R.id.relationitem_load_main);
		// Three entries: the header, the one new Sina friend and the footer.
		TestRun.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("已绑定", text(recommend, R.id.relationitem_text_sinabind));
		assertEquals(friend.name, text(row(list, 1), R.id.useritem_text_name));
		// The new marker is shown on a friend who is not followed yet.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.useritem_image_new).getVisibility());
		row(list, 1).findViewById(R.id.useritem_image_add).performClick();
		TestRun.waitFor(() -> follows(friend) && row(list, 1).findViewById(R.id.useritem_image_enter).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.useritem_image_new).getVisibility());
		// Following the friend clears both the local recommend count and the server's pending
		// recommend reminders.
		assertEquals(0, Config.PUSH_SUBCOUNT_RECOMMEND);
		assertEquals(0, Social.pending(me, Config.PUSH_TYPE_RECOMMEND));
		recommend.findViewById(R.id.relationitem_relative_sina).performClick();
		// With a bound account, tapping the Sina row only shows a toast instead of starting login.
		assertEquals("您已经绑定了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hotUsersFollowAndOpen() throws Exception {
		Social.reset();
		me = Social.register("甲", 0, "上海");
		UserInfo star = Social.register("乙", 1, "北京"), other = Social.register("丙", 0, "广州");
		// other follows star, so star has one follower and the rest have none.
		WebOperate.getConcern(other.sid, star.sid, other.auth_token);
		open();
		relation.findViewById(R.id.relation_relative_recommend).performClick();
		TestRun.waitFor(() -> page("推荐") != null);
		page("推荐").findViewById(R.id.relationitem_relative_hot).performClick();
		DetailActivity hot = Social.next(relation, 7);
		assertEquals("热门用户", hot.textTitle.getText().toString());
		final ListView list = list(hot.getWindow().getDecorView(), R.id.hot_load_main);
		// 粉丝多的在前
		TestRun.waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("乙", text(row(list, 1), R.id.useritem_text_name));
		row(list, 1).findViewById(R.id.useritem_image_add).performClick();
		TestRun.waitFor(() -> follows(star) && row(list, 1).findViewById(R.id.useritem_image_add).getVisibility() == View.GONE);
		// Row 2 is other, the user listed after star.
		list.performItemClick(row(list, 2), 2, 2);
		assertEquals("丙", Social.extra(hot, 4, "name"));
	}
}
