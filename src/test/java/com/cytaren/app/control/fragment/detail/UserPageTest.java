/*
 * Robolectric tests for a user's home page: header counts and follow buttons, dynamics, the
 * scenes, follows and fans tabs, paging, the signed-out case and an unknown user. open() jumps
 * from a fresh MainActivity through FragmentUser and stores the page, its list and its header row
 * in fields the helpers read, so it must run before rows() or any header lookup. openOther()
 * builds a shared social graph as the other user and then opens that user's page as me. rows()
 * counts only the wrapped adapter, leaving out the header and footer views.
 */
package com.cytaren.app.control.fragment.detail;

import static com.cytaren.app.control.Social.row;
import static com.cytaren.app.control.Social.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.Social;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.model.data.web.WebSlide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserPageTest {
	private UserInfo me;
	private DetailActivity page;
	private ListView list;
	private View header;

	/** 甲打开uid的主页 */
	private void open(int uid, String name) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentUser.jumpFragmentUser(main, uid, name, "");
		page = Social.next(main, 4);
		list = (ListView) page.findViewById(R.id.common_path_main);
		// Row 0 of the list is the header view; it is kept so tests can reach its buttons.
		header = row(list, 0);
	}

	/** 乙关注了丙和甲，丙关注乙；乙加了两首歌、建了一个场景 */
	private void openOther() throws Exception {
		Social.reset();
		me = Social.register("甲", 0, "上海");
		UserInfo other = Social.register("乙", 1, "北京"), third = Social.register("丙", 0, "广州");
		WebOperate.getConcern(third.sid, other.sid, third.auth_token);
		// While the other user is signed in, the follows, songs and scene created next belong to
		// them; me signs back in before the page opens.
		Social.signIn(other);
		WebOperate.getConcern(other.sid, third.sid, other.auth_token);
		WebOperate.getConcern(other.sid, me.sid, other.auth_token);
		Social.addSong("C1001", "晨光", 12, "起床");
		Social.addSong("C1002", "在路上", 14, "在路上");
		WebOperate.getSceneAdd("乙的歌");
		Social.signIn(me);
		open(other.sid, other.name);
		// Two dynamics, one for each added song.
		TestRun.waitFor(() -> rows() == 2);
	}

	private int rows() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private int follows() {
		// Counts me's follows; the tests start with me following nobody.
		return WebSlide.getUserConcern(0, 20, me.sid, me.sid).size();
	}

	@Test
	public void userPageShowsHeaderDynamicsAndFollows() throws Exception {
		openOther();
		assertEquals("乙", page.textTitle.getText().toString());
		assertEquals("乙", text(header, R.id.userheaderitem_text_name));
		// Two follows and one fan, matching the graph openOther built.
		assertEquals("(2)", text(header, R.id.userheaderitem_text_concernnum));
		assertEquals("(1)", text(header, R.id.userheaderitem_text_fansnum));
		// The other user was registered with gender 1, and the header shows the woman icon.
		assertEquals(R.drawable.user_sex_woman, shadowOf(((ImageView) header.findViewById(R.id.userheaderitem_image_gender))
				.getDrawable()).getCreatedFromResId());
		// Newest first: the second added song sits at row 1.
		assertEquals("在路上", text(row(list, 1), R.id.userdynamicitem_text_song));

		// 乙关注了甲：关注一下就是互相关注，再点一下取消
		final View concern = header.findViewById(R.id.userheaderitem_image_concern);
		final View mutual = header.findViewById(R.id.userheaderitem_image_concernmutual);
		// Because the other user already follows me, following back switches the header to the
		// mutual icon.
		concern.performClick();
		TestRun.waitFor(() -> mutual.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, concern.getVisibility());
		assertEquals(1, follows());
		header.findViewById(R.id.userheaderitem_image_message).performClick();
		// The message button passes the user's name as messagename.
		assertEquals("乙", Social.extra(page, 8, "messagename"));
		// Tapping the mutual icon unfollows and brings back the plain follow button.
		mutual.performClick();
		TestRun.waitFor(() -> concern.getVisibility() == View.VISIBLE);
		assertEquals(0, follows());

		// 点动态播放
		list.performItemClick(row(list, 2), 2, 2);
		Social.jumped(page, 5);
		assertEquals("晨光", MediaManage.playList.get(MediaManage.playIndex).musicname);
	}

	@Test
	public void tabsShowScenesFollowsAndFans() throws Exception {
		openOther();
		header.findViewById(R.id.userheaderitem_linear_scene).performClick();
		TestRun.waitFor(() -> rows() == 10);
		// The created scene is found by its name rather than by a fixed row.
		int own = 0;
		for (int i = 1; i <= 10; i++)
			if ("乙的歌".equals(text(row(list, i), R.id.usersceneitem_text_scene)))
				own = i;
		list.performItemClick(row(list, own), own, own);
		assertEquals("乙的歌", Social.extra(page, 3, "scenename"));

		// 关注页：甲、丙，在行上关注丙
		header.findViewById(R.id.userheaderitem_linear_concern).performClick();
		// Two followed users: me and the third user.
		TestRun.waitFor(() -> rows() == 2);
		assertEquals("丙", text(row(list, 2), R.id.useritem_text_name));
		// Following the third user from the row raises me's follow count to one.
		row(list, 2).findViewById(R.id.useritem_image_add).performClick();
		TestRun.waitFor(() -> follows() == 1);
		TestRun.waitFor(() -> row(list, 2).findViewById(R.id.useritem_image_enter).getVisibility() == View.VISIBLE);

		header.findViewById(R.id.userheaderitem_linear_fans).performClick();
		// The other user has one fan.
		TestRun.waitFor(() -> rows() == 1);
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals("丙", Social.extra(page, 4, "name"));
	}

	@Test
	public void signedOutFollowIsHiddenAndRowFollowAsksToLogIn() throws Exception {
		Social.reset();
		UserInfo other = Social.signIn(Social.register("乙", 1, "北京")), third = Social.register("丙", 0, "广州");
		WebOperate.getConcern(other.sid, third.sid, other.auth_token);
		// Deleting the stored user signs out before the page opens.
		DatabaseUtil.delteUser(RuntimeEnvironment.getApplication());
		open(other.sid, other.name);
		TestRun.waitFor(() -> "乙".equals(text(header, R.id.userheaderitem_text_name)));
		// While signed out, the header follow button is hidden.
		assertEquals(View.GONE, header.findViewById(R.id.userheaderitem_image_concern).getVisibility());
		header.findViewById(R.id.userheaderitem_linear_concern).performClick();
		TestRun.waitFor(() -> rows() == 1);
		row(list, 1).findViewById(R.id.useritem_image_add).performClick();
		// While signed out, a row's follow button starts the login dialog.
		assertEquals(LoginDialogActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getComponent().getClassName());
	}

	@Test
	public void footerOpensNothingAndARefreshShowsTheFirstPage() throws Exception {
		Social.reset();
		me = Social.signIn(Social.register("甲", 0, "上海"));
		// 21 songs make 21 dynamics, one more than a 20-row page.
		for (int i = 0; i < 21; i++)
			Social.addSong("C2" + i, "歌" + i, 12, "起床");
		open(me.sid, me.name);
		TestRun.waitFor(() -> rows() == 20);
		// Row 21 is the footer after the header and 20 rows; tapping it must start nothing.
		list.performItemClick(row(list, 21), 21, 21);
		assertNull(shadowOf(page).getNextStartedActivity());

		// 滚到列表尾读第二页，再收到刷新广播：动态回到第一页
		FragmentUser user = (FragmentUser) page.getSupportFragmentManager().findFragmentById(R.id.detail_frame_main);
		// Reporting 22 of 22 items visible from position 0, followed by an idle scroll state,
		// makes the fragment load the next page as if the end had been reached.
		user.onScroll(list, 0, 22, 22);
		user.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestRun.waitFor(() -> rows() == 21);
		// The refresh broadcast reloads from the first page, so the list drops back to 20 rows.
		ActivityUtil.sendRefreshReceiver(1, null);
		TestRun.waitFor(() -> rows() == 20);
		// 第一页是满页，列表尾又能读下一页
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void unknownUserClosesThePageWithTheServerMessage() throws Exception {
		Social.reset();
		me = Social.signIn(Social.register("甲", 0, "上海"));
		// The page for an id that belongs to no registered user closes itself and shows the server
		// error toast.
		open(99, "无人");
		TestRun.waitFor(() -> page.isFinishing());
		assertEquals("对不起! 服务异常!", ShadowToast.getTextOfLatestToast());
	}
}
