/*
 * Shows another user's profile: a header with avatar, cover, name, relation buttons and counts,
 * above one list that switches between four tabs (dynamics, scenes, followed users and fans). Each
 * request runs in two steps. obtainData calls the web layer and stores the results in fields such
 * as info, dynamicList, userList and the temp lists, and obtainEnd then reads those fields to fill
 * adapters, the footer and the header. dataType, pageIndex, canLoading and isLoading are shared by
 * every tab: switching tabs resets pageIndex to 0, and each fetch helper increments it. Follow and
 * unfollow requests pick their target through addPosition.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.model.adapter.detail.AdapterUserDynamic;
import com.cytaren.app.model.adapter.detail.AdapterUserScene;
import com.cytaren.app.model.adapter.detail.AdapterUserUser;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.model.data.web.WebSlide;
import com.cytaren.app.model.data.web.WebUser;
import com.cytaren.app.model.load.image.ImageDownloader;
import com.cytaren.app.model.util.ImageUtil;
import com.cytaren.app.model.util.SortList;
import com.cytaren.app.view.path.PathListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the listener for header button clicks, list row clicks and scrolling; scrolling is
 * what triggers paging.
 */
public class FragmentUser extends BaseFragment implements View.OnClickListener, 
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * Holds the header, the footer and whichever tab adapter is current.
	 */
	private PathListView pathHome;
	
	private View viewHeader, viewFooter;
	private ImageView imageBackground;
	private ImageView imageIcon, imageGender, imageVip;
	private FrameLayout frameVip;
	private TextView textName, textIntroduce;
	private ImageView imageConcern, imageConcernmutual, imageMessage;
	private RelativeLayout relativeDynamic;
	private TextView textMore;
	private ProgressBar progressLoading, progressMore;
	private LinearLayout linearScene, linearConcern, linearFans;
	private TextView textConcernnum, textFansnum;
	
	/**
	 * Id of the profile being shown, parsed from the launch bundle.
	 */
	private int uid;
	private String name, avatar;
	/**
	 * Stays null until the first full load succeeds; initUser shows placeholders while it is null.
	 */
	private UserInfo info;
	
	private List<ActivityInfo> dynamicList;
	/**
	 * Holds one "more" page until obtainEnd appends it to dynamicList.
	 */
	private List<ActivityInfo> dynamicTempList;
	private List<SceneInfo> sceneList;
	/**
	 * Shared by the followed and fans tabs. Only one of them is live at a time, because resetData
	 * replaces this list on each switch.
	 */
	private List<UserInfo> userList;
	private List<UserInfo> userTempList;
	
	private AdapterUserDynamic adapterUserDynamic;
	private AdapterUserScene adapterUserScene;
	private AdapterUserUser adapterUserConcern;
	private AdapterUserUser adapterUserFans;
	
	private ImageDownloader imageDownloader;
	private Bitmap iconBitmap;
	private Bitmap coverBitmap;
	
	/**
	 * Orders each scene page before it is returned.
	 */
	private SortList<SceneInfo> sortList;
	
	/**
	 * Current tab, one of the TYPE_ values; changeBackground is its only writer after init.
	 */
	private int dataType;
	/**
	 * Set while a "more" request is in flight so a second idle scroll does not send another;
	 * setFooter clears it.
	 */
	private boolean isLoading;
	/**
	 * Turns false once a page shorter than PAGE_ROWS arrives, which stops further paging on the
	 * tab.
	 */
	private boolean canLoading;
	/**
	 * Result of the last follow or unfollow request, read by obtainEnd.
	 */
	private boolean isSuccess;
	/**
	 * Request codes passed to submitData and back into obtainData and obtainEnd; -1 is the full
	 * user reload. Scenes have no "more" code because their reset always ends paging.
	 */
	private final int SUBMIT_TYPE_RESETDYNAMIC = 0;
	private final int SUBMIT_TYPE_RESETSCENE = 1;
	private final int SUBMIT_TYPE_RESETCONCERN = 2;
	private final int SUBMIT_TYPE_RESETFANS = 3;
	private final int SUBMIT_TYPE_MOREDYNAMIC = 4;
	private final int SUBMIT_TYPE_MORECONCERN = 6;
	private final int SUBMIT_TYPE_MOREFANS = 7;
	private final int SUBMIT_TYPE_RELATION = 8;
	private final int TYPE_DYNAMIC = 0;
	private final int TYPE_SCENE = 1;
	private final int TYPE_CONCERN = 2;
	private final int TYPE_FANS = 3;
	/**
	 * Page size for every list request and the threshold for "last page".
	 */
	private final int PAGE_ROWS = 20;
	/**
	 * -1 targets the header user; any other value is an index into userList set by changeRelation.
	 */
	private int addPosition;
	/**
	 * Next page number to request; it is reset to 0 on a tab switch.
	 */
	private int pageIndex;
	/**
	 * List position of the last visible row, header and footer included, kept up to date by
	 * onScroll.
	 */
	private int lastVisibleIndex;

	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.common_path, null);
	}

	@Override
	public void viewBindId(View view) {
		// 初始化View
		pathHome = (PathListView) view.findViewById(R.id.common_path_main);

		// The header is inflated on its own and handed to pathHome later through setHeadView.
		viewHeader = LayoutInflater.from(getActivity()).inflate(R.layout.detail_user_item_header, null);
		imageBackground = (ImageView) viewHeader.findViewById(R.id.userheaderitem_image_background);
		imageIcon = (ImageView) viewHeader.findViewById(R.id.userheaderitem_image_icon);
		imageGender = (ImageView) viewHeader.findViewById(R.id.userheaderitem_image_gender);
		imageVip = (ImageView) viewHeader.findViewById(R.id.userheaderitem_image_vip);
		frameVip = (FrameLayout) viewHeader.findViewById(R.id.userheaderitem_frame_vip);
		textName = (TextView) viewHeader.findViewById(R.id.userheaderitem_text_name);
		textIntroduce = (TextView) viewHeader.findViewById(R.id.userheaderitem_text_introduce);
		imageConcern = (ImageView) viewHeader.findViewById(R.id.userheaderitem_image_concern);
		imageConcernmutual = (ImageView) viewHeader.findViewById(R.id.userheaderitem_image_concernmutual);
		imageMessage = (ImageView) viewHeader.findViewById(R.id.userheaderitem_image_message);
		relativeDynamic = (RelativeLayout) viewHeader.findViewById(R.id.userheaderitem_relative_dynamic);
		progressLoading = (ProgressBar) viewHeader.findViewById(R.id.userheaderitem_progress_loading);
		linearScene = (LinearLayout) viewHeader.findViewById(R.id.userheaderitem_linear_scene);
		linearConcern = (LinearLayout) viewHeader.findViewById(R.id.userheaderitem_linear_concern);
		linearFans = (LinearLayout) viewHeader.findViewById(R.id.userheaderitem_linear_fans);
		textConcernnum = (TextView) viewHeader.findViewById(R.id.userheaderitem_text_concernnum);
		textFansnum = (TextView) viewHeader.findViewById(R.id.userheaderitem_text_fansnum);

		// Shared footer; it is removed and re-added as paging ends or a tab changes.
		viewFooter = LayoutInflater.from(getActivity()).inflate(R.layout.pulldown_footer, null);
		textMore = (TextView) viewFooter.findViewById(R.id.pulldown_footer_text);
		progressMore = (ProgressBar) viewFooter.findViewById(R.id.pulldown_footer_loading);
	}

	@Override
	public void viewBindListener() {
		// 绑定控件监听事件
		imageConcern.setOnClickListener(this);
		imageConcernmutual.setOnClickListener(this);
		imageMessage.setOnClickListener(this);
		relativeDynamic.setOnClickListener(this);
		linearScene.setOnClickListener(this);
		linearConcern.setOnClickListener(this);
		linearFans.setOnClickListener(this);
		pathHome.setOnItemClickListener(this);
		pathHome.setOnScrollListener(this);
	}

	@Override
	public void resourcesInit(Bundle data) {
		// 初始化资源
		uid = Integer.parseInt(data.getString("uid"));
		name = data.getString("name");
		avatar = data.getString("avatar");
		info = null;

		imageDownloader = new ImageDownloader(getActivity());
		sortList = new SortList<SceneInfo>();
		// A cached avatar lets initUser show an icon before the network load finishes.
		iconBitmap = imageDownloader.getIcon(avatar);
		dataType = TYPE_DYNAMIC;
		canLoading = true;
		isLoading = false;
		pageIndex = 0;
		addPosition = -1;
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		// 初始化View
		if(getActivity() instanceof DetailActivity){
			((DetailActivity)getActivity()).textTitle.setText(name);
		}
		// info is still null here, so this shows zero counts and hides the relation buttons.
		initUser();

		linearConcern.setVisibility(View.VISIBLE);
		linearFans.setVisibility(View.VISIBLE);
		progressLoading.setVisibility(View.GONE);
		
		// 初始化PathListView
		pathHome.addFooterView(viewFooter);
		textMore.setText("加载中...");
		progressMore.setVisibility(View.VISIBLE);
		pathHome.setHeadView(viewHeader, imageBackground);

		adapterUserDynamic = new AdapterUserDynamic(inflater);
		adapterUserScene = new AdapterUserScene(inflater);
		adapterUserConcern = new AdapterUserUser(this, inflater);
		adapterUserFans = new AdapterUserUser(this, inflater);
		// Starts on the dynamics tab, matching the dataType set in resourcesInit.
		pathHome.setAdapter(adapterUserDynamic);
	}

	@Override
	public void resourcesRecycle() {
		// 释放资源
		if (iconBitmap != null) {
			// Each bitmap is recycled and nulled, so a second call skips it.
			iconBitmap.recycle();
			iconBitmap = null;
		}
		if(coverBitmap != null){
			coverBitmap.recycle();
			coverBitmap = null;
		}
	}

	@Override
	public void obtainRefresh(int refreshType, Bundle data) {
		// 根据广播处理响应事件
		if(refreshType == ActivityUtil.REFRESH_TYPE_USERCHANGE){
			// 重新加载用户信息
			submitData(-1, false, null);
		}
	}

	@Override
	public void obtainStart(int obtainType) {

	}

	@Override
	public void obtainData(int obtainType) {
		// 加载数据
		if(obtainType == -1){
			// 加载用户信息和动态
			info = WebUser.getUserOther(0, PAGE_ROWS, uid, 
					Constants.userInfo != null ? Constants.userInfo.sid : -1);
			if("0000".equals(info.returncode)){
				// A load or reload shows the dynamics from page 0. Only the dynamics tab then moves
				// the counter to 1, so the next "more" request gets page 1; another tab keeps its own.
				dynamicList = WebObtain.getUserDynamic(0, PAGE_ROWS, uid);
				if(dataType == TYPE_DYNAMIC) pageIndex = 1;
				// Replaces the cached icon with the downloaded one; initUser keeps the defaults if
				// a download yields null.
				iconBitmap = imageDownloader.downloadIcon(info.avatar);
				coverBitmap = imageDownloader.downloadCover(info.usercover);
			}
		} else if(obtainType == SUBMIT_TYPE_RESETDYNAMIC){
			// 重置动态
			dynamicList = getDynamicList();
		} else if(obtainType == SUBMIT_TYPE_RESETSCENE){
			// 重置场景
			sceneList = getSceneList();
		} else if(obtainType == SUBMIT_TYPE_RESETCONCERN){
			// 重置关注
			userList = getConcernList();
		} else if(obtainType == SUBMIT_TYPE_RESETFANS){
			// 重置粉丝
			userList = getFansList();
		} else if(obtainType == SUBMIT_TYPE_MOREDYNAMIC){
			dynamicTempList = getDynamicList();
		} else if(obtainType == SUBMIT_TYPE_MORECONCERN){
			userTempList = getConcernList();
		} else if(obtainType == SUBMIT_TYPE_MOREFANS){
			userTempList = getFansList();
		} else if(obtainType == SUBMIT_TYPE_RELATION){
			// 关注、取消关注
			UserInfo tempInfo = addPosition == -1 ? info : userList.get(addPosition);
			// A null, "0010" or "0012" relation sends a follow, and "0011" or "0013" sends a
			// cancel; obtainEnd mirrors the same pairs when it flips the value.
			if(tempInfo.releation == null || tempInfo.releation.equals("0010") || tempInfo.releation.equals("0012")){
				isSuccess = WebOperate.getConcern(Constants.userInfo.sid, tempInfo.sid, Constants.userInfo.auth_token);
			} else if(tempInfo.releation.equals("0011") || tempInfo.releation.equals("0013")){
				isSuccess = WebOperate.getConcernCancel(Constants.userInfo.sid, tempInfo.sid, Constants.userInfo.auth_token);
			}
		}
	}

	@Override
	public void obtainEnd(int obtainType) {
		// 加载数据完成，更新UI
		if(obtainType == -1){
			// 刷新用户信息和动态
			if("0000".equals(info.returncode)){
				initUser();
				// A page shorter than PAGE_ROWS counts as the last one and the footer is removed.
				// For example, 13 rows ends loading, while exactly 20 keeps the footer and costs
				// one more, possibly empty, fetch. Another tab keeps its own footer, and a full page
				// attaches the footer again in case the last page had removed it.
				if(dataType != TYPE_DYNAMIC){
				} else if(dynamicList == null || dynamicList.size() < PAGE_ROWS){
					setFooter(false);
				} else {
					pathHome.removeFooterView(viewFooter);
					pathHome.addFooterView(viewFooter);
					setFooter(true);
				}
				adapterUserDynamic.setInfoList(dynamicList);
				onMediaProgressChanged();
			} else {
				// On a failed profile load, the server message is shown and the hosting activity
				// is closed.
				Toast.makeText(getActivity(), info.msg, Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		} else if(obtainType == SUBMIT_TYPE_RESETDYNAMIC){
			// 刷新动态
			if(dynamicList == null || dynamicList.size() < PAGE_ROWS){
				setFooter(false);
			} else {
				setFooter(true);
			}
			adapterUserDynamic.setInfoList(dynamicList);
			onMediaProgressChanged();
		} else if(obtainType == SUBMIT_TYPE_RESETSCENE){
			// 刷新场景
			setFooter(false);
			adapterUserScene.setInfoList(sceneList);
		} else if(obtainType == SUBMIT_TYPE_RESETCONCERN){
			// 刷新关注
			if(userList == null || userList.size() < PAGE_ROWS){
				setFooter(false);
			} else {
				setFooter(true);
			}
			adapterUserConcern.setInfoList(userList);
		} else if(obtainType == SUBMIT_TYPE_RESETFANS){
			// 刷新粉丝
			if(userList == null || userList.size() < PAGE_ROWS){
				setFooter(false);
			} else {
				setFooter(true);
			}
			adapterUserFans.setInfoList(userList);
		} else if(obtainType == SUBMIT_TYPE_MOREDYNAMIC){
			// 加载更多动态
			if(dynamicTempList == null || dynamicTempList.size() < PAGE_ROWS){
				setFooter(false);
			} else {
				setFooter(true);
			}
			if(dynamicTempList != null){
				for(int i = 0; i < dynamicTempList.size(); i++){
					dynamicList.add(dynamicTempList.get(i));
				}
			}
			adapterUserDynamic.setInfoList(dynamicList);
			onMediaProgressChanged();
		} else if(obtainType == SUBMIT_TYPE_MORECONCERN){
			// 加载更多关注
			if(userTempList == null || userTempList.size() < PAGE_ROWS){
				setFooter(false);
			} else {
				setFooter(true);
			}
			if(userTempList != null){
				for(int i = 0; i < userTempList.size(); i++){
					userList.add(userTempList.get(i));
				}
			}
			adapterUserConcern.setInfoList(userList);
		} else if(obtainType == SUBMIT_TYPE_MOREFANS){
			// 加载更多粉丝
			if(userTempList == null || userTempList.size() < PAGE_ROWS){
				setFooter(false);
			} else {
				setFooter(true);
			}
			if(userTempList != null){
				for(int i = 0; i < userTempList.size(); i++){
					userList.add(userTempList.get(i));
				}
			}
			adapterUserFans.setInfoList(userList);
		} else if(obtainType == SUBMIT_TYPE_RELATION){
			// 关注、取消关注
			if(isSuccess){
				if(addPosition == -1){
					if(info.releation == null || info.releation.equals("0010")){
						info.releation = "0011";
					} else if(info.releation.equals("0011")){
						info.releation = "0010";
					} else if(info.releation.equals("0012")){
						info.releation = "0013";
					} else if(info.releation.equals("0013")){
						info.releation = "0012";
					}
					initUser();
				} else {
					UserInfo tempInfo = userList.get(addPosition);
					if(tempInfo.releation == null || tempInfo.releation.equals("0010")){
						userList.get(addPosition).releation = "0011";
					} else if(tempInfo.releation.equals("0011")){
						userList.get(addPosition).releation = "0010";
					} else if(tempInfo.releation.equals("0012")){
						userList.get(addPosition).releation = "0013";
					} else if(tempInfo.releation.equals("0013")){
						userList.get(addPosition).releation = "0012";
					}
					// Only the adapter of the current tab is redrawn; the row lists themselves are
					// shared.
					if(dataType == TYPE_CONCERN){
						adapterUserConcern.setInfoList(userList);
					} else if(dataType == TYPE_FANS){
						adapterUserFans.setInfoList(userList);
					}
				}
				// Other screens are told that a relation changed so they can refresh.
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_RELATIONCHANGE, null);
			} else {
				Toast.makeText(getActivity(), "操作失败!", Toast.LENGTH_SHORT).show();
			}
			// Cleared on success and failure alike, so the next header click targets the header
			// user again.
			addPosition = -1;
		}
	}
	
	/** 初始化用户信息 */
	private void initUser(){
		// Placeholder state: the cached avatar or the app default, the default cover, and no
		// relation buttons.
		if(info == null){
			textConcernnum.setText("(0)");
			textFansnum.setText("(0)");
			imageConcern.setVisibility(View.GONE);
			imageConcernmutual.setVisibility(View.GONE);
			imageMessage.setVisibility(View.GONE);
			imageGender.setVisibility(View.GONE);
			frameVip.setVisibility(View.GONE);
			
			textName.setText("");
			textIntroduce.setText("");
			imageIcon.setImageBitmap(iconBitmap == null ? Config.iconBitmap : iconBitmap);
			imageBackground.setImageResource(R.drawable.default_cover);
		} else {
			// The follow button is hidden when nobody is logged in, when viewing one's own
			// profile, and for "0013", which shows the mutual button instead. The message button
			// appears only for "0012" and "0013". A null relation shows as not followed.
			imageConcern.setVisibility((Constants.userInfo == null || 
					uid == Constants.userInfo.sid || "0013".equals(info.releation))?View.GONE:View.VISIBLE);
			imageConcernmutual.setVisibility("0013".equals(info.releation)?View.VISIBLE:View.GONE);
			imageMessage.setVisibility(("0012".equals(info.releation) || "0013".equals(info.releation))?View.VISIBLE:View.GONE);
			// "0011" shows the followed image; every other relation shows the add image.
			imageConcern.setImageResource("0011".equals(info.releation) ? 
					R.drawable.item_viewheader_added_btn : R.drawable.item_viewheader_add_btn);
			textConcernnum.setText("(" + info.attcount + ")");
			textFansnum.setText("(" + info.fanscount + ")");

			imageGender.setVisibility(View.VISIBLE);
			// Gender 0 shows the male icon, and any other value the female icon.
			imageGender.setImageResource(info.gender == 0 ? 
					R.drawable.user_sex_man : R.drawable.user_sex_woman);
			// Type 0 hides the badge, type 2 shows the red one, and any other type the blue one.
			imageVip.setImageResource(info.type == 2 ? 
					R.drawable.user_redv : R.drawable.user_bluev);
			frameVip.setVisibility(info.type == 0 ? View.GONE : View.VISIBLE);

			textName.setText(info.name);
			// A null profile text keeps whatever the view already showed.
			if(info.verified_prof != null){
				textIntroduce.setText(info.verified_prof);
			}
			// A failed download keeps the default icon and cover.
			ImageUtil.showIconAndCover(imageIcon, iconBitmap, imageBackground, coverBitmap);
		}
	}

	@Override
	public void onClick(View v) {
		//点击事件
		switch(v.getId()){
		case R.id.userheaderitem_image_concern:
			// 关注、取消关注
			submitData(SUBMIT_TYPE_RELATION, true, "正在操作");
			break;
		case R.id.userheaderitem_image_concernmutual:
			// 互相关注
			submitData(SUBMIT_TYPE_RELATION, true, "正在操作");
			break;
		case R.id.userheaderitem_image_message:
			// 私信
			FragmentLetter.jumpFragmentLetter(getActivity(), 0, info.name);
			break;
		case R.id.userheaderitem_relative_dynamic:
			// 动态
			resetData(TYPE_DYNAMIC);
			break;
		case R.id.userheaderitem_linear_scene:
			// 场景
			resetData(TYPE_SCENE);
			break;
		case R.id.userheaderitem_linear_concern:
			// 关注
			resetData(TYPE_CONCERN);
			break;
		case R.id.userheaderitem_linear_fans:
			// 粉丝
			resetData(TYPE_FANS);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击条目
		if(position != 0 && view != viewFooter){
			// Position 0 is the header view, so each list index is position - 1. The footer
			// after the last row opens nothing.
			switch(dataType){
			case TYPE_DYNAMIC:
				// Playback gets the whole loaded dynamics list and the tapped index within it.
				playMusic(dynamicList, dataType, position - 1);
				break;
			case TYPE_SCENE:
				FragmentScenePrivate.jumpFragmentScenePrivate(getActivity(), info, 
						sceneList.get(position - 1).stype, sceneList.get(position - 1).id, 
						sceneList.get(position - 1).name);
				break;
			case TYPE_CONCERN:
				jumpFragmentUser(getActivity(), userList.get(position - 1).sid, 
						userList.get(position - 1).name, userList.get(position - 1).avatar);
				break;
			case TYPE_FANS:
				jumpFragmentUser(getActivity(), userList.get(position - 1).sid, 
						userList.get(position - 1).name, userList.get(position - 1).avatar);
				break;
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Counts list positions, so the header is 0 and rows start at 1.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动监听
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (dataType == TYPE_DYNAMIC) {
				// With the header at 0, adapter count + 1 is the footer. For example, 20 rows sit
				// at positions 1 to 20, so seeing position 21 at rest loads the next page. The
				// scene tab is not checked because it never pages.
				if (lastVisibleIndex == adapterUserDynamic.getCount() + 1 && canLoading && !isLoading){
					isLoading = true;
					textMore.setText("加载中...");
					progressMore.setVisibility(View.VISIBLE);
					submitData(SUBMIT_TYPE_MOREDYNAMIC, false, null);
				}
			}  else if (dataType == TYPE_CONCERN) {
				if (lastVisibleIndex == adapterUserConcern.getCount() + 1 && canLoading && !isLoading){
					isLoading = true;
					textMore.setText("加载中...");
					progressMore.setVisibility(View.VISIBLE);
					submitData(SUBMIT_TYPE_MORECONCERN, false, null);
				}
			} else if (dataType == TYPE_FANS) {
				if (lastVisibleIndex == adapterUserFans.getCount() + 1 && canLoading && !isLoading){
					isLoading = true;
					textMore.setText("加载中...");
					progressMore.setVisibility(View.VISIBLE);
					submitData(SUBMIT_TYPE_MOREFANS, false, null);
				}
			}
		}
	}
	
	/** 获得动态List */
	private List<ActivityInfo> getDynamicList(){
		List<ActivityInfo> tempList = WebObtain.getUserDynamic(pageIndex, PAGE_ROWS, uid);
		// pageIndex advances whether or not the fetch returned rows.
		pageIndex++;
		return tempList;
	}
	
	/** 获得场景List */
	private List<SceneInfo> getSceneList(){
		List<SceneInfo> tempList = WebObtain.getUserScene(pageIndex, PAGE_ROWS, uid);
		// Orders the page through sortList using the name getDrawableIndex before pageIndex
		// advances.
		sortList.SortByInteger(tempList, "getDrawableIndex", null);
		pageIndex++;
		return tempList;
	}
	
	/** 获得关注List */
	private List<UserInfo> getConcernList(){
		// Passes the viewer's sid, or -1 when logged out, then the profile uid, so the relation on
		// each row is relative to the viewer.
		List<UserInfo> tempList = WebSlide.getUserConcern(pageIndex, PAGE_ROWS, 
				Constants.userInfo == null ? -1 : Constants.userInfo.sid, uid);
		pageIndex++;
		return tempList;
	}
	
	/** 获得粉丝List */
	private List<UserInfo> getFansList(){
		List<UserInfo> tempList = WebSlide.getUserFans(pageIndex, PAGE_ROWS, 
				Constants.userInfo == null ? -1 : Constants.userInfo.sid, uid);
		pageIndex++;
		return tempList;
	}
	
	/** 更多 */
	private void setFooter(boolean isShow){
		// Showing keeps the footer with the "more" text and reopens paging; hiding removes the
		// footer and stops paging. Both clear isLoading.
		if(isShow){
			canLoading = true;
			isLoading = false;
			textMore.setText("更多");
			progressMore.setVisibility(View.GONE);
		} else {
			canLoading = false;
			isLoading = false;
			pathHome.removeFooterView(viewFooter);
		}
	}
	
	/** 重置数据 */
	private void resetData(int type){
		// changeBackground runs first because it updates dataType, which obtainEnd and the scroll
		// check read for the new tab.
		if(dataType != type){
			changeBackground(type);
			pageIndex = 0;
			// The footer is removed before setAdapter and added back after it, and an empty list
			// is set, so rows from the old tab are not shown while the first page loads.
			pathHome.removeFooterView(viewFooter);
			textMore.setText("加载中...");
			progressMore.setVisibility(View.VISIBLE);
			if(type == TYPE_DYNAMIC){
				pathHome.setAdapter(adapterUserDynamic);
				dynamicList = new ArrayList<ActivityInfo>();
				adapterUserDynamic.setInfoList(dynamicList);
				pathHome.addFooterView(viewFooter);
				submitData(SUBMIT_TYPE_RESETDYNAMIC, false, null);
			} else if(type == TYPE_SCENE){
				pathHome.setAdapter(adapterUserScene);
				sceneList = new ArrayList<SceneInfo>();
				adapterUserScene.setInfoList(sceneList);
				pathHome.addFooterView(viewFooter);
				submitData(SUBMIT_TYPE_RESETSCENE, false, null);
			} else if(type == TYPE_CONCERN){
				pathHome.setAdapter(adapterUserConcern);
				userList = new ArrayList<UserInfo>();
				adapterUserConcern.setInfoList(userList);
				pathHome.addFooterView(viewFooter);
				submitData(SUBMIT_TYPE_RESETCONCERN, false, null);
			} else if(type == TYPE_FANS){
				pathHome.setAdapter(adapterUserFans);
				userList = new ArrayList<UserInfo>();
				adapterUserFans.setInfoList(userList);
				pathHome.addFooterView(viewFooter);
				submitData(SUBMIT_TYPE_RESETFANS, false, null);
			}
		}
	}
	
	/** 关注、取消关注 */
	public void changeRelation(int position){
		// Called from the user row adapters, which receive this fragment; position indexes
		// userList. Logged-out viewers are sent to login instead.
		if(Constants.userInfo == null){
			LoginDialogActivity.jumpLogin(LoginDialogActivity.TYPE_SINA_LOGIN);
		} else {
			addPosition = position;
			submitData(SUBMIT_TYPE_RELATION, true, "正在关注");
		}
	}
	
	/** 切换导航 */
	private void changeBackground(int type){
		switch(dataType){
		case TYPE_DYNAMIC:
			relativeDynamic.setBackgroundResource(R.drawable.home_btn_null_160x86);
			break;
		case TYPE_SCENE:
			linearScene.setBackgroundResource(R.drawable.home_btn_null_160x86);
			break;
		case TYPE_CONCERN:
			linearConcern.setBackgroundResource(R.drawable.home_btn_null_160x86);
			break;
		case TYPE_FANS:
			linearFans.setBackgroundResource(R.drawable.home_btn_null_160x86);
			break;
		}
		switch(type){
		case TYPE_DYNAMIC:
			relativeDynamic.setBackgroundResource(R.drawable.home_btn__null_on_160x86);
			break;
		case TYPE_SCENE:
			linearScene.setBackgroundResource(R.drawable.home_btn__null_on_160x86);
			break;
		case TYPE_CONCERN:
			linearConcern.setBackgroundResource(R.drawable.home_btn__null_on_160x86);
			break;
		case TYPE_FANS:
			linearFans.setBackgroundResource(R.drawable.home_btn__null_on_160x86);
			break;
		}
		dataType = type;
	}

	/** 跳转用户界面 */
	public static void jumpFragmentUser(Activity activity, int uid, String name, String avatar){
		// Every value travels as a string; resourcesInit parses uid back with parseInt.
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("uid", String.valueOf(uid));
		dataMap.put("name", name);
		dataMap.put("avatar", avatar);
		ActivityUtil.jumpDetail(activity, ActivityUtil.FRAGMENT_TYPE_USER, dataMap);
	}
	
	/** 播放音乐 */
	private void playMusic(List<ActivityInfo> infoList, int type, int position){
		// Starts playback of the list at the given index, then opens the player screen.
		MediaManage.play(Constants.PLAYER_TYPE_DYNAMIC, infoList, position);
		ActivityUtil.jumpDetail(getActivity(), ActivityUtil.FRAGMENT_TYPE_PLAYER, null);
	}

	@Override
	protected void onMediaProgressChanged() {
		// 播放变化响应事件
		boolean has = false;
		// A row is marked only when dynamics are playing, the playing item's subject is this
		// profile's sid, and its actid matches a loaded row; the first match wins.
		if(dynamicList != null && dynamicList.size() > 0 && 
				MediaManage.playItem != null && 
				MediaManage.PLAY_TYPE == Constants.PLAYER_TYPE_DYNAMIC &&
				info.sid == MediaManage.playItem.subject){
			String actid = MediaManage.playItem.actid;
			for(int i = 0; i < dynamicList.size(); i++){
				if(actid.equals(dynamicList.get(i).actid)){
					adapterUserDynamic.playing(true, i);
					has = true;
					break;
				}
			}
		}
		// With no match, any previous mark is cleared.
		if(!has){
			adapterUserDynamic.playing(false, -1);
		}
	}
	
}
