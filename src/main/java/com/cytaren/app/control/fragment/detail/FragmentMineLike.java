/*
 * Shows the signed-in user's liked songs from the local database in a list, where the user can
 * sort them, play one, share or delete one, download them all one by one as mp3, or replace the
 * local likes with the server's copy. Background work goes through submitData with a type, and
 * obtainData and obtainEnd branch on that type: -1 reloads from the database, 6 syncs with the
 * server, and 8 deletes the song at deleteIndex. Downloads run as a chain: downloadMusic starts
 * the first unfinished song, and each result message from mHandler reaches changeLikeList, which
 * records the status and calls downloadMusic again. infoList is the shared list that the adapter,
 * sorting, playback and download code all read.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.ShareDialogActivity;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.model.adapter.detail.AdapterMineLike;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.model.dialog.DialogUtil;
import com.cytaren.app.model.dialog.SubmitListener;
import com.cytaren.app.model.load.file.DownloadUtil;
import com.cytaren.app.model.util.FileUtil;
import com.cytaren.app.model.util.SortList;
import com.cytaren.app.view.load.LoadLinearLayout;

import java.util.List;

public class FragmentMineLike extends BaseFragment implements View.OnClickListener,SubmitListener,AdapterView.OnItemClickListener {
	private RelativeLayout relativeTop,relativeMore,relativeOperate;
	private ImageView imageDownload,imageIpod,imageReset;
	private TextView textAdd,textContent;
	
	private LoadLinearLayout loadMain;
	private ListView listMain;
	
	private Dialog dialogSort;
	private Button buttonTime,buttonName,buttonSong,buttonExit;
	
	private AdapterMineLike adapterMineLike;
	
	/**
	 * Sorts infoList in place by the getter whose name is passed as a string.
	 */
	private SortList<ActivityInfo> sortList;
	
	private List<ActivityInfo> infoList;
	/**
	 * isDownload is true while a chained download is running and blocks a second chain from
	 * starting. isDelete carries the server's delete result from obtainData to obtainEnd.
	 * deleteIndex is the infoList position that operate chose for deletion.
	 */
	private boolean isDownload,isDelete;
	private int deleteIndex;
	
	/**
	 * Receives DownloadUtil results with the song's musiccode in msg.obj. It is created in
	 * resourcesInit, so that must run before any download starts.
	 */
	private Handler mHandler;
	
	private final int OPERATE_SHARE = 0,OPERATE_DELETE = 1;
	/**
	 * Codes that the sort dialog buttons pass to onSubmitListener.
	 */
	private final int SORT_TIME = 0,SORT_NAME = 1,SORT_SONG = 2;
	
	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_mine, null);
	}

	@Override
	public void viewBindId(View view) {
		relativeTop = (RelativeLayout)view.findViewById(R.id.detailmine_relative_top);
		relativeMore = (RelativeLayout)view.findViewById(R.id.detailmine_relative_more);
		relativeOperate = (RelativeLayout)view.findViewById(R.id.detailmine_relative_operate);
		
		imageDownload = (ImageView)view.findViewById(R.id.detailmine_image_download);
		imageIpod = (ImageView)view.findViewById(R.id.detailmine_image_ipod);
		imageReset = (ImageView)view.findViewById(R.id.detailmine_image_reset);
		
		textAdd = (TextView)view.findViewById(R.id.detailmine_text_add);
		textContent = (TextView)view.findViewById(R.id.detailmine_text_content);
		
		loadMain = (LoadLinearLayout)view.findViewById(R.id.detailmine_load_main);
		listMain = loadMain.getListView();
	}

	@Override
	public void viewBindListener() {
		relativeMore.setOnClickListener(this);
		relativeOperate.setOnClickListener(this);
		imageReset.setOnClickListener(this);
		listMain.setOnItemClickListener(this);
	}
	
	@Override
	public void resourcesInit(Bundle data) {
		sortList = new SortList<>();
		
		isDownload = false;
		isDelete = false;
		
		// EXIST and SUCCESS both set status 1, and FAILED sets status 4, and each of these lets
		// changeLikeList move on to the next song. ERROR only calls downloadErr and does not
		// change the list status here.
		mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                	case DownloadUtil.LOAD_DOWNLOAD_EXIST:{
	                	String mid = (String)msg.obj;
	                	DownloadUtil.getInstance().downloadReset(mid, "mp3");
	            		changeLikeList("LOAD_DOWNLOAD_EXIST", mid, 1);
                		break;
                	}
                	case DownloadUtil.LOAD_DOWNLOAD_SUCCESS:{
                    	String mid = (String)msg.obj;
	                	DownloadUtil.getInstance().downloadSuccess(getActivity(), mHandler, mid, "mp3");
	            		changeLikeList("LOAD_DOWNLOAD_SUCCESS", mid, 1);
                		break;
                	}
                	case DownloadUtil.LOAD_DOWNLOAD_ERROR:{
	                	String mid = (String)msg.obj;
	                	DownloadUtil.getInstance().downloadErr(mHandler, mid, "mp3");
                		break;
                	}
                	case DownloadUtil.LOAD_DOWNLOAD_FAILED:{
                    	String mid = (String)msg.obj;
	            		DownloadUtil.getInstance().downloadReset(mid, "mp3");
	            		changeLikeList("LOAD_DOWNLOAD_FAILED", mid, 4);
                		break;
                	}
                }
            }
        };
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		if (getActivity() instanceof DetailActivity){
			((DetailActivity)getActivity()).textTitle.setText("我的喜欢");
		}
		
		// Builds dialogSort and its buttons, which showSortDialog and cancelSortDialog use later.
		initSortDialog(inflater);
		
		relativeTop.setVisibility(View.VISIBLE);
		relativeMore.setVisibility(View.VISIBLE);
		relativeOperate.setVisibility(View.VISIBLE);
		imageReset.setVisibility(View.VISIBLE);
		imageIpod.setVisibility(View.GONE);
		imageDownload.setVisibility(View.VISIBLE);
		textAdd.setVisibility(View.GONE);
		textContent.setVisibility(View.VISIBLE);
		textContent.setText("下载所有喜欢的音乐");
		
		adapterMineLike = new AdapterMineLike(this,inflater);
		listMain.setAdapter(adapterMineLike);
		
		// The list loads all at once from the database, so the paging header and footer are
		// hidden.
		loadMain.setHideHeader();
		loadMain.setHideFooter();
	}

	@Override
	public void resourcesRecycle() {
		// Also stops any running mp3 download, so no handler messages try to update a list that
		// has been cleared.
		infoList = null;
		DownloadUtil.getInstance().downloadStop(getActivity(), "mp3");
	}
	
	@Override
	public void obtainRefresh(int refreshType,Bundle data) {
		// Like, delete and blacklist events from elsewhere all trigger a silent reload from the
		// database (type -1).
		if (refreshType == ActivityUtil.REFRESH_TYPE_MUSICLIKE || refreshType == ActivityUtil.REFRESH_TYPE_MUSICDELETE || refreshType == ActivityUtil.REFRESH_TYPE_MUSICBLACK){
			submitData(-1,false,null);
		}
	}

	@Override
	public void obtainStart(int obtainType) {
		if (obtainType == -1){
			loadMain.notifyDoRefresh();
		}
	}

	@Override
	public void obtainData(int obtainType) throws Exception {
		if (obtainType == -1){
			// Replaces infoList with a new database read. Statuses changed in memory persist only
			// because changeLikeList also writes them to the database.
			infoList = DatabaseUtil.getLikeList(getActivity(), Constants.userInfo.sid,null);
		}else if (obtainType == 6){
			syncLikeList();
		}else if (obtainType == 8){
			// Gets the ids the server needs for the song at deleteIndex. The server's answer
			// decides whether obtainEnd removes the song locally.
			String aids = DatabaseUtil.getDeleteDynamicAids(getActivity(), Constants.userInfo.sid, infoList.get(deleteIndex).musiccode);
			isDelete = WebOperate.getLikeDelete(aids);
		}
	}

	@Override
	public void obtainEnd(int obtainType) {
		if (obtainType == -1){
			adapterMineLike.setInfoList(infoList);
			loadMain.notifyDidRefresh();
			
			// Marks the row of the song now playing, since the reload replaced the list.
			onMediaProgressChanged();
		}else if (obtainType == 6){
			ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_MUSICSYNC,null);
			
			Toast.makeText(getActivity(), "同步完成!", Toast.LENGTH_SHORT).show();
			submitData(-1,false,null);
		}else if (obtainType == 8){
			// The local database row and the list entry are removed only after the server confirms
			// the delete.
			if (isDelete){
				Toast.makeText(getActivity(), "删除成功!", Toast.LENGTH_SHORT).show();
				
				ActivityInfo info = infoList.get(deleteIndex);
				DatabaseUtil.deleteLikeByMid(getActivity(), Constants.userInfo.sid, info.musiccode);
				infoList.remove(info);
				adapterMineLike.setInfoList(infoList);
			}else{
				Toast.makeText(getActivity(), "删除失败!", Toast.LENGTH_SHORT).show();
			}
			onMediaProgressChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.detailmine_relative_more:{
				showSortDialog(this);
				break;
			}
			case R.id.detailmine_relative_operate:{
				downloadMusic();
				break;
			}
			case R.id.detailmine_image_reset:{
				// Stops the download chain and clears isDownload before syncing, so that no
				// download keeps writing statuses while syncLikeList empties and refills the like
				// table.
				DialogUtil.showChooseDialog(getActivity(), "是否确认同步?", null, new SubmitListener() {
					@Override
					public void onSubmitListener(int type) {
						DownloadUtil.getInstance().downloadStop(getActivity(), "mp3");
						isDownload = false;
						submitData(6, true, "正在同步...");
					}
				});
				break;
			}
		}
	}
	
	@Override
	public void onSubmitListener(int type) {
		switch (type) {
			case SORT_TIME:{
				// Time sorts in descending order. The name and song sorts pass no order and use
				// whatever SortList does by default.
				sortList.Sort(infoList, "getInsertTime", "desc");
				break;
			}
			case SORT_NAME:{
				sortList.Sort(infoList, "getSingerCapital", null);
				break;
			}
			case SORT_SONG:{
				sortList.Sort(infoList, "getMusicCapital", null);
				break;
			}
		}
		adapterMineLike.setInfoList(infoList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts one from the list view position to get the infoList index. For example,
		// tapping position 1 plays infoList[0] with the whole list as the queue.
		MediaManage.play(Constants.PLAYER_TYPE_LIKE, infoList, position - 1);
		
		ActivityUtil.jumpDetail(getActivity(), ActivityUtil.FRAGMENT_TYPE_PLAYER, null);
	}
	
	//显示排序方式
	private void showSortDialog(final SubmitListener submitListener){
		// The button listeners are rebound on each show so that they call the listener passed in.
		// A second call while the dialog is open does nothing.
		if (!dialogSort.isShowing()){
			buttonTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelSortDialog();
					submitListener.onSubmitListener(SORT_TIME);
				}
			});
			buttonName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelSortDialog();
					submitListener.onSubmitListener(SORT_NAME);
				}
			});
			buttonSong.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelSortDialog();
					submitListener.onSubmitListener(SORT_SONG);
				}
			});
			dialogSort.show();
		}
	}
	
	//初始化排序方式窗口
	private void initSortDialog(LayoutInflater inflater){
		// Built once per viewInit. The exit button only closes the dialog and does not sort.
		dialogSort = new Dialog(getActivity(), R.style.myDialogBottomTheme);
		
		View viewSort = inflater.inflate(R.layout.dialog_sort, null, false);
		
		buttonTime = (Button)viewSort.findViewById(R.id.sort_button_time);
		buttonName = (Button)viewSort.findViewById(R.id.sort_button_name);
		buttonSong = (Button)viewSort.findViewById(R.id.sort_button_song);
		buttonExit = (Button)viewSort.findViewById(R.id.sort_button_exit);
		
		dialogSort.setContentView(viewSort);
		dialogSort.setCancelable(true);
		
		buttonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSortDialog();
			}
		});
	}
	
	//取消排序方式窗口
	private void cancelSortDialog(){
		// Skips cancelling when the dialog is already closed or the activity is finishing.
		if (dialogSort.isShowing() && !getActivity().isFinishing()){
			dialogSort.cancel();
		}
	}
	
	//显示操作窗口
	public void showOperateDialog(final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("请选择操作");
		builder.setPositiveButton("分享", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				operate(OPERATE_SHARE,position);
			}
		});
		builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				operate(OPERATE_DELETE,position);
			}
		});
		
		builder.create();
		builder.show();
	}
	
	//操作区域
	private void operate(int type,int position){
		switch (type) {
			case OPERATE_SHARE:{
				ActivityInfo info = infoList.get(position);
				ShareDialogActivity.jumpShare(ShareDialogActivity.TYPE_OPERATE_SHARE, Constants.userInfo, info);
				break;
			}
			case OPERATE_DELETE:{
				// Stored in a field because obtainData and obtainEnd run later and have no other
				// way to get the position.
				deleteIndex = position;
				submitData(8,true,"正在删除");
				break;
			}
		}
	}
	
	//下载音乐
	private void downloadMusic(){
		// Checks run in this order: a download is already running, no storage location, less than
		// 0.5 MB free, the song limit is reached, or the list is empty. Each check stops with a
		// toast.
		if (isDownload){
			Toast.makeText(getActivity(), "已经在下载!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!FileUtil.checkSaveLocationExists()){
			Toast.makeText(getActivity(), "无SD卡!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Converts bytes to megabytes. For example, 524288 bytes gives 0.5, which just passes the
		// check.
		double leftSize = FileUtil.getFreeDiskSpace()/1024.0/1024.0;
		if (leftSize < 0.5){
			Toast.makeText(getActivity(), "空间不足!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (Config.isMaxSong){
			Toast.makeText(getActivity(), "空间不足!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (infoList == null || infoList.size() == 0) {
			Toast.makeText(getActivity(), "暂无歌曲!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Starts only the first song whose status is neither 1 nor 4, then stops the loop. When
		// every song is 1 or 4, the loop ends quietly and isDownload stays false, which ends the
		// chain.
		for (int i = 0;i < infoList.size();i++){
			if (infoList.get(i).status == 1 || infoList.get(i).status == 4)continue;
			
			DownloadUtil.getInstance().startDownload(mHandler, infoList.get(i).musiccode, "mp3");
			isDownload = true;
			
			Toast.makeText(getActivity(), "开始下载: " + infoList.get(i).musicname, Toast.LENGTH_SHORT).show();
			changeLikeList("startDownloadMusic", infoList.get(i).musiccode, 2);
			break;
		}
	}
	
	//改变喜欢列表
	public void changeLikeList(String from,String mid,int status){
		// Updates only the first song whose musiccode equals mid, in both the database and memory.
		// If mid is not found, only the later status checks run.
		for (int i = 0;i < infoList.size();i++){											//获取当前位置
			if (infoList.get(i).musiccode.equals(mid)){		
				if (status == 1){								//下载成功
					Toast.makeText(getActivity(), infoList.get(i).musicname + " 下载成功!", Toast.LENGTH_SHORT).show();
					
					ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_MUSICDOWNLOAD, null);
				}
				
				DatabaseUtil.editLikeStatus(CytarenApplication.getContext(), mid, status);	//改变数据库状态
				
				infoList.get(i).status = status;
				adapterMineLike.setInfoList(infoList);
				break;
			}
		}
		
		// When a download starts, the database marks waiting songs, and in memory every song with
		// status 0 becomes 3.
		if (status == 2){
			DatabaseUtil.editLikeStatusToWait(getActivity());
			for (int i = 0;i < infoList.size();i++){
				if (infoList.get(i).status == 0){
					infoList.get(i).status = 3;
				}
			}
			adapterMineLike.setInfoList(infoList);
		}
		
		// A finished or failed song releases the busy flag and starts the next song. For example,
		// with three songs at status 0, the first success starts the second song.
		if (status == 1 || status == 4){				//当前项下载结束，继续下一项
			isDownload = false;
			downloadMusic();
		}
	}
	
	//同步喜欢列表
	private void syncLikeList(){
		// Clears the user's local likes and scenes first, so the server's data replaces them
		// rather than being merged.
		DatabaseUtil.deleteLike(getActivity(), Constants.userInfo.sid);
		DatabaseUtil.delteScene(getActivity(), Constants.userInfo.sid);
		
		int index = 0,rows = 50;
		boolean hasData = true;
		
		// Fetches only one batch of scenes, with index 0 and 50 rows.
		List<SceneInfo> sceneList = WebObtain.getUserScene(index, rows, Constants.userInfo.sid);
		for (int i = 0;i < sceneList.size();i++){
			sceneList.get(i).userid = Constants.userInfo.sid;
			DatabaseUtil.addScene(getActivity(), sceneList.get(i));
		}
		
		// index goes up by one per request. The loop stops after a null batch or one with fewer
		// than 50 rows. For example, with 120 likes the batches hold 50, 50 and 20 songs, and then
		// the loop ends.
		while (hasData){
			List<ActivityInfo> tempList = WebObtain.getUserLike(index, rows, Constants.userInfo.sid);
			index++;
			if (tempList == null || tempList.size() < rows){
				hasData = false;
			}
			if (tempList == null || tempList.size() <= 0)continue;
			for (int i = 0;i < tempList.size();i++){
				DatabaseUtil.addLike(getActivity(), Constants.userInfo.sid, tempList.get(i));
			}
		}
	}
	
	@Override
	protected void onMediaProgressChanged(){
		// Does nothing while no song is playing. Otherwise it highlights the matching row when the
		// like list is the current queue, and clears the highlight when no row matches.
		boolean has = false;
		if ((MediaManage.playItem != null)){
			if ((MediaManage.PLAY_TYPE == Constants.PLAYER_TYPE_LIKE)&&(infoList != null && infoList.size() > 0)){
				String mid = MediaManage.playItem.musiccode;
				for (int i = 0;i < infoList.size();i++){
					if (mid.equals(infoList.get(i).musiccode)){
						adapterMineLike.playing(true, i);
						has = true;
						break;
					}
				}
			}
			if (!has){
				adapterMineLike.playing(false, -1);
			}
		}
	}
	
}
