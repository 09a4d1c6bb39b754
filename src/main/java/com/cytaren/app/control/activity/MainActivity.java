/*
 * Hosts the four main tabs. replaceMain maps a tab index to a new fragment, highlights the
 * matching icon and title, and swaps the fragment into the frame. On start it also follows a push
 * jump type from the launching intent. On each resume with a logged-in user it requests push
 * counts: obtainData stores them in Config, obtainEnd broadcasts a push-change refresh, and
 * obtainRefresh answers that refresh type by updating the new-message badge through showNew. Back
 * opens an exit dialog that ends the process.
 */
package com.cytaren.app.control.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.R;
import com.cytaren.app.bean.PushInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseActivity;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.fragment.detail.FragmentSearch;
import com.cytaren.app.control.fragment.main.FragmentHome;
import com.cytaren.app.control.fragment.main.FragmentMessage;
import com.cytaren.app.control.fragment.main.FragmentMine;
import com.cytaren.app.control.fragment.main.FragmentMore;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.web.WebExtra;

import java.util.HashMap;

/**
 * 主界面：首页、我的、消息、更多四个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * TITLES, ICONS and ICONS_ON are indexed by tab index in the same order as relativeTabs and
	 * imageTabs: home, mine, message, more.
	 */
	private static final String[] TITLES = { "首页", "我的", "消息", "更多" };
	private static final int[] ICONS = { R.drawable.main_home, R.drawable.main_mine, R.drawable.main_message, R.drawable.main_more };
	private static final int[] ICONS_ON = { R.drawable.main_home_on, R.drawable.main_mine_on, R.drawable.main_message_on, R.drawable.main_more_on };

	private TextView textTitle; // 顶部标题
	private LinearLayout linearSearch, linearPlay; // 搜索、播放
	private RelativeLayout[] relativeTabs; // 四个标签
	private ImageView[] imageTabs; // 标签图标
	private ImageView imageNew; // 新消息标志

	@Override
	public void resourcesInit() {
	}

	@Override
	public int viewBindLayout() {
		return R.layout.main;
	}

	@Override
	public void viewBindId() {
		textTitle = (TextView) findViewById(R.id.main_text_title);
		linearSearch = (LinearLayout) findViewById(R.id.main_linear_search);
		linearPlay = (LinearLayout) findViewById(R.id.main_linear_play);
		relativeTabs = new RelativeLayout[] { (RelativeLayout) findViewById(R.id.main_relative_home),
				(RelativeLayout) findViewById(R.id.main_relative_mine),
				(RelativeLayout) findViewById(R.id.main_relative_message),
				(RelativeLayout) findViewById(R.id.main_relative_more) };
		imageTabs = new ImageView[] { (ImageView) findViewById(R.id.main_image_home),
				(ImageView) findViewById(R.id.main_image_mine),
				(ImageView) findViewById(R.id.main_image_message),
				(ImageView) findViewById(R.id.main_image_more) };
		imageNew = (ImageView) findViewById(R.id.main_image_new);
	}

	@Override
	public void viewBindListener() {
		linearSearch.setOnClickListener(this);
		linearPlay.setOnClickListener(this);
		for (RelativeLayout relative : relativeTabs)
			relative.setOnClickListener(this);
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		// Shows the home tab first so the frame is never empty, then sets the badge from counts
		// already held in Config.
		replaceMain(0);
		showNew();
		// 推送跳转：播放打开播放器，关注和新浪同步打开我的关系
		String type = getIntent().getStringExtra(Constants.PUSH_JUMP_TYPE);
		// The type may be null when the activity was not opened from a push; calling equals on the
		// constant handles that and falls through to no jump.
		if (Constants.PUSH_JUMP_TYPE_PLAY.equals(type))
			ActivityUtil.jumpDetail(this, ActivityUtil.FRAGMENT_TYPE_PLAYER, null);
		else if ((Constants.PUSH_JUMP_TYPE_FANS.equals(type) || Constants.PUSH_JUMP_TYPE_SINA.equals(type))
				&& Constants.userInfo != null)
			ActivityUtil.jumpDetail(this, ActivityUtil.FRAGMENT_TYPE_RELATION, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_linear_search:
			// 不在场景中：搜歌模式
			FragmentSearch.jumpFragmentSearch(this, -1, null);
			break;
		case R.id.main_linear_play:
			ActivityUtil.jumpDetail(this, ActivityUtil.FRAGMENT_TYPE_PLAYER, null);
			break;
		case R.id.main_relative_home:
			replaceMain(0);
			break;
		case R.id.main_relative_mine:
			replaceMain(1);
			break;
		case R.id.main_relative_message:
			replaceMain(2);
			break;
		case R.id.main_relative_more:
			replaceMain(3);
			break;
		}
	}

	/**
	 * 切换标签：0首页 1我的 2消息 3更多
	 */
	public void replaceMain(int index) {
		// The default branch catches 0 and any index outside 1 to 3 and resets index to 0, so the
		// array lookups below stay in range. For example, replaceMain(7) shows home with the home
		// icon lit.
		BaseFragment fragment;
		switch (index) {
		case 1:
			fragment = new FragmentMine();
			break;
		case 2:
			fragment = new FragmentMessage();
			break;
		case 3:
			fragment = new FragmentMore();
			break;
		default:
			index = 0;
			fragment = new FragmentHome();
		}
		for (int i = 0; i < imageTabs.length; i++)
			imageTabs[i].setImageResource(i == index ? ICONS_ON[i] : ICONS[i]);
		textTitle.setText(TITLES[index]);
		// Each switch builds a new fragment and replaces the old one, so a tab does not keep its
		// earlier fragment instance.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.main_frame_main, fragment);
		transaction.commit();
	}

	/**
	 * 退出确认
	 */
	public void showExit() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Passing true both finishes the tracked activities and kills the process.
						CytarenApplication.finishProcess(true);
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so this activity is only left through the confirm dialog,
		// never by back directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 有未读的喜欢或私信时显示新消息标志 */
	private void showNew() {
		// Only the like and letter counts drive the badge; a fans count alone leaves it hidden.
		imageNew.setVisibility(Config.PUSH_SUBCOUNT_LIKE != null || Config.PUSH_SUBCOUNT_LETTER != null ? View.VISIBLE : View.GONE);
	}

	@Override
	public void obtainRefresh(int type) {
		if (type == ActivityUtil.REFRESH_TYPE_PUSHCHANGE)
			showNew();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 回到前台时取未读的推送计数
		if (Constants.userInfo != null)
			submitData(Constants.OBTAIN_TYPE_PUSH_MESSAGE, false, null);
	}

	@Override
	public void resourcesRecycle() {
	}

	@Override
	public void obtainStart(int type) {
	}

	@Override
	public void obtainData(int type) throws Exception {
		if (type == Constants.OBTAIN_TYPE_PUSH_MESSAGE) {
			// 没有列出的类型没有新消息
			String like = null, letter = null, fans = null;
			// Needs a logged-in user; onResume only submits this type when Constants.userInfo is
			// set. If several entries share a type, the last one wins.
			for (PushInfo push : WebExtra.getPush(Constants.userInfo.sid)) {
				if (push.type == Config.PUSH_TYPE_LIKE) like = push.subcount;
				else if (push.type == Config.PUSH_TYPE_LETTER) letter = push.subcount;
				else if (push.type == Config.PUSH_TYPE_FANS) fans = push.subcount;
			}
			// All three fields are overwritten together, so a type absent from this response is
			// reset to null and stops counting as new.
			Config.PUSH_SUBCOUNT_LIKE = like;
			Config.PUSH_SUBCOUNT_LETTER = letter;
			Config.PUSH_SUBCOUNT_FANS = fans;
		}
	}

	@Override
	public void obtainEnd(int type) {
		if (type == Constants.OBTAIN_TYPE_PUSH_MESSAGE) {
			// The map carries only a fixed marker entry; the refresh type alone selects the
			// showNew path in obtainRefresh.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("push", "push");
			ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_PUSHCHANGE, map);
		}
	}
}
