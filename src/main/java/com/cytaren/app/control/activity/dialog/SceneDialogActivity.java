/*
 * Shows a cancelable loading dialog while it fetches the first page of activity entries for one
 * scene, then hands them to MediaManage for playback and closes. jumpScenePublic passes the scene
 * id as a string extra, and resourcesInit parses it back into sid. viewInit creates and shows
 * dialogLoading, and viewBindListener attaches the cancel listener to it, so viewInit must run
 * first. obtainData picks one of three WebObtain queries. obtainEnd either refuses the scene or
 * calls playMusic, which sets isClick and cancels the dialog, so onCancel opens a player page and
 * finishes.
 */
package com.cytaren.app.control.activity.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseActivity;
import com.cytaren.app.control.fragment.detail.FragmentPlayer;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.web.WebObtain;

import java.util.Hashtable;
import java.util.List;

public class SceneDialogActivity extends BaseActivity implements DialogInterface.OnCancelListener {

	private List<ActivityInfo> infoList;
	private ProgressDialog dialogLoading;
	private Hashtable<String, String> initTable;

	/**
	 * Only page 0 is ever requested, with a page size of 20.
	 */
	private final int pageIndex = 0, PAGE_ROWS = 20;
	private int sid;
	private String initCode;
	private String initDesc;
	private String scenename;

	/**
	 * Tells onCancel how the dialog ended. It stays false when the user cancels during loading,
	 * and playMusic sets it to true before it cancels the dialog itself.
	 */
	private boolean isClick;

	@Override
	public void resourcesInit() {
		// Throws NumberFormatException if the extra is missing or not numeric. jumpScenePublic
		// always writes it with String.valueOf, so launches made through it parse cleanly.
		sid = Integer.parseInt(getIntent().getStringExtra("sceneid"));
		scenename = getIntent().getStringExtra("scenename");
		isClick = false;
	}

	@Override
	public int viewBindLayout() {
		return 0;
	}

	@Override
	public void viewBindId() {

	}

	@Override
	public void viewBindListener() {
		// dialogLoading is created in viewInit, so calling this first would throw a
		// NullPointerException.
		dialogLoading.setOnCancelListener(this);
	}

	@Override
	public void viewInit(LayoutInflater layoutInflater) {
		dialogLoading = new ProgressDialog(this);
		// Being cancelable lets the back key cancel the dialog while loading, which reaches
		// onCancel with isClick still false.
		dialogLoading.setCancelable(true);
		dialogLoading.setIcon(android.R.drawable.ic_dialog_info);
		dialogLoading.setTitle("正在加载");
		dialogLoading.setMessage("请稍候...");
		dialogLoading.show();
	}

	@Override
	public void resourcesRecycle() {
		
	}

	@Override
	public void obtainRefresh(int obtainType) {
		
	}

	@Override
	public void obtainStart(int obtainType) {
	}

	@Override
	public void obtainData(int obtainType) throws Exception {
		if (obtainType == -1) {
			// 同FragmentScenePublic：广场歌曲，或主题歌曲（分登录和未登录）
			if (sid == 34 || sid == 35 || sid == 36 || sid == 38 || sid == 39 || sid == 40) {
				// Ids 34–36 and 38–40 use the plaza query. Any other id, such as 37, takes the
				// login-dependent public query below.
				infoList = WebObtain.getPlazaActivity(pageIndex, PAGE_ROWS, sid);
			} else if (Constants.userInfo != null) {
				infoList = WebObtain.getPublicDynamicLogin(pageIndex, PAGE_ROWS, sid, Constants.userInfo.sid);
			} else {
				infoList = WebObtain.getPublicDynamic(pageIndex, PAGE_ROWS, sid);
			}
		}
	}

	@Override
	public void obtainEnd(int obtainType) {
		// Only these three scene ids are checked against initCode; every other id goes straight to
		// the playback branch. Nothing here fills initCode, so these three are always refused.
		if ((sid == 38 || sid == 39 || sid == 40) && !"0".equals(initCode)) {
			// 拒绝初始化
			// 1) 显示拒绝信息, 2) 不播放, 3) 关闭页面
			Toast.makeText(this, initDesc, Toast.LENGTH_SHORT).show();
			// dismiss, not cancel: onCancel would open a page
			dialogLoading.dismiss();
			finish();
		} else {
			// Other obtain types leave infoList untouched and play nothing.
			if (obtainType == -1) {
				playMusic(0);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Not yet clicked means the user backed out of loading, so the generic player page opens
		// instead of the scene's own player.
		if (!isClick) {
			ActivityUtil.jumpDetail(this, ActivityUtil.FRAGMENT_TYPE_PLAYER, null);
		} else {
			FragmentPlayer.jumpFragmentPlayer(this, sid, scenename);
		}
		finish();
	}

	/**
	 * type is passed to MediaManage.play, and obtainEnd passes 0. With a null or empty list only a
	 * toast appears, but isClick is still set and the dialog still cancelled, so onCancel opens
	 * the scene player anyway.
	 */
	private void playMusic(int type) {
		isClick = true;
		if (infoList != null && infoList.size() > 0) {
			MediaManage.play(Constants.PLAYER_TYPE_SCENEPUBLIC, infoList, type);
		} else {
			Toast.makeText(this, "暂无数据!", Toast.LENGTH_SHORT).show();
		}

		// The isFinishing check stops onCancel from starting another page once the activity is
		// already closing.
		if (dialogLoading.isShowing() && !isFinishing()) {
			dialogLoading.cancel();
		}
	}
	/**
	 * Starts through the application context rather than the given activity, which is why
	 * FLAG_ACTIVITY_NEW_TASK is set.
	 */
	public static void jumpScenePublic(Activity context,int sceneid ,String scenename) {
        Intent intent = new Intent();
        intent.putExtra("sceneid",String.valueOf(sceneid));
        intent.putExtra("scenename",scenename);
        intent.setClass(CytarenApplication.getContext(), SceneDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CytarenApplication.getContext().startActivity(intent);
    }

}
