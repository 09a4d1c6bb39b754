/*
 * Robolectric tests for the Message tab: the notice and letter pages, their badges and server-side
 * pending counts, and a letter thread with paging, refusal of blank input, sending and a failed
 * send. Setup signs in as each sender in turn to create likes and letters, then signs back in as
 * me before MainActivity is built, so the unread counts are fetched for me. list() tells the two
 * pager pages apart by their row content, because both use one list id.
 */
package com.cytaren.app.control.fragment.main;

import static com.cytaren.app.control.Social.row;
import static com.cytaren.app.control.Social.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.Social;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.fragment.detail.FragmentLetter;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.model.data.web.WebSlide;
import com.cytaren.app.model.data.web.WebUser;
import com.cytaren.app.model.util.GlobalReqUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

	/** 消息标签里标题是通知(notice)或私信那一页的列表 */
	private static ListView list(MainActivity main, boolean notice) {
		// A page qualifies only once it holds a data row. Row 1 counts as a notice when it has the
		// notice name view and as a letter otherwise. Returns null until such a page has loaded,
		// which waitFor polls on.
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.message_pager_main);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = Social.list(pager.getChildAt(i), R.id.messageitem_load_main);
			if (list.getAdapter() != null && list.getAdapter().getCount() > 2
					&& (row(list, 1).findViewById(R.id.noticeitem_text_name) != null) == notice)
				return list;
		}
		return null;
	}

	@Test
	public void noticesAndLettersWithTheirBadges() throws Exception {
		Social.reset();
		UserInfo me = Social.register("甲", 0, "上海"), other = Social.register("乙", 1, "北京");
		// 丙也给甲发了私信：两个未读的私信会话
		UserInfo third = Social.signIn(Social.register("丙", 1, "广州"));
		WebOperate.getMessageSend(third.sid, third.auth_token, "在吗", "甲");
		Social.signIn(me);
		Social.addSong("C1001", "晨光", 12, "起床");
		// 乙喜欢了甲的动态，又给甲发了私信
		Social.signIn(other);
		// The other user likes me's newest dynamic, which is the song just added.
		ActivityInfo act = WebObtain.getUserDynamic(0, 20, me.sid).get(0);
		GlobalReqUtil.musicLike(act, true);
		// The like is sent after musicLike returns, so its arrival on the server is polled before
		// moving on.
		TestRun.waitFor(() -> WebObtain.getUserLike(0, 20, other.sid).size() == 1);
		WebOperate.getMessageSend(other.sid, other.auth_token, "你好", "甲");
		Social.signIn(me);

		// 主界面回到前台时取到服务器上未读的喜欢和私信，显示新消息标志
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestRun.waitFor(() -> main.findViewById(R.id.main_image_new).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.main_relative_message).performClick();
		TestRun.waitFor(() -> main.findViewById(R.id.message_pager_main) != null && list(main, false) != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.message_image_notice).getVisibility());
		// 有私信时先显示私信页，它一加载完私信标志就清掉
		assertEquals(1, ((ViewPager) main.findViewById(R.id.message_pager_main)).getCurrentItem());
		// The letters count clears only after the letter page has loaded.
		TestRun.waitFor(() -> Config.PUSH_SUBCOUNT_LETTER == null);
		assertEquals(View.GONE, main.findViewById(R.id.message_image_letter).getVisibility());
		assertEquals(0, Social.pending(me, Config.PUSH_TYPE_LETTER));
		// Likes stay pending on the server until the notice page is opened.
		assertEquals(1, Social.pending(me, Config.PUSH_TYPE_LIKE));

		main.findViewById(R.id.message_relative_notice).performClick();
		// Opening the notice page clears the local like count, hides its badge and clears the
		// count on the server.
		TestRun.waitFor(() -> Config.PUSH_SUBCOUNT_LIKE == null);
		assertEquals(View.GONE, main.findViewById(R.id.message_image_notice).getVisibility());
		assertEquals(0, Social.pending(me, Config.PUSH_TYPE_LIKE));
		TestRun.waitFor(() -> list(main, true) != null);
		ListView notices = list(main, true);
		assertEquals("乙", text(row(notices, 1), R.id.noticeitem_text_name));
		assertEquals("晨光", text(row(notices, 1), R.id.noticeitem_text_song));
		// Tapping a notice row opens the page of the user who liked the song.
		notices.performItemClick(row(notices, 1), 1, 1);
		assertEquals("乙", Social.extra(main, 4, "name"));

		ListView letters = list(main, false);
		assertEquals("乙", text(row(letters, 1), R.id.messgaeletteritem_text_name));
		assertEquals("你好", text(row(letters, 1), R.id.messgaeletteritem_text_content));
		// Tapping a letter row opens the thread with its sender.
		letters.performItemClick(row(letters, 1), 1, 1);
		assertEquals("乙", Social.extra(main, 8, "messagename"));
		// 私信标志清掉后，只有打开过的会话去掉未读标记；重新加载后丙的会话仍是灰色
		TestRun.waitFor(() -> WebSlide.getLetterTag(Config.PUSH_TYPE_LETTER).size() == 1);
		((FragmentMessageLetter) letters.getOnItemClickListener()).onRefresh();
		// After the refresh, the opened thread's row turns white while the unopened one keeps the
		// gray background.
		TestRun.waitFor(() -> background(row(letters, 1)) == R.drawable.list_selector_white);
		assertEquals("丙", text(row(letters, 2), R.id.messgaeletteritem_text_name));
		assertEquals(R.drawable.list_selector_gray, background(row(letters, 2)));
	}

	private static int background(View row) {
		// Identifies the row background by the drawable resource it was created from.
		return shadowOf(row.findViewById(R.id.messgaeletteritem_relative_background).getBackground()).getCreatedFromResId();
	}

	@Test
	public void letterThreadPagesRefusesBlankAndShowsTheSentLetter() throws Exception {
		Social.reset();
		UserInfo me = Social.register("甲", 0, "上海"), other = Social.register("乙", 1, "北京");
		Social.signIn(other);
		// 21 letters, one more than a page of 20.
		for (int i = 0; i < 21; i++)
			WebOperate.getMessageSend(other.sid, other.auth_token, "第" + i + "封", "甲");
		Social.signIn(me);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_relative_message).performClick();
		TestRun.waitFor(() -> main.findViewById(R.id.message_relative_letter) != null);
		main.findViewById(R.id.message_relative_letter).performClick();
		TestRun.waitFor(() -> list(main, false) != null);
		ListView letters = list(main, false);
		letters.performItemClick(row(letters, 1), 1, 1);
		DetailActivity letter = Social.next(main, 8);
		assertEquals("乙", letter.textTitle.getText().toString());

		// 下拉头+20封+更多，点更多读到第21封
		final ListView thread = Social.list(letter.getWindow().getDecorView(), R.id.letter_load_main);
		TestRun.waitFor(() -> thread.getAdapter().getCount() == 22);
		// The newest letter comes first, so row 1 shows the last one sent.
		assertEquals("第20封", text(row(thread, 1), R.id.letteritem_text_tocontent));
		row(thread, 21).performClick();
		TestRun.waitFor(() -> thread.getAdapter().getCount() == 23);
		// After loading more, row 21 holds the oldest letter.
		assertEquals("第0封", text(row(thread, 21), R.id.letteritem_text_tocontent));

		// 空白不发
		EditText content = (EditText) letter.findViewById(R.id.letter_edit_content);
		content.setText("  ");
		letter.findViewById(R.id.letter_button_send).performClick();
		// A wait that is always true just lets pending work run before the checks.
		TestRun.waitFor(() -> true);
		// Whitespace-only content is dropped with no toast and no new row.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(23, thread.getAdapter().getCount());

		content.setText("收到");
		letter.findViewById(R.id.letter_button_send).performClick();
		TestRun.waitFor(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		// After sending, the thread reloads from the first page, so the count falls back to 22
		// (header, 20 letters, footer) and the sent letter is on top.
		TestRun.waitFor(() -> thread.getAdapter().getCount() == 22 && "收到".equals(text(row(thread, 1), R.id.letteritem_text_sendcontent)));
		// The input is cleared after a successful send.
		assertEquals("", content.getText().toString());

		// 乙改了昵称，发往旧昵称失败；会话还在，刷新读到乙的新私信
		other.name = "乙二";
		assertEquals("0000", WebUser.getUpdatePerson(other, ""));
		content.setText("在吗");
		letter.findViewById(R.id.letter_button_send).performClick();
		// Sending to the old name fails.
		TestRun.waitFor(() -> "发送失败!".equals(ShadowToast.getTextOfLatestToast()));
		WebOperate.getMessageSend(other.sid, other.auth_token, "改名了", "甲");
		((FragmentLetter) letter.getSupportFragmentManager().findFragmentById(R.id.detail_frame_main)).onRefresh();
		// Refreshing the thread shows the letter sent under the new name at the top.
		TestRun.waitFor(() -> "改名了".equals(text(row(thread, 1), R.id.letteritem_text_tocontent)));
	}
}
