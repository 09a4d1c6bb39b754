/*
 * Shows the current user's scenes from the local database, sorted by drawable index, and lets the
 * user add a new scene by name or open one. submitData is called with code -1 to reload or 7 to
 * add, and obtainStart, obtainData and obtainEnd branch on the same code. Adding asks a web
 * service for the scene, saves its first result locally and posts a scene-change refresh, which
 * this fragment's own obtainRefresh turns into a reload. sceneName is written by the name dialog
 * and read later by obtainData.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.adapter.detail.AdapterUserScene;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.model.util.SortList;
import com.cytaren.app.view.load.LoadLinearLayout;

import java.util.List;

/**
 * 我的场景
 *
 */
public class FragmentMineScene extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 顶部布局 **/
	private RelativeLayout relativeTop;
	/** 更多 **/
	private RelativeLayout relativeMore;
	/** IPOD添加 **/
	private RelativeLayout relativeOperate;
	/** 图片-下载 **/
	private ImageView imageDownload;
	/** 图片-IPOD **/
	private ImageView imageIpod;
	/** 图片-刷新 **/
	private ImageView imageReset;
	/** 侧滑添加 **/
	private TextView textAdd;
	/** 文字内容 **/
	private TextView textContent;
	/** 我的场景加载布局 **/
	private LoadLinearLayout loadMain;
	/** 我的场景主体列表 **/
	private ListView listMain;

	/** 列表排序 **/
	private SortList<SceneInfo> sortList;
	/** 场景列表 **/
	private List<SceneInfo> infoList;
	/** 添加场景的返回 **/
	private List<SceneInfo> addList;
	/** 我的场景适配器 **/
	private AdapterUserScene adapterUserScene;
	/** 场景名称 **/
	private String sceneName;

	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_mine, null);
	}

	@Override
	public void viewBindId(View view) {
		relativeTop = (RelativeLayout) view.findViewById(R.id.detailmine_relative_top);
		relativeMore = (RelativeLayout) view.findViewById(R.id.detailmine_relative_more);
		relativeOperate = (RelativeLayout) view.findViewById(R.id.detailmine_relative_operate);
		imageDownload = (ImageView) view.findViewById(R.id.detailmine_image_download);
		imageIpod = (ImageView) view.findViewById(R.id.detailmine_image_ipod);
		imageReset = (ImageView) view.findViewById(R.id.detailmine_image_reset);
		textAdd = (TextView) view.findViewById(R.id.detailmine_text_add);
		textContent = (TextView) view.findViewById(R.id.detailmine_text_content);
		loadMain = (LoadLinearLayout) view.findViewById(R.id.detailmine_load_main);
		listMain = loadMain.getListView();
	}

	@Override
	public void viewBindListener() {
		textAdd.setOnClickListener(this);
		listMain.setOnItemClickListener(this);
	}

	@Override
	public void resourcesInit(Bundle bundle) {
		sortList = new SortList<SceneInfo>();
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		if (getActivity() instanceof DetailActivity) {
			((DetailActivity) getActivity()).textTitle.setText("我的场景");
		}
		relativeTop.setVisibility(View.VISIBLE);
		relativeMore.setVisibility(View.GONE);
		relativeOperate.setVisibility(View.GONE);
		imageReset.setVisibility(View.GONE);
		imageIpod.setVisibility(View.GONE);
		imageDownload.setVisibility(View.GONE);
		textAdd.setVisibility(View.VISIBLE);
		textContent.setVisibility(View.GONE);
		adapterUserScene = new AdapterUserScene(inflater);
		listMain.setAdapter(adapterUserScene);
		loadMain.setHideHeader();
		loadMain.setHideFooter();
	}

	@Override
	public void resourcesRecycle() {
		infoList = null;
	}

	@Override
	public void obtainRefresh(int type, Bundle bundle) {
		// Any scene change posted in the app, including one posted by this fragment after an add,
		// reloads the list.
		if (type == ActivityUtil.REFRESH_TYPE_SCENECHANGE) {
			submitData(-1, false, null);
		}
	}

	@Override
	public void obtainStart(int obtain) {
		if (obtain == -1) {
			loadMain.notifyDoRefresh();
		}
	}

	@Override
	public void obtainData(int obtain) throws Exception {
		if (obtain == -1) {
			infoList = DatabaseUtil.getSceneList(getActivity(), Constants.userInfo.sid);
			// Sorts the freshly loaded list by the integer returned from getDrawableIndex before
			// the adapter receives it.
			sortList.SortByInteger(infoList, "getDrawableIndex", null);
		} else if (obtain == 7) {
			// Uses the sceneName stored by the dialog's confirm handler, and keeps the result for
			// obtainEnd.
			addList = WebOperate.getSceneAdd(sceneName);
		}
	}

	@Override
	public void obtainEnd(int obtain) {
		if (obtain == -1) {
			adapterUserScene.setInfoList(infoList);
			loadMain.notifyDidRefresh();
		} else if (obtain == 7) {
			// A null or empty response counts as failure. Only the first returned scene is used.
			if (addList != null && addList.size() > 0) {
				SceneInfo info = addList.get(0);
				info.userid = Constants.userInfo.sid;
				// Each scene added here is stored with the current user's sid and drawable index 9
				// before it is saved.
				info.drawableIndex = 9;
				DatabaseUtil.addScene(getActivity(), info);
				Toast.makeText(getActivity(), "场景添加成功!", Toast.LENGTH_SHORT).show();
				// This broadcast comes back to obtainRefresh, which reloads the list, so the new
				// scene shows up without a direct adapter update.
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_SCENECHANGE, null);
			} else {
				Toast.makeText(getActivity(), "场景添加失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.detailmine_text_add:
			sceneAdd();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is reduced by one before it is used as an index into infoList. The
		// scene's stype, id and name are passed with the current user to the scene fragment.
		FragmentScenePrivate.jumpFragmentScenePrivate(getActivity(), Constants.userInfo, infoList.get(position - 1).stype,
				infoList.get(position - 1).id, infoList.get(position - 1).name);
	}

	/**
	 * 添加场景
	 */
	private void sceneAdd() {
		final View nameView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_name, null);
		AlertDialog.Builder dialogName = new AlertDialog.Builder(getActivity()).setTitle("请填写场景名称").setView(nameView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText edittext = (EditText) nameView.findViewById(R.id.name_edit_name);
						sceneName = edittext.getText().toString();
						// Names are checked in order: empty, then longer than 20. length() counts
						// UTF-16 units, so a 21-character name is rejected and a 20-character one
						// is accepted.
						if (sceneName.length() != 0) {
							if (sceneName.length() > 20) {
								Toast.makeText(getActivity(), "场景名称不能超过20个字!", Toast.LENGTH_SHORT).show();
							} else {
								// The keyboard is hidden before the add request starts. A rejected
								// name leaves it as it is.
								Constants.inputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								submitData(7, true, "正在添加");
							}
						} else {
							Toast.makeText(getActivity(), "场景名称未填写!", Toast.LENGTH_SHORT).show();
						}
					}
				});
		dialogName.create().show();
	}

}
