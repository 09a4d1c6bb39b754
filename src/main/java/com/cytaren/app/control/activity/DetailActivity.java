/*
 * Hosts one content fragment, chosen by an integer type from the launching intent, under a shared
 * title bar with back, play and search controls. onCreate binds the bar views; init then reads the
 * type and optional argument Bundle, and replaceFragment maps the type to a new fragment, sets the
 * play button's visibility and commits the fragment into detail_frame_main. Unknown types end the
 * activity. A back press from the bar or from the system key first lets a modified user-profile
 * fragment submit its data. A static field exposes the latest instance, and media progress
 * callbacks start or stop the play icon animation according to MediaManage.playstate.
 */
package com.cytaren.app.control.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.ApplicationConfig;
import com.cytaren.app.R;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.dialog.ImageDialogActivity;
import com.cytaren.app.control.fragment.custom.plan.FragmentPlanDetail;
import com.cytaren.app.control.fragment.custom.plan.FragmentPlanTransact;
import com.cytaren.app.control.fragment.custom.plan.FragmentPlanTransactNet;
import com.cytaren.app.control.fragment.custom.plan.FragmentPlanValidation;
import com.cytaren.app.control.fragment.custom.ringtone.FragmentCailing;
import com.cytaren.app.control.fragment.custom.ringtone.FragmentQicai;
import com.cytaren.app.control.fragment.custom.ringtone.FragmentRing;
import com.cytaren.app.control.fragment.custom.ringtone.FragmentXuanling;
import com.cytaren.app.control.fragment.detail.FragmentAbout;
import com.cytaren.app.control.fragment.detail.FragmentFeedback;
import com.cytaren.app.control.fragment.detail.FragmentGuide;
import com.cytaren.app.control.fragment.detail.FragmentHot;
import com.cytaren.app.control.fragment.detail.FragmentLetter;
import com.cytaren.app.control.fragment.detail.FragmentMineBlack;
import com.cytaren.app.control.fragment.detail.FragmentMineDynamic;
import com.cytaren.app.control.fragment.detail.FragmentMineLike;
import com.cytaren.app.control.fragment.detail.FragmentMineLocal;
import com.cytaren.app.control.fragment.detail.FragmentMineScene;
import com.cytaren.app.control.fragment.detail.FragmentOrderAttention;
import com.cytaren.app.control.fragment.detail.FragmentPerson;
import com.cytaren.app.control.fragment.detail.FragmentPlayer;
import com.cytaren.app.control.fragment.detail.FragmentReg;
import com.cytaren.app.control.fragment.detail.FragmentRelation;
import com.cytaren.app.control.fragment.detail.FragmentScenePrivate;
import com.cytaren.app.control.fragment.detail.FragmentScenePublic;
import com.cytaren.app.control.fragment.detail.FragmentSearch;
import com.cytaren.app.control.fragment.detail.FragmentSetup;
import com.cytaren.app.control.fragment.detail.FragmentUser;
import com.cytaren.app.control.service.MediaManage;

/**
 * 详情界面
 */
public class DetailActivity extends ImageDialogActivity implements View.OnClickListener {

	/**
	 * init() overwrites this on every creation, so it always points at the most recently created
	 * DetailActivity; onDestroy clears it when that one is destroyed.
	 */
	public static DetailActivity detailActivity; // 详情界面对象
	/**
	 * Public, unlike the other bar views, so code outside this class can read or set the title.
	 */
	public TextView textTitle; // 顶部标题

	private LinearLayout linearBack; // 返回按钮
	private LinearLayout linearPlay; // 播放控制
	private ImageView imagePlay; // 播放标志
	private LinearLayout linearSearch; // 搜索按钮
	/**
	 * Comes from the FRAGMENT_TYPE extra, with 0 when the extra is absent; the back handlers also
	 * use it to decide how to leave.
	 */
	private int type; // 界面类型
	private AnimationDrawable animPlay; // 播放动画
	/**
	 * The fragment currently placed in the content frame; both back paths call submitData on it
	 * when the profile screen has unsaved changes.
	 */
	private BaseFragment toFragment; // 内容区域fragment

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		linearBack = (LinearLayout) findViewById(R.id.detail_linear_back); // 返回按钮
		textTitle = (TextView) findViewById(R.id.detail_text_title); // 顶部标题
		linearPlay = (LinearLayout) findViewById(R.id.detail_linear_play); // 播放控制
		imagePlay = (ImageView) findViewById(R.id.detail_image_play); // 播放标志
		linearSearch = (LinearLayout) findViewById(R.id.detail_linear_search); // 搜索按钮
		// Must come after the findViewById calls, because init dereferences all of these views.
		this.init();
	}

	/**
	 * 临时变量和界面替换初始化
	 */
	private void init() {
		detailActivity = this;
		// 获取动画
		if (imagePlay.getDrawable() instanceof AnimationDrawable) {
			animPlay = (AnimationDrawable) imagePlay.getDrawable();
		}
		linearBack.setOnClickListener(this);
		linearPlay.setOnClickListener(this);
		// Play starts hidden and replaceFragment reveals it only for the types that need it.
		// Nothing in this class ever makes the search button visible again.
		linearPlay.setVisibility(View.GONE);
		linearSearch.setVisibility(View.GONE);
		// When ApplicationConfig.isMeizu is true, the title-bar back button is hidden and only the
		// system back key remains.
		linearBack.setVisibility(ApplicationConfig.isMeizu ? View.GONE : View.VISIBLE);
		type = this.getIntent().getIntExtra(ActivityUtil.FRAGMENT_TYPE, 0);
		// May be null if the caller passed no bundle; it is handed to the fragment as its
		// arguments unchanged.
		Bundle bundle = this.getIntent().getBundleExtra(ActivityUtil.FRAGMENT_BUNDLE);
		this.replaceFragment(type, bundle); // 替换Fragment
	}

	@Override
	protected void onDestroy() {
		// Clear the static reference only if it still points here, since a newer DetailActivity
		// may already have overwritten it in init, and clearing it then would lose that newer
		// instance.
		if (detailActivity == this) detailActivity = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.detail_linear_back: // 返回按钮
				// While the profile screen has changes, the activity stays open and the fragment
				// submits them with request code 6 and a progress message instead.
				if(FragmentPerson.isChange && type == ActivityUtil.FRAGMENT_TYPE_PERSON){
					toFragment.submitData(6, true, "正在更新资料");
				}else {
					if (type == ActivityUtil.ORDERING_ATTENTION) {
						// The order-agreement screen goes through the inherited back handling,
						// skipping this class's override. Every other type simply finishes.
						super.onBackPressed(); // 从订购协议界面返回
					} else {
						this.finish(); // 关闭当前界面
					}
				}
				break;
			case R.id.detail_linear_play: // 播放控制
				// Prevents stacking a second player screen on top of the player.
				if (type != ActivityUtil.FRAGMENT_TYPE_PLAYER) {
					ActivityUtil.jumpDetail(this, ActivityUtil.FRAGMENT_TYPE_PLAYER, null);
				}
				break;
		}
	}

	/**
	 * 返回事件
	 */
	@Override
	public void onBackPressed() {
		// Same rule as the title-bar back button, so both ways out of the profile screen save
		// pending changes first.
		if(FragmentPerson.isChange && type == ActivityUtil.FRAGMENT_TYPE_PERSON){
			toFragment.submitData(6, true, "正在更新资料");
		}else {
			super.onBackPressed();
		}
	}

	/**
	 * 替换Fragment
	 */
	private void replaceFragment(int fragmentType, Bundle fragmentBundle) {
		// Reset so a failed lookup cannot reuse a fragment from an earlier call.
		toFragment = null;
		switch (fragmentType) {
			case ActivityUtil.FRAGMENT_TYPE_REG: // 注册界面
				toFragment = new FragmentReg();
				break;
			case ActivityUtil.FRAGMENT_TYPE_SCENEPUBLIC: // 公共的情景
				linearPlay.setVisibility(View.VISIBLE);
				toFragment = new FragmentScenePublic();
				break;
			case ActivityUtil.FRAGMENT_TYPE_SCENEPRIVATE: // 私有的情景
				linearPlay.setVisibility(View.VISIBLE);
				toFragment = new FragmentScenePrivate();
				break;
			case ActivityUtil.FRAGMENT_TYPE_USER: // 个人的情景
				linearPlay.setVisibility(View.VISIBLE);
				toFragment = new FragmentUser();
				break;
			case ActivityUtil.FRAGMENT_TYPE_PLAYER: // 播放情景
				linearPlay.setVisibility(View.VISIBLE);
				// On the player screen the play control shows a fixed player icon instead of the
				// animated one.
				imagePlay.setImageResource(R.drawable.player_top_41x35);
				// Broadcasts a play-change refresh with no payload before the player fragment is
				// created.
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_PLAYCHANGE, null);
				toFragment = new FragmentPlayer();
				break;
			case ActivityUtil.FRAGMENT_TYPE_SEARCH: // 搜索界面
				toFragment = new FragmentSearch();
				break;
			case ActivityUtil.FRAGMENT_TYPE_HOT: // 热门情景
				linearPlay.setVisibility(View.VISIBLE);
				toFragment = new FragmentHot();
				break;
			case ActivityUtil.FRAGMENT_TYPE_LETTER: // 私信
				toFragment = new FragmentLetter();
				break;
			case ActivityUtil.FRAGMENT_TYPE_SETUP: // 设置
				toFragment = new FragmentSetup();
				break;
			case ActivityUtil.FRAGMENT_TYPE_PERSON: // 用户资料
				toFragment = new FragmentPerson();
				break;
			case ActivityUtil.FRAGMENT_TYPE_ABOUT: // 关于
				toFragment = new FragmentAbout();
				break;
			case ActivityUtil.FRAGMENT_TYPE_FEEDBACK: // 问题反馈
				toFragment = new FragmentFeedback();
				break;
			case ActivityUtil.FRAGMENT_TYPE_RELATION: // 我的关系
				linearPlay.setVisibility(View.VISIBLE);
				toFragment = new FragmentRelation();
				break;
			case ActivityUtil.FRAGMENT_TYPE_MINEDYNAMIC: // 我的动态
				linearPlay.setVisibility(View.VISIBLE);
				toFragment = new FragmentMineDynamic();
				break;
			case ActivityUtil.FRAGMENT_TYPE_MINESCENE: // 我的情景
				linearPlay.setVisibility(View.VISIBLE);
				toFragment = new FragmentMineScene();
				break;
			case ActivityUtil.FRAGMENT_TYPE_MINELIKE: // 我的收藏
				linearPlay.setVisibility(View.VISIBLE);
				toFragment = new FragmentMineLike();
				break;
			case ActivityUtil.FRAGMENT_TYPE_MINELOCAL: // 我的本地
				linearPlay.setVisibility(View.VISIBLE);
				toFragment = new FragmentMineLocal();
				break;
			case ActivityUtil.FRAGMENT_TYPE_MINEBLACK: // 黑名单
				linearPlay.setVisibility(View.VISIBLE);
				toFragment = new FragmentMineBlack();
				break;
			case ActivityUtil.FRAGMENT_TYPE_GUIDE: // 使用向导
				// These GONE calls keep the play control hidden; init already hid it, so these
				// types never show it.
				linearPlay.setVisibility(View.GONE);
				toFragment = new FragmentGuide();
				break;
			case ActivityUtil.FRAGMENT_TYPE_PLANHOME: // 计划详情
				linearPlay.setVisibility(View.GONE);
				toFragment = new FragmentPlanDetail();
				break;
			// Shares FragmentPlanDetail with FRAGMENT_TYPE_PLANHOME, so the two types differ only
			// through the bundle arguments.
			case ActivityUtil.FRAGMENT_TYPE_PLANDETAIL: // 计划详情
				linearPlay.setVisibility(View.GONE);
				toFragment = new FragmentPlanDetail();
				break;
			case ActivityUtil.FRAGMENT_TYPE_PLANVALIDATION: // 计划验证
				linearPlay.setVisibility(View.GONE);
				toFragment = new FragmentPlanValidation();
				break;
			case ActivityUtil.FRAGMENT_TYPE_PLANTRANSACT:
				linearPlay.setVisibility(View.GONE);
				toFragment = new FragmentPlanTransact();
				break;
			case ActivityUtil.FRAGMENT_TYPE_CAILING:
				linearPlay.setVisibility(View.GONE);
				toFragment = new FragmentCailing();
				break;
			case ActivityUtil.FRAGMENT_TYPE_XUANLING:
				linearPlay.setVisibility(View.GONE);
				toFragment = new FragmentXuanling();
				break;
			case ActivityUtil.FRAGMENT_TYPE_QICAI:
				linearPlay.setVisibility(View.GONE);
				toFragment = new FragmentQicai();
				break;
			case ActivityUtil.FRAGMENT_TYPE_RINGCAILING:
				linearPlay.setVisibility(View.GONE);
				toFragment = new FragmentRing();
				break;
			case ActivityUtil.ORDERING_ATTENTION: // 订购协议
				linearPlay.setVisibility(View.GONE);
				toFragment = new FragmentOrderAttention();
				break;
			case ActivityUtil.FRAGMENT_TYPE_PLANTRANSACT_NET:
				linearPlay.setVisibility(View.GONE);
				toFragment = new FragmentPlanTransactNet();
				break;
			default:
				Toast.makeText(this, "加载错误!", Toast.LENGTH_SHORT).show();
				this.finish();
				// Returning here skips setArguments and the transaction, which would otherwise run
				// on a null toFragment.
				return;
		}
		// Arguments must be set before the transaction commits; a null bundle leaves the fragment
		// without arguments.
		toFragment.setArguments(fragmentBundle);
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace removes whatever fragment the frame holds before adding the new one.
		fragmentTransaction.replace(R.id.detail_frame_main, toFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void onMediaProgressChanged() {
		// Playstate 1 or 2 runs the icon animation and any other value stops it. The isRunning
		// checks avoid restarting the animation on every progress tick.
		if (MediaManage.playstate == 1 || MediaManage.playstate == 2){
			if (!animPlay.isRunning()) {
				animPlay.start();
			}
		} else {
			if (animPlay.isRunning()) {
				animPlay.stop();
			}
		}
	}

}
