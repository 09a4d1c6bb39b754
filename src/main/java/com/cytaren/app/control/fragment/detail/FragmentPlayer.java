/*
 * Player screen: a vertical pager with one PlayerView per song, a lyric view, a progress bar and
 * popups for users who liked the song and for scenes. It reads and writes the static playback
 * state imported from MediaManage (playList, playIndex, playItem, playstate, playorder,
 * PLAY_TYPE), so every change of page moves playback as well. Setup runs in order: resourcesInit
 * reads the bundle and builds the receiver, viewInit builds the popups, obtainData(-1) creates the
 * pages, and obtainEnd(-1) sets the adapter, selects the current song and registers the receiver.
 * After that, progress broadcasts update the controls, and each page selection goes through
 * musicChange.
 */
package com.cytaren.app.control.fragment.detail;

import static com.cytaren.app.control.service.MediaManage.PLAY_TYPE;
import static com.cytaren.app.control.service.MediaManage.play;
import static com.cytaren.app.control.service.MediaManage.playIndex;
import static com.cytaren.app.control.service.MediaManage.playItem;
import static com.cytaren.app.control.service.MediaManage.playList;
import static com.cytaren.app.control.service.MediaManage.playorder;
import static com.cytaren.app.control.service.MediaManage.playstate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.ApplicationConfig;
import com.cytaren.app.CytarenApplication;
import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.MeizuDetailActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.control.activity.dialog.ShareDialogActivity;
import com.cytaren.app.control.fragment.custom.ringtone.FragmentCailing;
import com.cytaren.app.control.fragment.custom.ringtone.FragmentQicai;
import com.cytaren.app.control.fragment.custom.ringtone.FragmentXuanling;
import com.cytaren.app.control.service.MediaPlayerService;
import com.cytaren.app.model.adapter.detail.AdapterPagerMusic;
import com.cytaren.app.model.adapter.detail.AdapterPlayerCalling;
import com.cytaren.app.model.adapter.detail.AdapterPlayerLike;
import com.cytaren.app.model.adapter.detail.AdapterPlayerScene;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.WebUtil;
import com.cytaren.app.model.dialog.DialogUtil;
import com.cytaren.app.model.dialog.SubmitListener;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.app.model.util.GlobalReqUtil;
import com.cytaren.app.view.flow.ViewFlow;
import com.cytaren.app.view.flow.ViewFlowIndicatorCircle;
import com.cytaren.app.view.horizontal.HorizontalListView;
import com.cytaren.app.view.player.LrcView;
import com.cytaren.app.view.player.PlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**播放界面*/
public class FragmentPlayer extends BaseFragment implements View.OnClickListener,
															View.OnTouchListener,
															ViewPager.OnPageChangeListener,
															PopupWindow.OnDismissListener {
	/**
	 * Static, so it is shared by every instance and outlives this fragment. When it is not null,
	 * the title, play and search listeners are attached and the more icon is shown.
	 */
	private static String scenename;//场景名称(不为空则是由场景进入)
	/**
	 * Static scene id, set to -1 when playback did not start from a scene. It picks the ringtone
	 * screen in onClick and decides whether the search link shows.
	 */
	private static int sid;//场景ID
	/**
	 * Set in viewInit from the logged-in user, or -1 with no login, and passed to the scene
	 * screen.
	 */
	private int uid;//用户ID
	
	/**
	 * Size of each like-user request. A reply shorter than this ends the fetch loop in
	 * obtainData(0).
	 */
	private final int PAGE_ROWS = 20;//每页数据行数
	/**
	 * Next page to request. obtainStart(0) sets it to 0, and obtainData(0) adds one after each
	 * request.
	 */
	private int pageIndex;//页索引(初始值为0)
	
	/**
	 * Replaced by an empty list in obtainStart(0), filled in the background by obtainData(0) and
	 * handed to the adapter in obtainEnd(0). Item clicks in the like popup index into it by
	 * position.
	 */
	private List<ActivityInfo> likeUserList;//喜欢用户列表
	
	//标题栏
	private LinearLayout linearPlay;//播放布局
	private LinearLayout linearSearch;//搜索布局
	private RelativeLayout relativeTitle;//标题
	private ImageView imageMore;//更多图片
	//播放信息提示框
	private RelativeLayout relativeHowtoadd;//如何添加
	/**
	 * The hint overlays show while ShareProperty returns null for their key, one at a time. A
	 * click stores the key and reveals the next hint.
	 */
	private RelativeLayout relativeHowtonext;//如何切换
	private RelativeLayout relativeHowtouser;//如何查看朋友
	private RelativeLayout relativeHowtolike;//如何喜欢
	//控制界面
	private RelativeLayout relativeMusic;//音乐ViewPager布局
	/**
	 * A vertical pager whose scrolling is switched on and off with each progress update.
	 */
	private DirectionalViewPager pagerMusic;//ViewPager
	/**
	 * Shows "position/count", or a loading message while playstate is 2.
	 */
	private TextView textIndex;//当前索引
	private LrcView lrcLyrics;//歌词显示
	private RelativeLayout relativeLike;//喜欢布局
	private RelativeLayout relativeRingtone;//彩铃布局
	private ImageView imagePlay;//播放图片
	private ImageView imageIcon;//头像图片
	private ImageView imageLike;//喜欢图片
	private TextView textCurrent;//当前文本
	private TextView textTotal;//总数文本
	private TextView textUser;//用户
	private TextView textScene;//场景
	private SeekBar seekProgress;//进度条
	//弹出界面(选推)
	private AdapterPlayerScene adapterPlayerScene;//场景适配器
	/**
	 * Full-width popup anchored below the title bar. Closing it calls this class's onDismiss.
	 */
	private PopupWindow popPopScene;//选推弹出框
	private View viewPopScene;//选推弹出框视图
	private ViewFlow flowScene;//场景流
	private ViewFlowIndicatorCircle indicatorScene;//场景流索引
	//彩铃窗体
	private AdapterPlayerCalling adapterPlayerCalling;//彩铃场景适配器
	//喜欢弹出框
	private AdapterPlayerLike adapterPlayerLike;//喜欢适配器
	/**
	 * Popup of users who liked the song, placed above the like button by showLikePop.
	 */
	private PopupWindow popPoplike;//喜欢弹出框
	private View viewPoplike;//喜欢弹出框布局
	private RelativeLayout relativePopLike;//喜欢底层布局
	private ImageView imagePopLike;//喜欢底层图片
	private HorizontalListView listPopuser;//喜欢用户
	//播放下广播
	private BroadcastReceiver playReceiver;//播放广播
	private IntentFilter playFilter;//播放过滤器
	//数据
	private ListImageLoader listImageLoader;//图片加载器
	private AdapterPagerMusic adapterPagerMusic;//ViewPager适配器
	/**
	 * Indices match playList, so viewList.get(playIndex) is the current page. With no song it
	 * holds a single page.
	 */
	private List<PlayerView> viewList;//播放界面集合
	//控制参数
	private int likestate;//当前喜欢状态(1:不喜欢;2:喜欢)
	/**
	 * While true the pager cannot be scrolled, and setReset clears it on every song change.
	 */
	private boolean isLyrics;//当前是界面是否显示歌词
	/**
	 * Set after a removal so musicChange reloads even when the index is unchanged, because that
	 * slot now holds the next song. It also stops musicChange from resetting the deleted song's
	 * page.
	 */
	private boolean isDelete;//是否刚删除当前歌曲(删除后需强制切换)
	
	public FragmentPlayer() {}
	
	//绑定布局
	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_player, null);
	}

	//绑定资源
	@Override
	public void viewBindId(View view) {	
		//播放旁边的场景
		linearPlay=(LinearLayout) getActivity().findViewById(R.id.detail_linear_play);
		// These four views are looked up on the host activity, not on this fragment's view, so
		// they belong to the activity's title area.
		linearSearch=(LinearLayout) getActivity().findViewById(R.id.detail_linear_search);
		//标题栏
		relativeTitle=(RelativeLayout) getActivity().findViewById(R.id.detail_relative_background);//标题
		imageMore=(ImageView) getActivity().findViewById(R.id.detail_image_more);
		//提示框
		relativeHowtoadd=(RelativeLayout) view.findViewById(R.id.player_relative_howtoadd);
		relativeHowtonext=(RelativeLayout) view.findViewById(R.id.player_relative_howtonext);
		relativeHowtouser=(RelativeLayout) view.findViewById(R.id.player_relative_howtouser);
		relativeHowtolike=(RelativeLayout) view.findViewById(R.id.player_relative_howtolike);
		//音乐区域
		relativeMusic=(RelativeLayout)view.findViewById(R.id.player_relative_music);//音乐区域
		pagerMusic=(DirectionalViewPager) view.findViewById(R.id.player_pager_music);//音乐列表
		textIndex=(TextView) view.findViewById(R.id.player_text_index);//总数
		lrcLyrics=(LrcView) view.findViewById(R.id.player_lrc_lyrics);//歌词
		//喜欢区域
		relativeLike=(RelativeLayout) view.findViewById(R.id.player_relative_like);//喜欢区域(爆出喜欢列表弹窗)
		relativeRingtone=(RelativeLayout) view.findViewById(R.id.player_relative_ringtone);//彩铃区域(弹出彩铃窗口)
		//控制区域
		imagePlay=(ImageView) view.findViewById(R.id.player_image_play);//播放/暂停
		imageIcon=(ImageView) view.findViewById(R.id.player_image_icon);//图片
		imageLike=(ImageView) view.findViewById(R.id.player_image_like);//喜欢
		textCurrent=(TextView) view.findViewById(R.id.player_text_current);//当前
		textTotal=(TextView) view.findViewById(R.id.player_text_total);//总数
		textUser=(TextView) view.findViewById(R.id.player_text_user);//用户
		textScene=(TextView) view.findViewById(R.id.player_text_scene);//场景
		seekProgress=(SeekBar) view.findViewById(R.id.player_seek_progress);//进度条
	}

	//绑定监听
	@Override
	public void viewBindListener() {
		// Scene navigation and the scene popup are only wired up when the player was entered from
		// a scene.
		if(scenename!=null){
			linearPlay.setOnClickListener(this);
			linearSearch.setOnClickListener(this);
			relativeTitle.setOnClickListener(this);//更多
		}
		// Touches anywhere in the music area are forwarded to the pager, so the whole area can be
		// swiped.
		relativeMusic.setOnTouchListener(this);//ViewPager的拦截器
		pagerMusic.setOnPageChangeListener(this);//ViewPager的监听器
		lrcLyrics.setOnClickListener(this);//歌词
		relativeLike.setOnClickListener(this);//喜欢
		relativeRingtone.setOnClickListener(this);//彩铃窗口
		imageIcon.setOnClickListener(this);//点击朋友
		imagePlay.setOnClickListener(this);//播放/暂停
		relativeHowtoadd.setOnClickListener(this);//添加歌曲提示框
		relativeHowtonext.setOnClickListener(this);//下一首提示框
		relativeHowtouser.setOnClickListener(this);//用户提示框
		relativeHowtolike.setOnClickListener(this);//喜欢
	}

	//调用数据初始化
	@Override
	public void resourcesInit(Bundle bundle) {
		// The scene fields are read from the bundle only for scene playback. Any other play type
		// clears them, which keeps the scene controls hidden.
		if(PLAY_TYPE==Constants.PLAYER_TYPE_SCENEPUBLIC){//自己列表播放
			if(bundle.getString("scenename")!=null){//场景
				scenename=bundle.getString("scenename");
				if(scenename!=null){
					// sceneid arrives as a string, as written by jumpFragmentPlayer, and must
					// parse as an integer.
					sid=Integer.parseInt(bundle.getString("sceneid"));
				}
			}
		}else{
			scenename=null;
			sid=-1;
		}
		listImageLoader=new ListImageLoader(getActivity());
		likestate=1;
		isLyrics=false;
		isDelete=false;
		// Only MEDIA_PROGRESS is handled, and it is ignored while no song is current. Missing
		// extras default to 0, and the volume defaults to 50.
		playReceiver=new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(MediaPlayerService.MEDIA_PROGRESS)){
					if(playItem!=null){
						int pos=intent.getIntExtra("pos", 0);//当前播放时间
						int dur=intent.getIntExtra("dur", 0);//当前歌曲时间
						int down=intent.getIntExtra("down", 0);//当前下载进度
						int vol=intent.getIntExtra("vol", 50);//当前音量
						onMediaProgressChanged(pos, dur, down, vol);
					}
				}
			}
		};
		playFilter=new IntentFilter();
		playFilter.addAction(MediaPlayerService.MEDIA_PROGRESS);
	}

	//初始化视图
	@Override
	public void viewInit(LayoutInflater inflater) {
		// With ApplicationConfig.isMeizu set and a MeizuDetailActivity host, the play image is
		// hidden; setReset and setPlay put the play icon on that activity's itemPlay instead.
		if(ApplicationConfig.isMeizu&&getActivity() instanceof MeizuDetailActivity){
			imagePlay.setVisibility(View.GONE);
		}else{
			imagePlay.setVisibility(View.VISIBLE);
		}
		//是否需要手势动画
		relativeHowtoadd.setVisibility(View.GONE);
		relativeHowtonext.setVisibility(View.GONE);
		relativeHowtouser.setVisibility(View.GONE);
		relativeHowtolike.setVisibility(View.GONE);
		relativeLike.setVisibility(View.GONE);
		relativeRingtone.setVisibility(View.GONE);
		
		pagerMusic.setAutoChange(false);//滚屏不自动切换
		pagerMusic.setOrientation(DirectionalViewPager.VERTICAL);//设置切屏滚动
		// Both popups are built before any data loads. initScenePop looks at playItem at this
		// point to choose its adapter.
		initLikePop(inflater);//初始化喜欢界面(弹出框)
		initScenePop(inflater);//初始化场景弹出框
		//设置拉取参数
		uid=(Constants.userInfo==null?-1:Constants.userInfo.sid);
		
		//播放框
		linearPlay.setVisibility(scenename==null?View.GONE:View.VISIBLE);
		// The search link shows only for a scene whose id is not one of those listed.
		linearSearch.setVisibility(scenename==null||sid==34||sid==35||sid==36||sid==38||sid==39||sid==40?View.GONE:View.VISIBLE);
		//更多按钮
		imageMore.setImageResource(scenename==null?0:R.drawable.player_more);
	}
	
	//资源回收
	@Override
	public void resourcesRecycle() {
		// Undoes the registration made in obtainEnd(-1), then frees the bitmap held by each page.
		getActivity().unregisterReceiver(playReceiver);
		for(int i=0;i<viewList.size();i++){
			viewList.get(i).recycleBitmap();
		}
	}
	
	//当前页刷新接口
	@Override
	public void obtainRefresh(int type, Bundle bundle) {
		switch (type) {
		// The current song is removed from the shared list. An empty list ends playback through
		// musicChange(-1). If the removed song was last, the index steps back: with 3 songs and
		// playIndex 2, the size becomes 2 and musicChange(1) runs. Otherwise the next song has
		// moved into the same index: with playIndex 0 of 3, musicChange(0) runs and isDelete
		// forces the reload.
		case ActivityUtil.REFRESH_TYPE_MUSICDELETE://删除歌曲
		case ActivityUtil.REFRESH_TYPE_MUSICBLACK://删除合辑音乐
			playList.remove(playIndex);
			if(playList.size()==0){
				musicChange(-1);
			}else{
				isDelete=true;
				if(playIndex==playList.size()){
					musicChange(playIndex-1);
				}else{
					musicChange(playIndex);
				}
			}
			// Uses FRAGMENT_TYPE_PLAYER, the same code jumpFragmentPlayer uses, with no extras.
			ActivityUtil.jumpDetail(getActivity(),ActivityUtil.FRAGMENT_TYPE_PLAYER,null);
			break;
		// A change of play type closes the host activity.
		case ActivityUtil.REFRESH_TYPE_PLAYCHANGE:
			getActivity().finish();
			break;
		}
	}
	
	//开始拉取数据接口
	@Override
	public void obtainStart(int start){
		// Clears the old like list and hands it to the adapter at once, so users from the previous
		// song vanish before the fetch finishes.
		switch(start){
		case -1://初始加载
			break;
		case 0:
			likeUserList=new ArrayList<>();
			adapterPlayerLike.setInfoList(likeUserList);//设置列表适配器
			pageIndex=0;
			break;
		}
	}
	
	//拉取(不会停止)数据接口(不能操作UI)
	@Override
	public void obtainData(int start)throws Exception{
		List<ActivityInfo> list;
		boolean isContinue;
		switch(start){
		case -1://初始加载
			// Runs off the UI thread and only builds the pages. The single page made when
			// playIndex is negative is the one musicChange(-1) resets through viewList.get(0).
			viewList=new ArrayList<>();
			if(playIndex<0){
				PlayerView playerView=new PlayerView(getActivity(),this);
				playerView.setOrderInfo(playorder);//设置播放模式
				viewList.add(playerView);
			}else{
				for(int i=0;i<playList.size();i++){
					PlayerView playerView=new PlayerView(getActivity(),this);
					playerView.setOrderInfo(playorder);//设置播放模式
					viewList.add(playerView);
				}
			}
			break;
		case 0:
			//正在播放用户
			isContinue=true;
			// Requests pages until a reply is null or shorter than PAGE_ROWS. With 45 likers the
			// replies hold 20, 20 and 5, so there are three requests and pageIndex ends at 3. With
			// exactly 40, a third request returns 0 and stops the loop. It needs a valid
			// playIndex.
			while(isContinue){
				list=WebUtil.getLikeUser(pageIndex, PAGE_ROWS, playList.get(playIndex).musiccode);
				pageIndex=pageIndex+1;
				if(list == null || list.size() < PAGE_ROWS){
					isContinue=false;
				}
				if(list!=null&&list.size()>0){
					for(int i=0;i<list.size();i++){
						likeUserList.add(list.get(i));
					}
				}
			}
			break;
		}
	}
	
	//拉取数据结束接口(可以操作UI)
	@Override
	public void obtainEnd(int start){
		switch(start){
		case -1://初始加载
			// The offscreen limit equals the page count, so every page stays created and can be
			// updated by index.
			adapterPagerMusic=new AdapterPagerMusic(viewList);
			pagerMusic.setAdapter(adapterPagerMusic);
			pagerMusic.setOffscreenPageLimit(adapterPagerMusic.getCount());//设置缓存页
			// Page 0 is already current, so musicChange is called directly for index 0 and for -1.
			// A later index goes through setCurrentItem, and onPageSelected then calls
			// musicChange.
			if(playIndex>0){
				pagerMusic.setCurrentItem(playIndex);
			}else{
				musicChange(playIndex);
			}
			// Registering only after adapterPagerMusic exists matters, because the progress
			// handler reads its count.
			getActivity().registerReceiver(playReceiver,playFilter);
			//检查提示状态
			if(playItem!=null){
				// Shows the first hint whose key is still missing. Scene playback starts at the
				// add hint, while other play types start at the next hint.
				if(PLAY_TYPE==Constants.PLAYER_TYPE_SCENEPUBLIC){//默认播放
					if(ShareProperty.getInstance().getProperty("howtoadd")==null){//如何添加提示
						relativeHowtoadd.setVisibility(View.VISIBLE);
					}else if(ShareProperty.getInstance().getProperty("howtonext")==null){//如何切换提示
						relativeHowtonext.setVisibility(View.VISIBLE);
					}else if(ShareProperty.getInstance().getProperty("howtouser")==null){//如何查看朋友提示
						relativeHowtouser.setVisibility(View.VISIBLE);
					}
				}else{//他人播放
					if(ShareProperty.getInstance().getProperty("howtonext")==null){//如何切换提示
						relativeHowtonext.setVisibility(View.VISIBLE);
					}else if(ShareProperty.getInstance().getProperty("howtouser")==null){//如何查看朋友提示
						relativeHowtouser.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		case 0:
			adapterPlayerLike.setInfoList(likeUserList);//设置列表适配器
			break;
		}
	}

	//点击监听
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.detail_relative_background://更多信息
			showScenePop(relativeTitle);
			break;
		case R.id.detail_linear_play://播放旁边的场景
			FragmentScenePublic.jumpFragmentScenePublic(getActivity(), uid, sid, scenename);
			break;
		case R.id.detail_linear_search://播放旁边的搜索
			FragmentSearch.jumpFragmentSearch(getActivity(), sid, scenename);
			break;
		case R.id.player_image_icon://点击用户
			musicUser();
			break;
		case R.id.player_relative_like://弹出喜欢列表
			// The offset is the like area's height plus 1.5 times the like icon's height. For
			// example, 120 + 60 = 180 for a 40-pixel icon. showLikePop uses it to lift the popup
			// above the anchor.
			showLikePop(imageLike,relativeLike.getHeight()+(int)(imageLike.getHeight()*1.5));
			break;
		case R.id.player_relative_ringtone://彩铃窗口
			// The ringtone screen is chosen by scene id, and any other id does nothing.
			if(sid==38){
				FragmentCailing.jumpFragmentCailing(getActivity(),playItem);
			}else if(sid==39){
				FragmentXuanling.jumpFragmentXuanling(getActivity(),playItem);
			}else if(sid==40){
				FragmentQicai.jumpFragmentQicai(getActivity(),playItem);
			}
			break;
		case R.id.player_image_play://播放
			musicPlay();
			break;
		case R.id.player_lrc_lyrics://切换歌词界面
			musicLyrics(false);
			break;
		// This id belongs to relativePopLike inside the like popup, which initLikePop registers
		// with this listener.
		case R.id.like_relative_poplike://喜欢逻辑
			musicLike();
			break;
		// Each hint click stores its key, hides the hint, and reveals the next hint whose key is
		// missing, in the order add, next, user. The like hint stands alone.
		case R.id.player_relative_howtonext:
			ShareProperty.getInstance().setProperty("howtonext","");
			relativeHowtonext.setVisibility(View.GONE);
			if(ShareProperty.getInstance().getProperty("howtouser")==null){
				relativeHowtouser.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.player_relative_howtouser:
			ShareProperty.getInstance().setProperty("howtouser","");
			relativeHowtouser.setVisibility(View.GONE);
			break;
		case R.id.player_relative_howtolike:
			ShareProperty.getInstance().setProperty("howtolike","");
			relativeHowtolike.setVisibility(View.GONE);
			break;
		case R.id.player_relative_howtoadd:
			ShareProperty.getInstance().setProperty("howtoadd","");
			relativeHowtoadd.setVisibility(View.GONE);
			if(ShareProperty.getInstance().getProperty("howtonext")==null){
				relativeHowtonext.setVisibility(View.VISIBLE);
			}else if(ShareProperty.getInstance().getProperty("howtouser")==null){
				relativeHowtouser.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	//监听Action
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The event is passed on, and the pager's own result tells the system whether it was
		// consumed.
		return pagerMusic.dispatchTouchEvent(event);
	}
		
	/**视图切换监听*/
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Redraws the container during a scroll so the area outside the pager follows the moving
		// pages.
		if(relativeMusic!=null){
			relativeMusic.invalidate();
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {}
	@Override
	public void onPageSelected(int position) {
		musicChange(position);
	}
	
	/**弹出框关闭监听*/
	@Override
	public void onDismiss() {
		// Only the scene popup uses this listener, so this restores its arrow icon. The like popup
		// has its own listener.
		imageMore.setImageResource(R.drawable.player_more);//更多更换图片
	}
		
	/**----------------------------音乐操作---------------------------------*/
	/**
	 * 描述:音乐喜欢逻辑
	 */
	private void musicLike(){
		// Needs a login. The popup is closed first. Only types 0, 1, 2 and 4 toggle, and other
		// types leave likestate as it is. The icons flip right after the request call, without
		// waiting for its result.
		if(Constants.userInfo==null){//未登录
			LoginDialogActivity.jumpLogin(LoginDialogActivity.TYPE_SINA_LOGIN);
		}else{//已登录
			dismissLikePop();
			if(likestate==2){
				if(playItem.type==0
						||playItem.type==1
						||playItem.type==2
						||playItem.type==4){
					GlobalReqUtil.musicLike(playItem, false);//取消喜欢
					likestate=1;
					setLike(likestate);
				}
			}else{
				if(playItem.type==0
						||playItem.type==1
						||playItem.type==2
						||playItem.type==4){
					GlobalReqUtil.musicLike(playItem, true);//加入喜欢
					likestate=2;
					setLike(likestate);
				}
			}
		}
	}
	
	/**
	 * 描述:音乐删除逻辑
	 */
	public void musicDelete(){
		if(Constants.userInfo==null){//未登录
			LoginDialogActivity.jumpLogin(LoginDialogActivity.TYPE_SINA_LOGIN);
		}else{//已登录
			// After confirmation, types 0, 1 and 4 are deleted only by the user stored as subject,
			// and type 2 is deleted directly. Type 3 removes the database row and the file at the
			// musiccode path, then broadcasts the refresh that obtainRefresh turns into a song
			// change. Other types do nothing.
			DialogUtil.showChooseDialog(getActivity(),"是否确认删除?",null,new SubmitListener(){
				@Override
				public void onSubmitListener(int index) {
					if(playItem.type==0
							||playItem.type==1
							||playItem.type==4){//删除他人动态
						if(Constants.userInfo.sid==playItem.subject){
							GlobalReqUtil.musicDelete(playItem, Constants.userInfo.sid);//删除动态
						}else{
							Toast.makeText(getActivity(), "不能删除他人动态", Toast.LENGTH_SHORT).show();
						}
					}else if(playItem.type==2){//删除自己上传
						GlobalReqUtil.musicDelete(playItem, Constants.userInfo.sid);//删除自己上传
					}else if(playItem.type==3){
						String path=playItem.musiccode;//删除数据
						DatabaseUtil.deleteLocal(getActivity(), playItem.musiccode);
						File file=new File(path);//删除本地音乐文件
						if (file.isFile() && file.exists()) {
							file.delete();
						}
						// REFRESH_TYPE_MUSICDELETE is the code obtainRefresh handles as a song deletion.
						ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_MUSICDELETE,null);//发送刷新广播
					}
				}
			});
		}
	}
	
	/**
	 * 描述:音乐加入黑名单逻辑
	 */
	public void musicBlack(){
		if(Constants.userInfo==null){//未登录
			LoginDialogActivity.jumpLogin(LoginDialogActivity.TYPE_SINA_LOGIN);
		}else{//已登录
			// A liked song is refused before any dialog appears. Otherwise only types 0, 1, 2 and
			// 4 can be blacklisted.
			if(likestate==2){//喜欢歌曲不能加入黑名单
				Toast.makeText(getActivity(), "喜欢歌曲不可加入黑名单!", Toast.LENGTH_SHORT).show();
			}else{
				DialogUtil.showChooseDialog(getActivity(),"是否确认加入黑名单?",null,new SubmitListener(){
					@Override
					public void onSubmitListener(int index) {
						if(playItem.type==0
								||playItem.type==1
								||playItem.type==4
								||playItem.type==2){//拉黑
							GlobalReqUtil.musicBlack(playItem);//加入黑名单
						}else{
							Toast.makeText(getActivity(), "该歌曲不可加入黑名单!", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}
	
	/**
	 * 描述:音乐分享逻辑
	 */
	public void musicShare(){
		if(Constants.userInfo==null){//未登录
			LoginDialogActivity.jumpLogin(LoginDialogActivity.TYPE_SINA_LOGIN);
		}else{//已登录
			// Sharing needs a login, and it passes the user and the current song to the share
			// dialog.
			ShareDialogActivity.jumpShare(ShareDialogActivity.TYPE_OPERATE_SHARE, Constants.userInfo, playItem);
		}
	}
	
	/**
	 * 描述:音乐播放逻辑
	 */
	private void musicPlay(){
		if(playItem==null){//播放信息为空
			Toast.makeText(getActivity(), "暂无歌曲!", Toast.LENGTH_SHORT).show();
		}else{//播放正常
			// State 2 is refused with a loading message, so no play call is made while a song
			// loads.
			if(playstate==2){
				Toast.makeText(getActivity(), "歌曲正在加载!", Toast.LENGTH_SHORT).show();
			}else{
				play();
			}
		}
	}
	
	/**
	 * 描述:音乐播放模式
	 */
	public void musicOrder(){
		// Cycles the mode 0 to 1 to 2 and back to 0. Any other value is left as it is. The mode is
		// pushed to every page, so whichever page is visible shows it.
		if(playorder==2){//随机
			playorder=0;
		}else if(playorder==1){//列表
			playorder=2;
		}else if(playorder==0){//单曲
			playorder=1;
		}
		for(int i=0;i<viewList.size();i++){
			viewList.get(i).setOrderInfo(playorder);
		}
	}
	
	/**
	 * 描述:点击用户
	 */
	private void musicUser(){
		if(playItem==null){
			Toast.makeText(getActivity(), "暂无歌曲!", Toast.LENGTH_SHORT).show();
		}else{
			// A logged-in user on a type other than 0, 1 or 4 opens their own page, but only for
			// types 2 and 3; other types do nothing. With no login, or for types 0, 1 and 4, the
			// page of the song's whom user opens.
			if(Constants.userInfo!=null&&playItem.type!=0
					&&playItem.type!=1
					&&playItem.type!=4){
				if(playItem.type==2
						||playItem.type==3){//进入当前登录用户
					FragmentUser.jumpFragmentUser(getActivity(), Constants.userInfo.sid, Constants.userInfo.name, Constants.userInfo.avatar);
				}
			}else{//根据用户ID判断进入位置
				FragmentUser.jumpFragmentUser(getActivity(), playItem.whom, playItem.whomText, playItem.whomImg);
			}
		}
	}

	/**
	 * 描述:音乐切换歌词
	 * @param lyrics:true显示歌词界面；false显示专辑封面
	 */
	public void musicLyrics(boolean lyrics){
		// The current page shows its cover exactly when the lyrics are hidden. This needs
		// playIndex to be 0 or more.
		lrcLyrics.setVisibility(lyrics?View.VISIBLE:View.GONE);
		viewList.get(playIndex).setUiInfo(!lyrics);
		isLyrics=lyrics;//更新是否为歌词界面
	}
	
	//切换到指定索引的歌曲(小于0则清空播放)
	private void musicChange(int index){
		// Resets first, so nothing from the previous song stays on screen.
		setReset();//调用初始化
		// A negative index clears the shared playback state. If a song is playing (state 1),
		// play() is called. The single page is reset and the index reads 1/1.
		if(index<0){//播放管理初始为-1
			PLAY_TYPE=-1;
			playIndex=index;
			playItem=null;
			if(playstate==1){
				play();
			}
			viewList.get(0).resetData(true);//单个界面执行切换
			textIndex.setText("1/1");//索引
		}else{//多个ViewPager情况时执行切换
			// The song switches only when the index changes or right after a removal. The old page
			// is reset unless its song was just removed. playChange and the index text read
			// playIndex and playItem after the play call.
			if(isDelete||playIndex!=index){
				if(!isDelete){
					viewList.get(playIndex).resetData(false);//重置当前ViewPager
				}
				isDelete=false;//还原删除状态
				play(PLAY_TYPE, null, index);//切换界面(按index索引处理)
			}
			playChange();//加载布局
			textIndex.setText((playIndex+1)+"/"+adapterPagerMusic.getCount());//索引
			// Code 0 is the one obtainStart, obtainData and obtainEnd handle as the like-user
			// load.
			submitData(0, false, null);
		}
		// The title is the scene name when playing from a scene. Otherwise it is the song name, or
		// a default when no song is current.
		if(getActivity() instanceof DetailActivity){//设置场景
			if(scenename==null){
				((DetailActivity)getActivity()).textTitle.setText(playItem==null?"你听音乐":playItem.musicname);
			}else{
				((DetailActivity)getActivity()).textTitle.setText(scenename);
			}
		}
	}
	
	//根据播放参数改变界面布局
	private void playChange(){
		// Sets likestate from the local database, then sets the user line and the buttons for the
		// song type through setOperate(share, delete, like, black, ring). Type 6 shows the
		// ringtone button for scene 38 only with a non-empty cailingId, and always for scenes 39
		// and 40. Delete is enabled only for the song's subject. Type 3 leaves only delete on.
		if(playItem!=null){
			//喜欢状态
			if(Constants.userInfo!=null&&DatabaseUtil.isLikeMusic(CytarenApplication.getContext(), Constants.userInfo.sid, playItem.musiccode)){
				likestate=2;
			}else{
				likestate=1;
			}
			setLike(likestate);
			//加载对应界面所需的歌词信息和图片信息
			viewList.get(playIndex).setMusicInfo(playItem.musicname, playItem.singername);
			//根据类型设置按钮状态
			if(playItem.type==0
					||playItem.type==4
					||playItem.type==1
					||playItem.type==6){//公开/他人/关注/专辑
				setUser(listImageLoader, playItem.whomImg, playItem.whomText, playItem.scenename);//设置公用和用户信息
				boolean isRingtone=false;
				if(playItem.type==6){//合辑
					if((sid==38&&(playItem.cailingId!=null&&!playItem.cailingId.equals("")))||(sid==39||sid==40)){//场景38需有彩铃ID,场景39/40直接显示
						isRingtone=true;
					}
				}
				if(Constants.userInfo==null){//未登录
					setOperate(true,false,true,true,isRingtone);
				}else{//已登录
					if(Constants.userInfo.sid==playItem.subject){
						setOperate(true,true,true,true,isRingtone);
					}else{
						setOperate(true,false,true,true,isRingtone);
					}
				}
			}else if(playItem.type==2){//自己
				if(Constants.userInfo==null){//未登录
					setOperate(true,false,true,true,false);
				}else{//已登录
					setUser(listImageLoader, Constants.userInfo.avatar, Constants.userInfo.name, DatabaseUtil.getSceneName(getActivity(), playItem.sceneid, playItem.sceneid));//设置公用和用户信息
					setOperate(true,true,true,true,false);
				}
			}else if(playItem.type==3){//本地
				if(Constants.userInfo!=null){//已登录
					setUser(listImageLoader, Constants.userInfo.avatar, Constants.userInfo.name, "本地歌曲");//设置公用和用户信息
				}
				setOperate(false,true,false,false,false);
			}
			//加载对应界面所需的图片信息
			viewList.get(playIndex).setAlbumInfo(getActivity(), listImageLoader, playList.get(playIndex).image,playList.get(playIndex).type);
			//获取后一个界面的数据
			if(playList.size()>1){
				// Loads the next page ahead of time so a swipe shows data at once. With playIndex
				// 2 of 5, page 3 is filled; the last index fills nothing.
				if(playIndex>-1&&playIndex+1<playList.size()){
					viewList.get(playIndex+1).setMusicInfo(playList.get(playIndex+1).musicname, playList.get(playIndex+1).singername);
					viewList.get(playIndex+1).setAlbumInfo(getActivity(), listImageLoader, playList.get(playIndex+1).image,playList.get(playIndex+1).type);
				}
			}
		}
	}

	protected void onMediaProgressChanged(int position,int duration,int downtime,int volume){
		// Milliseconds become mm:ss, so 125000 gives "02:05". Minutes are not capped, so 3725000
		// gives "62:05".
		String current=String.format(Locale.CHINA, "%02d:%02d", position/1000/60,position/1000%60);
		String total=String.format(Locale.CHINA, "%02d:%02d", duration/1000/60,duration/1000%60);
		String pos=String.valueOf(position/1000);
		// Percentages for the bar: position 30000 of 120000 gives 25. A duration of 0 makes the
		// double division NaN (cast to 0) or infinite (cast to Integer.MAX_VALUE).
		int rate=(int) ((position*1.0)/(duration*1.0)*100);
		int download=(int) ((downtime*1.0)/(duration*1.0)*100);
		setPlay(playstate, current, total, pos, rate, download);
		if(playstate==2){//播放状态
			textIndex.setText("歌曲正在加载");
		}else{
			textIndex.setText((playIndex+1)+"/"+adapterPagerMusic.getCount());
		}
		// Swiping is allowed only while the cover shows and no song is loading.
		if(!isLyrics&&playstate!=2){//界面是否已切换/播放状态
			pagerMusic.setCanChange(true);//可以滚动
		}else{
			pagerMusic.setCanChange(false);//不允许滚动
		}
	}
	
	@Override
	protected void onMediaProgressChanged() {
		super.onMediaProgressChanged();
		if(adapterPagerMusic!=null&&adapterPagerMusic.getCount()>0){
			pagerMusic.setCurrentItem(playIndex);//切换到当前播放页
		}
	}
	
	/**
	 * 描述:初始化界面元素
	 */
	public void setReset(){
		// Puts every control back to placeholders. The index check skips the page update when no
		// song is set or the index is beyond the pages.
		isLyrics=false;//重置歌词界面标识
		lrcLyrics.setVisibility(View.GONE);//隐藏歌词界面
		if(playIndex!=-1&&playIndex<viewList.size()){
			viewList.get(playIndex).setUiInfo(true);//设置为专辑封面
		}
		imageIcon.setImageResource(R.drawable.default_avatar_240x240);
		textUser.setText("暂无数据");
		textScene.setText("暂无数据");
		imageLike.setImageResource(R.drawable.player_operate_like);
		textCurrent.setText("--:--");
		textTotal.setText("--:--");
		seekProgress.setProgress(0);
		seekProgress.setSecondaryProgress(0);
		if(ApplicationConfig.isMeizu&&getActivity() instanceof MeizuDetailActivity&&((MeizuDetailActivity)getActivity()).itemPlay!=null){
			((MeizuDetailActivity)getActivity()).itemPlay.setIcon(R.drawable.meizu_play);
		}else{
			imagePlay.setImageResource(R.drawable.player_play_play);
		}
	}
	
	/**
	 * 描述:音乐界面头像
	 */
	private void setUser(ListImageLoader downloader,String icon,String user,String scene){
		// Skipped while no song is selected (index -1).
		if(playIndex!=-1){
			downloader.downloadSquareIcon(icon, imageIcon);
			textUser.setText(user);
			textScene.setText(scene);
		}
	}
	
	/**
	 * 描述:播放参数设置
	 */
	private void setPlay(int play,String current,String total,String pos,int rate,int download){
		// The secondary bar is set to the download percentage first. State 0 clears the time and
		// the bar. State 1 shows the times, moves the lyrics to the position in seconds and sets
		// the bar to the rate. State 2 shows zeros and also clears the download bar.
		if(playIndex!=-1){
			if(ApplicationConfig.isMeizu&&getActivity() instanceof MeizuDetailActivity&&((MeizuDetailActivity)getActivity()).itemPlay!=null){
				((MeizuDetailActivity)getActivity()).itemPlay.setIcon(play==1?R.drawable.meizu_pause:R.drawable.meizu_play);
			}else{
				imagePlay.setImageResource(play==1?R.drawable.player_play_pause:R.drawable.player_play_play);
			}
			seekProgress.setSecondaryProgress(download);
			if(play==0){//暂停
				textCurrent.setText("--:--");
				lrcLyrics.refresh("0");//滚动歌词
				seekProgress.setProgress(0);
			}else if(play==1){//播放
				textCurrent.setText(current);
				textTotal.setText(total);
				lrcLyrics.refresh(pos);//滚动歌词
				seekProgress.setProgress(rate);
			}else if(play==2){//加载
				textCurrent.setText("00:00");
				textTotal.setText("00:00");
				lrcLyrics.refresh("0");//滚动歌词
				seekProgress.setProgress(0);
				seekProgress.setSecondaryProgress(0);
			}
		}
	}
	
	/**
	 * 描述:界面操作参数
	 */
	private void setOperate(boolean share,boolean delete,boolean like,boolean black,boolean ring){
		// Share and delete go to the current page. When the ringtone button shows, the like area
		// and the play link become INVISIBLE, keeping their space, instead of GONE.
		viewList.get(playIndex).setOperateInfo(share, delete);//设置分享和删除
		relativeLike.setVisibility(like?View.VISIBLE:View.GONE);//喜欢
		relativeRingtone.setVisibility(ring?View.VISIBLE:View.GONE);//彩铃
		//设置Play布局
		if(ring) relativeLike.setVisibility(View.INVISIBLE);
		linearPlay.setVisibility((ring?View.INVISIBLE:(scenename==null?View.GONE:View.VISIBLE)));
	}
	
	/**
	 * 描述:设置喜欢状态
	 */
	private void setLike(int type){
		// The like state is shown in two places: the control bar and the like popup.
		imageLike.setImageResource(type==2?R.drawable.player_operate_liked:R.drawable.player_operate_like);
		imagePopLike.setImageResource(type==2?R.drawable.player_likepop_like:R.drawable.player_likepop_unlike);
	}
	
	/**喜欢弹出框*/
	
	/**
	 * 描述:初始化喜欢栏弹出框
	 */
	private void initLikePop(LayoutInflater inflater){
		// Builds the like popup once, sized to its content. A background drawable together with
		// outside touch lets a tap outside close it. A list item opens that liker's user page,
		// looked up by position in likeUserList.
		viewPoplike=inflater.inflate(R.layout.detail_player_like, null);
		relativePopLike=(RelativeLayout) viewPoplike.findViewById(R.id.like_relative_poplike);
		imagePopLike=(ImageView) viewPoplike.findViewById(R.id.like_image_poplike);
		listPopuser=(HorizontalListView) viewPoplike.findViewById(R.id.like_list_popuser);
		adapterPlayerLike=new AdapterPlayerLike(inflater);
		listPopuser.setAdapter(adapterPlayerLike);
		relativePopLike.setOnClickListener(this);
		popPoplike=new PopupWindow(viewPoplike,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		popPoplike.setAnimationStyle(R.style.myPopBottomAnimation);
		popPoplike.setBackgroundDrawable(new BitmapDrawable());
		popPoplike.setOutsideTouchable(true);//点击外边可以退出
		listPopuser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FragmentUser.jumpFragmentUser(getActivity(),
											likeUserList.get(position).subject,
											likeUserList.get(position).subjectText,
											likeUserList.get(position).subjectImg);
			}
		});
		popPoplike.setOnDismissListener(new PopupWindow.OnDismissListener() {	
			@Override
			public void onDismiss() {
				// The first close of the like popup marks its hint as seen and hides it.
				if(ShareProperty.getInstance().getProperty("howtolike")==null){//如何点击
					ShareProperty.getInstance().setProperty("howtolike","");
					relativeHowtolike.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 描述:显示喜欢用户List
	 */
	private void showLikePop(View view,int height){
		if(playItem==null){//播放信息为空
			Toast.makeText(getActivity(), "暂无歌曲!", Toast.LENGTH_SHORT).show();
		}else{
			// Does nothing if the popup is already shown. The negative y offset places it above
			// the anchor instead of below it.
			if(!popPoplike.isShowing()){
				if(ShareProperty.getInstance().getProperty("howtolike")==null){//如何点击
					relativeHowtolike.setVisibility(View.VISIBLE);
				}
				popPoplike.setFocusable(true);
				popPoplike.showAsDropDown(view,0, -height-popPoplike.getHeight());
			}
		}
	}
	
	/**
	 * 描述:隐藏喜欢用户List
	 */
	private void dismissLikePop(){
		// Closes the popup only while it shows and the activity is not finishing.
		if (popPoplike.isShowing()&&!getActivity().isFinishing()) {
			popPoplike.setFocusable(false);
			popPoplike.dismiss();
		}
	}
	
	/**选推弹出框*/
	private void initScenePop(LayoutInflater inflater){
		viewPopScene=inflater.inflate(R.layout.detail_player_scene, null);
		//选推弹出框
		flowScene=(ViewFlow) viewPopScene.findViewById(R.id.scene_flow_scene);
		indicatorScene=(ViewFlowIndicatorCircle) viewPopScene.findViewById(R.id.scene_indicator_scene);
		//判断是否为彩铃
		if(playItem!=null&&playItem.type==6){
			viewPopScene.findViewById(R.id.scene_flow_title).setVisibility(View.VISIBLE);
			adapterPlayerCalling=new AdapterPlayerCalling(this,inflater);
			flowScene.setAdapter(adapterPlayerCalling);
			flowScene.setFlowIndicator(indicatorScene);
			flowScene.setmSideBuffer(adapterPlayerCalling.getCount());
		}else{
			adapterPlayerScene=new AdapterPlayerScene(this,inflater);
			flowScene.setAdapter(adapterPlayerScene);
			flowScene.setFlowIndicator(indicatorScene);
			flowScene.setmSideBuffer(adapterPlayerScene.getCount());
		}
		popPopScene=new PopupWindow(viewPopScene,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		popPopScene.setAnimationStyle(R.style.myPopTopAnimation);
		popPopScene.setBackgroundDrawable(new BitmapDrawable());
		popPopScene.setOutsideTouchable(true);//点击外边可以退出
		popPopScene.setOnDismissListener(this);//添加监听器
	}
	
	/**
	 * 描述:显示选推弹出框
	 */
	private void showScenePop(View view){
		// Opens the popup on its first item and switches the more icon to the up arrow, which
		// onDismiss changes back.
		if(!popPopScene.isShowing()){
			imageMore.setImageResource(R.drawable.player_more_up);//更多更换图片
			flowScene.setSelection(0);
			popPopScene.setFocusable(true);
			popPopScene.showAsDropDown(view);
		}
	}
	
	/**
	 * 描述:关闭选推弹出框
	 */
	public void dismissScenePop(){
		if (popPopScene.isShowing()&&!getActivity().isFinishing()) {
			popPopScene.setFocusable(false);
			popPopScene.dismiss();
		}
	}
	
	/**启动*/
	public static void jumpFragmentPlayer(Activity activity,int sceneid,String name){
		// Both values are sent as strings. resourcesInit reads them only for scene playback, and
		// it parses sceneid back into sid.
		HashMap<String, String> hashMap=new HashMap<String, String>();
		hashMap.put("sceneid",String.valueOf(sceneid));
		hashMap.put("scenename",name);
		ActivityUtil.jumpDetail(activity,ActivityUtil.FRAGMENT_TYPE_PLAYER, hashMap);
	}
}
