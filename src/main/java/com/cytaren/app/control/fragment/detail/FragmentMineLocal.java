/*
 * Lists the current user's local music from the database, and lets the user sort it, play an
 * entry, share or delete it, or rescan the device to re-import songs. Work is started through
 * submitData with a code that obtainStart, obtainData and obtainEnd all branch on: -1 reloads the
 * list, 6 runs the import, and 8 deletes the entry at deleteIndex. infoList is shared by the
 * adapter, the sort handler, the click handlers and the play-state highlight, so each change to it
 * is handed back to the adapter. After each reload or delete, onMediaProgressChanged re-marks the
 * row that is playing.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.ShareDialogActivity;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.model.adapter.detail.AdapterMineLocal;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.dialog.DialogUtil;
import com.cytaren.app.model.dialog.SubmitListener;
import com.cytaren.app.model.util.FileUtil;
import com.cytaren.app.model.util.SortList;
import com.cytaren.app.view.load.LoadLinearLayout;

import java.io.File;
import java.util.List;

/**
 * 我的本地
 *
 */
public class FragmentMineLocal extends BaseFragment implements View.OnClickListener, SubmitListener,
		AdapterView.OnItemClickListener {

	/**
	 * Action codes passed from the buttons in showOperateDialog to operate.
	 */
	private final int OPERATE_SHARE = 0;// 分享
	private final int OPERATE_DELETE = 1;// 删除
	/**
	 * Sort codes that the sort dialog buttons hand to a SubmitListener; here that listener is this
	 * fragment, and onSubmitListener switches on them.
	 */
	private final int SORT_TIME = 0;// 时间排序
	private final int SORT_NAME = 1;// 歌手排序
	private final int SORT_SONG = 2;// 歌曲排序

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
	/** 我的本地加载布局 **/
	private LoadLinearLayout loadMain;
	/** 我的本地主体列表 **/
	private ListView listMain;
	/** 我的本地适配器 **/
	private AdapterMineLocal adapterMineLocal;
	/** 音乐列表 **/
	private List<ActivityInfo> infoList;
	/** 删除操作的序号 **/
	private int deleteIndex;

	/** 排序窗 **/
	private Dialog dialogSort;
	/** 按时间 **/
	private Button buttonTime;
	/** 按名称 **/
	private Button buttonName;
	/** 按歌曲 **/
	private Button buttonSong;
	/** 排序退出 **/
	private Button buttonExit;
	/** 列表排序 **/
	private SortList<ActivityInfo> sortList;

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
		relativeMore.setOnClickListener(this);
		relativeOperate.setOnClickListener(this);
		listMain.setOnItemClickListener(this);
	}

	@Override
	public void resourcesInit(Bundle bundle) {
		sortList = new SortList<ActivityInfo>();
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		if (getActivity() instanceof DetailActivity) {
			((DetailActivity) getActivity()).textTitle.setText("我的本地");
		}
		// The sort dialog and its buttons are built here, so showSortDialog can only work after
		// viewInit has run.
		initSortDialog(inflater);
		relativeTop.setVisibility(View.VISIBLE);
		relativeMore.setVisibility(View.VISIBLE);
		relativeOperate.setVisibility(View.VISIBLE);
		imageReset.setVisibility(View.GONE);
		imageIpod.setVisibility(View.VISIBLE);
		imageDownload.setVisibility(View.GONE);
		textAdd.setVisibility(View.GONE);
		textContent.setVisibility(View.VISIBLE);
		textContent.setText("导入本地歌曲");
		adapterMineLocal = new AdapterMineLocal(this, inflater);
		listMain.setAdapter(adapterMineLocal);
		loadMain.setHideHeader();
		loadMain.setHideFooter();
	}

	@Override
	public void resourcesRecycle() {
		infoList = null;
	}

	@Override
	public void obtainRefresh(int type, Bundle bundle) {
		// Deleting or blacklisting music anywhere in the app posts one of these refresh types, and
		// this fragment answers with a full reload from the database.
		if (type == ActivityUtil.REFRESH_TYPE_MUSICDELETE || type == ActivityUtil.REFRESH_TYPE_MUSICBLACK) {
			submitData(-1, false, null);
		}
	}

	@Override
	public void obtainStart(int obtain) {
		// Only the reload code shows the pull-refresh state. Import and delete instead pass true
		// and a message to submitData.
		if (obtain == -1) {
			loadMain.notifyDoRefresh();
		}
	}

	@Override
	public void obtainData(int obtain) throws Exception {
		if (obtain == -1) {
			// Loads this user's local entries from the database. The "type" argument is passed
			// through to DatabaseUtil.
			infoList = DatabaseUtil.getLocalList(getActivity(), Constants.userInfo.sid, "type", null);
		} else if (obtain == 6) {
			syncLocalList();
		} else if (obtain == 8) {
			String path = "";
			// Entries of type 2 are stored by musiccode as an .mp3 under the save directory, and
			// deleting one resets their like status to 0. Any other entry uses musiccode as the
			// file path and has its local database row removed.
			if (infoList.get(deleteIndex).type == 2) {
				// If the save location is missing, path stays "", new File("") is not a file, and
				// nothing is deleted from disk, although the list row is still removed in
				// obtainEnd.
				if (FileUtil.checkSaveLocationExists()) {
					path = Config.path + Config.musicDir + infoList.get(deleteIndex).musiccode + ".mp3";
					DatabaseUtil.editLikeStatus(getActivity(), infoList.get(deleteIndex).musiccode, 0);
				}
			} else {
				path = infoList.get(deleteIndex).musiccode;
				DatabaseUtil.deleteLocal(getActivity(), infoList.get(deleteIndex).musiccode);
			}
			File file = new File(path);
			// Only an existing regular file is deleted. The return value of delete is not checked.
			if (file.isFile() && file.exists()) {
				file.delete();
			}
		}
	}

	@Override
	public void obtainEnd(int obtain) {
		if (obtain == -1) {
			// Pairs with notifyDoRefresh in obtainStart so the load layout leaves its refreshing
			// state.
			adapterMineLocal.setInfoList(infoList);
			loadMain.notifyDidRefresh();
			onMediaProgressChanged();
		} else if (obtain == 6) {
			// Tells other screens that the music library was re-synced, then reloads this list
			// with code -1.
			ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_MUSICSYNC, null);
			Toast.makeText(getActivity(), "导入完成!", Toast.LENGTH_SHORT).show();
			submitData(-1, false, null);
		} else if (obtain == 8) {
			// deleteIndex must not change between obtainData and this step, because both look up
			// the same entry through it. The entry is removed by object, not by index.
			ActivityInfo info = infoList.get(deleteIndex);
			infoList.remove(info);
			adapterMineLocal.setInfoList(infoList);
			onMediaProgressChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.detailmine_relative_more:
			showSortDialog(this);
			break;
		case R.id.detailmine_relative_operate:
			// Re-import runs only after the user confirms. The confirm listener ignores its type
			// argument.
			DialogUtil.showChooseDialog(getActivity(), "是否确认重新导入?", null, new SubmitListener() {
				@Override
				public void onSubmitListener(int type) {
					submitData(6, true, "正在导入...");
				}
			});
			break;
		}
	}

	@Override
	public void onSubmitListener(int type) {
		switch (type) {
		case SORT_TIME:
			// Sorting by time passes "desc", while the singer and song sorts pass null. Each sort
			// names a getter of ActivityInfo as a string.
			sortList.Sort(infoList, "getInsertTime", "desc");
			break;
		case SORT_NAME:
			sortList.Sort(infoList, "getSingerCapital", null);
			break;
		case SORT_SONG:
			sortList.Sort(infoList, "getMusicCapital", null);
			break;
		}
		// The same infoList reference is handed back to the adapter so the list redraws in its new
		// order.
		adapterMineLocal.setInfoList(infoList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is reduced by one before it is used as an index into infoList. The
		// whole list is passed to the player, which then opens the player screen.
		MediaManage.play(Constants.PLAYER_TYPE_LOCAL, infoList, position - 1);
		ActivityUtil.jumpDetail(getActivity(), ActivityUtil.FRAGMENT_TYPE_PLAYER, null);
	}

	/**
	 * 展现排序对话框
	 * @param submitListener
	 */
	private void showSortDialog(final SubmitListener submitListener) {
		// Button listeners are rebound on every show so they call the listener given here. Nothing
		// happens while the dialog is already open.
		if (!dialogSort.isShowing()) {
			buttonTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The dialog is closed before the sort code is delivered.
					cancelSortDialog();
					submitListener.onSubmitListener(SORT_TIME);
				}
			});
			buttonName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cancelSortDialog();
					submitListener.onSubmitListener(SORT_NAME);
				}
			});
			buttonSong.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cancelSortDialog();
					submitListener.onSubmitListener(SORT_SONG);
				}
			});
			dialogSort.show();
		}
	}

	/**
	 * 初始化排序对话框
	 * @param inflater
	 */
	private void initSortDialog(LayoutInflater inflater) {
		dialogSort = new Dialog(getActivity(), R.style.myDialogBottomTheme);
		final View viewSort = inflater.inflate(R.layout.dialog_sort, null, false);
		buttonTime = (Button) viewSort.findViewById(R.id.sort_button_time);
		buttonName = (Button) viewSort.findViewById(R.id.sort_button_name);
		buttonSong = (Button) viewSort.findViewById(R.id.sort_button_song);
		buttonExit = (Button) viewSort.findViewById(R.id.sort_button_exit);
		dialogSort.setContentView(viewSort);
		dialogSort.setCancelable(true);
		buttonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelSortDialog();
			}
		});
	}

	/**
	 * 关闭排序对话框
	 */
	private void cancelSortDialog() {
		// Skips cancel when the dialog is not open or the activity is finishing.
		if (dialogSort.isShowing() && !getActivity().isFinishing()) {
			dialogSort.cancel();
		}
	}

	/**
	 * 展现操作对话框
	 * @param position
	 */
	public void showOperateDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("请选择操作");
		builder.setPositiveButton("分享", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				operate(OPERATE_SHARE, position);
			}
		});
		builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				operate(OPERATE_DELETE, position);
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * 列表操作点击事件
	 * @param type
	 * @param position
	 */
	private void operate(int type, int position) {
		switch (type) {
		case OPERATE_SHARE:// 分享
			ActivityInfo info = infoList.get(position);
			// Entries of type 3 are refused with a toast. All other types go to the share screen
			// with the current user.
			if (info.type == 3) {
				Toast.makeText(getActivity(), "本地音乐不可分享!", Toast.LENGTH_SHORT).show();
			} else {
				ShareDialogActivity.jumpShare(ShareDialogActivity.TYPE_OPERATE_SHARE, Constants.userInfo, info);
			}
			break;
		case OPERATE_DELETE:// 删除
			// The position is kept in deleteIndex because submitData carries only the code 8, and
			// obtainData and obtainEnd read the index from here.
			deleteIndex = position;
			submitData(8, true, "正在删除");
			break;
		}
	}

	/**
	 * 导入本地列表
	 */
	private void syncLocalList() {
		DatabaseUtil.scanLocal(getActivity());
	}

	@Override
	protected void onMediaProgressChanged() {
		boolean isPlayed = false;
		// With nothing playing, the existing highlight is left as it is.
		if (MediaManage.playItem != null) {
			// A row is matched only when the player is in local mode. The first entry whose
			// musiccode equals the playing item's is highlighted; for example, a playing code
			// found at index 3 calls playing(true, 3).
			if (MediaManage.PLAY_TYPE == Constants.PLAYER_TYPE_LOCAL && infoList != null && infoList.size() > 0) {
				String code = MediaManage.playItem.musiccode;
				for (int i = 0; i < infoList.size(); i++) {
					if (code.equals(infoList.get(i).musiccode)) {
						adapterMineLocal.playing(true, i);
						isPlayed = true;
						break;
					}
				}
			}
			// Clears the highlight when the playing item is not from this list or is not found in
			// it.
			if (!isPlayed) {
				adapterMineLocal.playing(false, -1);
			}
		}
	}

}
