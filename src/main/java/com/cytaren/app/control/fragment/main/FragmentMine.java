/*
 * Builds the personal-center page: a PathListView whose header shows the signed-in user's avatar,
 * cover, name, city, verification text and fan and follow counts, with list rows carrying scene,
 * like and local counts. Work is split by type code across obtainStart, obtainData and obtainEnd:
 * -1 reloads the avatar and cover and, on first entry, syncs likes, scenes and local items into
 * the database; 2 fetches follow and fan counts; 6 recounts scenes, likes and local items from the
 * database. Finishing -1 submits 6 then 2, and obtainRefresh maps app-wide change events onto the
 * same codes. The isSync flag is raised while the first sync runs and blocks list navigation.
 */
package com.cytaren.app.control.fragment.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.model.adapter.main.AdapterMine;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.data.web.WebUser;
import com.cytaren.app.model.dialog.DialogUtil;
import com.cytaren.app.model.load.image.ImageDownloader;
import com.cytaren.app.model.util.ImageUtil;
import com.cytaren.app.view.path.PathListView;

import java.util.List;

/**
 * 描述：个人中心主页片段
 * 主要功能：显示用户信息、情景、喜欢及本地数量
 */
public class FragmentMine extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** 页头View */
	private View viewHeader;
	/** 路径List View */
	private PathListView pathHome;
	/** 关注与粉丝关系的布局 */
	private LinearLayout linearRelation;
	/** 头像背景布局控件 */
	private FrameLayout frameIcon;

	/** vip背景布局控件 */
	private FrameLayout frameVip;

	/** 用户简介布局控件 */
	private LinearLayout linearIntroduce;

	/** 用户背景图片控件 */
	private ImageView imageBackground;

	/** 用户头像控件 */
	private ImageView imageIcon;

	/** 用户性别图标控件 */
	private ImageView imageGender;

	/** 用户VIP图标控件 */
	private ImageView imageVip;

	/** 最新消息提示控件 */
	private ImageView imageNew;

	/** 姓名显示控件 */
	private TextView textName;

	/** 城市显示控件 */
	private TextView textCity;

	/** 简介显示控件 */
	private TextView textIntroduce;

	/** 粉丝数量显示控件 */
	private TextView textFans;

	/** 关注数量显示控件 */
	private TextView textConcern;

	/** 图片下载管理者 */
	private ImageDownloader imageDownloader;

	/** 个人主页数据管理者 */
	private AdapterMine adapterMine;

	/** 用户背景图片对象 */
	private Bitmap coverBitmap;

	/** 用户头像图片对象 */
	private Bitmap iconBitmap;

	/** 用户信息对象 */
	private UserInfo info;

	/** 关注数量 */
	private int concernNum;

	/** 粉丝数量 */
	private int fansNum;

	/** 情景数量 */
	private int sceneNum;

	/** 喜欢数量 */
	private int likeNum;

	/** 本地数量 */
	private int localNum;

	/** 是否同步数据 */
	private boolean isSync;

	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		// The header is inflated here and kept in viewHeader because viewBindId looks up every
		// header widget through it, so this must run before viewBindId; only the list layout is
		// returned as the fragment's view.
		viewHeader = inflater.inflate(R.layout.main_mine_item_header, null);
		return inflater.inflate(R.layout.common_path, null);
	}

	@Override
	public void viewBindId(View v) {
		/* 过渡动画ListView */
		pathHome = (PathListView) v.findViewById(R.id.common_path_main);
		/* 用户关系布局 */
		linearRelation = (LinearLayout) viewHeader.findViewById(R.id.mineheaderitem_linear_relation);
		/* 头像背景布局 */
		frameIcon = (FrameLayout) viewHeader.findViewById(R.id.mineheaderitem_frame_icon);
		/* VIP背景布局 */
		frameVip = (FrameLayout) viewHeader.findViewById(R.id.mineheaderitem_frame_vip);
		/* 用户简介布局 */
		linearIntroduce = (LinearLayout) viewHeader.findViewById(R.id.mineheaderitem_linear_introduce);
		/* 用户背景 */
		imageBackground = (ImageView) viewHeader.findViewById(R.id.mineheaderitem_image_background);
		/* 用户头像 */
		imageIcon = (ImageView) viewHeader.findViewById(R.id.mineheaderitem_image_icon);
		/* 用户性别 */
		imageGender = (ImageView) viewHeader.findViewById(R.id.mineheaderitem_image_gender);
		/* VIP图标 */
		imageVip = (ImageView) viewHeader.findViewById(R.id.mineheaderitem_image_vip);
		/* 最新消息提示 */
		imageNew = (ImageView) viewHeader.findViewById(R.id.mineheaderitem_image_new);
		/* 用户名称 */
		textName = (TextView) viewHeader.findViewById(R.id.mineheaderitem_text_name);
		/* 用户城市 */
		textCity = (TextView) viewHeader.findViewById(R.id.mineheaderitem_text_city);
		/* 用户简介 */
		textIntroduce = (TextView) viewHeader.findViewById(R.id.mineheaderitem_text_introduce);
		/* 用户粉丝 */
		textFans = (TextView) viewHeader.findViewById(R.id.mineheaderitem_text_fans);
		/* 用户关注 */
		textConcern = (TextView) viewHeader.findViewById(R.id.mineheaderitem_text_concern);
	}

	@Override
	public void viewBindListener() {
		/* 设置点击监听器 */
		frameIcon.setOnClickListener(this);
		// In the header only the icon frame and the fan and follow row take clicks; list rows go
		// through onItemClick.
		linearRelation.setOnClickListener(this);
		pathHome.setOnItemClickListener(this);
	}

	@Override
	public void resourcesInit(Bundle saveInstance) {
		// isSync starts false so list rows stay usable until obtainStart finds the first-entry
		// sync pending.
		isSync = false;
		/* 实例化图片下载管理者 */
		imageDownloader = new ImageDownloader(this.getActivity());
		// With no signed-in user both bitmaps stay null and all three counts keep 0, and initUser
		// then shows the default icon and cover.
		if (Constants.userInfo != null) {
			/* 设置头像背景图片 */
			iconBitmap = imageDownloader.getIcon(Constants.userInfo.avatar);
			coverBitmap = imageDownloader.getCover(Constants.userInfo.usercover);
			/* 初始化条目基本信息 */
			sceneNum = DatabaseUtil.getSceneCount(this.getActivity(), Constants.userInfo.sid);
			// Counts are read per user sid so viewInit can show them before any refresh completes.
			likeNum = DatabaseUtil.getLikeCount(this.getActivity(), Constants.userInfo.sid);
			localNum = DatabaseUtil.getLocalCount(this.getActivity(), Constants.userInfo.sid);
		}
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		// The badge shows when a fan push is pending (non-null) or the recommend count is above 0;
		// for example, null fans with 3 recommends still shows it.
		imageNew.setVisibility(Config.PUSH_SUBCOUNT_FANS != null || Config.PUSH_SUBCOUNT_RECOMMEND > 0 ? View.VISIBLE
				: View.GONE);
		/* 设置过渡动画HeadView */
		pathHome.setHeadView(viewHeader, imageBackground);
		/* 实例化适配器 */
		adapterMine = new AdapterMine(inflater);
		/* 设置适配器 */
		pathHome.setAdapter(adapterMine);
		/* 初始化用户 */
		initUser();
		/* 初始化条目基本信息 */
		if (Constants.userInfo != null) {
			// Adapter slots 0, 1 and 2 hold the scene, like and local counts; obtainEnd for type 6
			// writes the same slots.
			adapterMine.setNumber(0, sceneNum);
			adapterMine.setNumber(1, likeNum);
			adapterMine.setNumber(2, localNum);
		}
	}

	@Override
	public void resourcesRecycle() {
		// Each bitmap is nulled after recycle, so a second call finds null and skips it.
		if (iconBitmap != null) {
			iconBitmap.recycle();
			iconBitmap = null;
		}
		if (coverBitmap != null) {
			coverBitmap.recycle();
			coverBitmap = null;
		}
	}

	@Override
	public void obtainRefresh(int type, Bundle b) {
		// A user change redraws the header first, then submits type -1, whose end step goes on to
		// submit 6 and 2.
		if (type == ActivityUtil.REFRESH_TYPE_USERCHANGE) {
			// 刷新用户头像 并 获取数据
			// 初始化用户
			initUser();
			submitData(-1, false, null);

		} else if (type == ActivityUtil.REFRESH_TYPE_RELATIONCHANGE) {
			// 添加关注 刷新数据
			submitData(2, false, null);

		} else if (type == ActivityUtil.REFRESH_TYPE_SCENECHANGE) {
			// Scene edits and every music event below only change database counts, so they reuse
			// type 6.
			submitData(6, false, null);

		} else if (type == ActivityUtil.REFRESH_TYPE_PUSHCHANGE) {
			// Same badge rule as in viewInit, re-evaluated when push counts change.
			imageNew.setVisibility(Config.PUSH_SUBCOUNT_FANS != null || Config.PUSH_SUBCOUNT_RECOMMEND > 0 ? View.VISIBLE
					: View.GONE);

		} else if (type == ActivityUtil.REFRESH_TYPE_MUSICADD || type == ActivityUtil.REFRESH_TYPE_MUSICLIKE
				|| type == ActivityUtil.REFRESH_TYPE_MUSICDOWNLOAD || type == ActivityUtil.REFRESH_TYPE_MUSICDELETE
				|| type == ActivityUtil.REFRESH_TYPE_MUSICSYNC) {
			submitData(6, false, null);

		}
	}

	@Override
	public void obtainStart(int type) {
		// Type -1 shows whatever icon and cover getIcon and getCover return now, before the
		// download in obtainData, and treats a missing inituser property as a first entry that
		// needs syncing.
		if (type == -1) {
			if (Constants.userInfo != null) {
				iconBitmap = imageDownloader.getIcon(Constants.userInfo.avatar);
				coverBitmap = imageDownloader.getCover(Constants.userInfo.usercover);

				if (iconBitmap != null) {
					imageIcon.setImageBitmap(iconBitmap);
				}
				if (coverBitmap != null) {
					imageBackground.setImageBitmap(coverBitmap);
				}

				/* 弹出提示框 */
				if (ShareProperty.getInstance().getProperty("inituser") == null) {
					// isSync blocks onItemClick until obtainEnd clears it.
					isSync = true;
					DialogUtil.showChooseDialog(getActivity(), "提示",
							"首次进入时, 需同步喜欢及本地数据, 数据量较大时可能速度较慢, \n" + "请耐心等待同步结束...", null);
				}
			}

		} else if (type == 2) {
			// Counts are zeroed before the fetch, so if the web reply is not a success they stay 0
			// and display as 0.
			fansNum = 0;
			concernNum = 0;

		} else if (type == 6) {
			// Reset before obtainData recounts all three from the database.
			sceneNum = 0;
			likeNum = 0;
			localNum = 0;

		}
	}

	@Override
	public void obtainData(int type) throws Exception {
		if (type == -1) {
			if (Constants.userInfo != null) {
				iconBitmap = imageDownloader.downloadIcon(Constants.userInfo.avatar);
				coverBitmap = imageDownloader.downloadCover(Constants.userInfo.usercover);
				/* 同步喜欢列表及本地音乐信息 */
				if (ShareProperty.getInstance().getProperty("inituser") == null) {
					syncLikeList();
					syncLocalList();
				}

			}

		} else if (type == 2) {
			if (Constants.userInfo != null) {
				// The signed-in sid goes in both sid slots; counts are copied only when returncode
				// equals "0000", otherwise the zeros from obtainStart remain.
				info = WebUser.getUserOther(0, 1, Constants.userInfo.sid, Constants.userInfo.sid);
				if ("0000".equals(info.returncode)) {
					concernNum = info.attcount;
					fansNum = info.fanscount;
				}
			}

		} else if (type == 6) {
			// Same three per-sid counts as resourcesInit, recomputed after a change.
			sceneNum = DatabaseUtil.getSceneCount(this.getActivity(), Constants.userInfo.sid);
			likeNum = DatabaseUtil.getLikeCount(this.getActivity(), Constants.userInfo.sid);
			localNum = DatabaseUtil.getLocalCount(this.getActivity(), Constants.userInfo.sid);

		}
	}

	@Override
	public void obtainEnd(int type) {
		// The follow-up submissions of 6 and 2 below run after this branch whether or not a user
		// is signed in.
		if (type == -1) {
			if (Constants.userInfo != null) {
				// A failed download keeps the default icon and cover, as initUser shows them.
				ImageUtil.showIconAndCover(imageIcon, iconBitmap, imageBackground, coverBitmap);
				/* 标记首次同步已完成 */
				if (ShareProperty.getInstance().getProperty("inituser") == null) {
					// Any non-null value marks the first sync done, so later type -1 runs skip the
					// dialog, the sync and this toast.
					ShareProperty.getInstance().setProperty("inituser", "");
					isSync = false;
					Toast.makeText(getActivity(), "同步完成!", Toast.LENGTH_SHORT).show();
				}
			}
			/* 获取情景喜欢本地列表 */
			submitData(6, false, null);
			/* 获取关注粉丝 */
			submitData(2, false, null);

		} else if (type == 2) {
			// Both values come from fields set in obtainData for type 2.
			textFans.setText(String.valueOf(fansNum));
			textConcern.setText(String.valueOf(concernNum));

		} else if (type == 6) {
			adapterMine.setNumber(0, sceneNum);
			adapterMine.setNumber(1, likeNum);
			adapterMine.setNumber(2, localNum);

		}
	}

	@Override
	public void onClick(View v) {
		// Both header targets send a signed-out user to the login dialog instead of opening the
		// page.
		switch (v.getId()) {
			case R.id.mineheaderitem_linear_relation :
				/* 关注与粉丝 */
				if (Constants.userInfo == null) {
					LoginDialogActivity.jumpLogin(LoginDialogActivity.TYPE_SINA_LOGIN);
				} else {
					ActivityUtil.jumpDetail(this.getActivity(), ActivityUtil.FRAGMENT_TYPE_RELATION, null);
				}
				break;
			case R.id.mineheaderitem_frame_icon :
				/* 个人主页 */
				if (Constants.userInfo == null) {
					LoginDialogActivity.jumpLogin(LoginDialogActivity.TYPE_SINA_LOGIN);
				} else {
					// Opening the setup page clears the new-item badge.
					imageNew.setVisibility(View.GONE);
					ActivityUtil.jumpDetail(this.getActivity(), ActivityUtil.FRAGMENT_TYPE_SETUP, null);
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (Constants.userInfo == null) {
			LoginDialogActivity.jumpLogin(LoginDialogActivity.TYPE_SINA_LOGIN);
		} else {
			// While the first sync runs, navigation is refused with a toast, so the pages are not
			// opened while syncLikeList has cleared and is refilling the database.
			if (isSync) {
				Toast.makeText(FragmentMine.this.getActivity(), "正在同步数据, 请稍候...", Toast.LENGTH_SHORT).show();
			} else {
				// Positions 1 to 5 each open one detail page; any other position, 0 included, does
				// nothing.
				switch (position) {
					case 1 :
						ActivityUtil.jumpDetail(this.getActivity(), ActivityUtil.FRAGMENT_TYPE_MINEDYNAMIC, null);
						break;
					case 2 :
						ActivityUtil.jumpDetail(this.getActivity(), ActivityUtil.FRAGMENT_TYPE_MINESCENE, null);
						break;
					case 3 :
						ActivityUtil.jumpDetail(this.getActivity(), ActivityUtil.FRAGMENT_TYPE_MINELIKE, null);
						break;
					case 4 :
						ActivityUtil.jumpDetail(this.getActivity(), ActivityUtil.FRAGMENT_TYPE_MINELOCAL, null);
						break;
					case 5 :
						ActivityUtil.jumpDetail(this.getActivity(), ActivityUtil.FRAGMENT_TYPE_MINEBLACK, null);
						break;
				}
			}
		}
	}

	/* 初始化用户 */
	private void initUser() {
		// Signed-out state: default icon and cover, gender, VIP and introduction hidden, text
		// blanked and both counts shown as 0.
		if (Constants.userInfo == null) {
			imageIcon.setImageBitmap(Config.iconBitmap);
			imageBackground.setImageResource(R.drawable.default_cover);
			imageGender.setVisibility(View.GONE);
			frameVip.setVisibility(View.GONE);
			linearIntroduce.setVisibility(View.GONE);
			textName.setText("");
			textCity.setText("");
			textFans.setText("0");
			textConcern.setText("0");
		} else {
			/* 设置头像背景图片 */
			ImageUtil.showIconAndCover(imageIcon, iconBitmap, imageBackground, coverBitmap);

			/* 设置用户信息 */
			imageGender.setVisibility(View.VISIBLE);
			// gender 0 picks the man icon; any other value picks the woman icon.
			imageGender.setImageResource(Constants.userInfo.gender == 0
					? R.drawable.user_sex_man
					: R.drawable.user_sex_woman);
			// type 0 hides the VIP frame; type 2 shows the red badge and any other non-zero type
			// the blue one.
			frameVip.setVisibility(Constants.userInfo.type == 0 ? View.GONE : View.VISIBLE);
			imageVip.setImageResource(Constants.userInfo.type == 2 ? R.drawable.user_redv : R.drawable.user_bluev);
			// The introduction row shows only for a non-null, non-empty verified_prof.
			linearIntroduce.setVisibility(Constants.userInfo.verified_prof == null
					|| Constants.userInfo.verified_prof.equals("") ? View.GONE : View.VISIBLE);
			textName.setText(Constants.userInfo.name);
			textCity.setText(Constants.userInfo.city == null ? "" : Constants.userInfo.city);
			textIntroduce.setText(Constants.userInfo.verified_prof == null ? "" : Constants.userInfo.verified_prof);
			// Counts reset to 0 here and are filled when a type 2 fetch ends.
			textFans.setText("0");
			textConcern.setText("0");
		}
	}

	/* 同步喜欢列表 */
	private void syncLikeList() {
		List<ActivityInfo> activityList;
		List<SceneInfo> sceneList;
		int pageRows, pageIndex;
		/* 清空本地喜欢及情景 */
		DatabaseUtil.deleteLike(getActivity(), Constants.userInfo.sid);
		DatabaseUtil.delteScene(getActivity(), Constants.userInfo.sid);

		// 获取情景
		pageIndex = 0;
		// Scenes are fetched as a single page of at most 50. pageIndex is still 0 afterwards, so the like
		// paging also starts at page 0.
		pageRows = 50;
		sceneList = WebObtain.getUserScene(pageIndex, pageRows, Constants.userInfo.sid);
		for (int l = 0; l < sceneList.size(); l++) {
			// Each scene is tagged with the signed-in sid before insert so the per-sid counts find
			// it.
			sceneList.get(l).userid = Constants.userInfo.sid;
			DatabaseUtil.addScene(getActivity(), sceneList.get(l));
		}

		// 获取喜欢
		boolean loading = true;
		while (loading) {
			// Pages are fetched until one comes back null or shorter than pageRows. For example, 120
			// likes gives pages of 50, 50 and 20, then stops; exactly 100 needs a third, empty
			// page to stop.
			activityList = WebObtain.getUserLike(pageIndex++, pageRows, Constants.userInfo.sid);
			if (activityList == null || activityList.size() < pageRows) {
				loading = false;
			}
			// A null or empty page adds nothing; the check above has already ended the loop for
			// it.
			if (activityList != null && activityList.size() > 0) {
				for (int j = 0; j < activityList.size(); j++) {
					DatabaseUtil.addLike(getActivity(), Constants.userInfo.sid, activityList.get(j));
				}
			}
		}

	}

	/* 同步本地列表 */
	private void syncLocalList() {
		// scanLocal takes only the context, so unlike the like sync it is not scoped to a sid.
		DatabaseUtil.scanLocal(getActivity());
	}
}
