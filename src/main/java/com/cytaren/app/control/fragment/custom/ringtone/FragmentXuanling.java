/*
 * Shows one ringtone and lets the user preview or order it. jumpFragmentXuanling stores the
 * ringtone in a static field before the detail page opens. resourcesInit saves a copy of
 * MediaManage's queue, index and type. A preview replaces the player's queue with this ringtone or
 * toggles it. After a preview, resourcesRecycle restores the saved queue or clears it.
 */
package com.cytaren.app.control.fragment.custom.ringtone;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.dialog.DialogUtil;
import com.cytaren.app.model.dialog.SubmitListener;
import com.cytaren.app.model.load.image.ListImageLoader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 定制炫铃
 */
public class FragmentXuanling extends BaseFragment implements View.OnClickListener{

	private ImageView imagePreview;	/*试听*/
	private ImageView imageBook;	/*订购*/
	private TextView textMusic;		/*音乐名*/
	private TextView textPrice;		/*价格*/
	private TextView textValidity;	/*有效期*/
	private ListImageLoader listImageLoader;
	private ImageView imageAlbum;	/*专辑*/
	/**
	 * Becomes true only once playMusic runs. After that, resourcesRecycle restores the player
	 * state saved at open.
	 */
	private boolean isPlay;			/*是否试听*/
	/**
	 * These three fields hold a copy of MediaManage's queue, index and type, taken in
	 * resourcesInit before any preview can change them.
	 */
	private List<ActivityInfo> playList;
	private int playIndex;
	private int playType;
	/**
	 * A static field, so every instance shares it, and the latest jumpFragmentXuanling call wins.
	 * If it was never set, a preview tap throws NullPointerException.
	 */
	private static ActivityInfo ringtoneInfo;
	private Hashtable<String,String> initTable;
	private String initCode;
	private String initDesc;
	
	
	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.custom_ringtone, null);
	}

	@Override
	public void viewBindId(View view) {
		imageAlbum = (ImageView) view.findViewById(R.id.ringtone_image_album);
		imagePreview = (ImageView) view.findViewById(R.id.ringtone_image_preview);
		imageBook = (ImageView) view.findViewById(R.id.ringtone_image_book);
		textMusic = (TextView) view.findViewById(R.id.ringtone_text_music);
		textPrice = (TextView) view.findViewById(R.id.ringtone_text_price);
		textValidity = (TextView) view.findViewById(R.id.ringtone_text_validity);
	}

	@Override
	public void viewBindListener() {
		imagePreview.setOnClickListener(this);
		imageBook.setOnClickListener(this);
	}
	
	@Override
	public void resourcesInit(Bundle data) {
		isPlay = false;
		playList = new ArrayList<ActivityInfo>();
		// The list is copied item by item, so later changes to the list object held by MediaManage
		// do not alter this copy.
		for(int i=0;i<MediaManage.playList.size();i++){
			playList.add(MediaManage.playList.get(i));
		}
		playIndex = MediaManage.playIndex;
		playType = MediaManage.PLAY_TYPE;
		listImageLoader = new ListImageLoader(getActivity());
		
	}
	
	@Override
	public void viewInit(LayoutInflater inflater) {
		// Fills in placeholders only when hosted by DetailActivity. Under any other activity the
		// views keep their layout defaults.
		if(getActivity() instanceof DetailActivity){
			((DetailActivity)getActivity()).textTitle.setText("定制炫铃");
			textMusic.setText("暂无数据");
			textPrice.setText("暂无数据");
			textValidity.setText("暂无数据");
			imageAlbum.setImageResource(R.drawable.custom_ringtone_album);
			imagePreview.setImageResource(R.drawable.custom_cailing_preview);
			imageBook.setImageResource(R.drawable.custom_cailing_book);
		}
	}

	@Override
	public void resourcesRecycle() {
		// Restore only if a preview was started. A saved index of -1 clears the player state;
		// otherwise the saved queue resumes at the saved index and the player page opens.
		if(isPlay){
			if(playIndex == -1){
				// With nothing to resume, play() runs with playstate 1. The queue fields are then
				// reset to an empty list, a null item, type -1 and index -1.
				MediaManage.playstate = 1;
				MediaManage.play();
				MediaManage.PLAY_TYPE = -1;
				MediaManage.playList = new ArrayList<ActivityInfo>();
				MediaManage.playItem = null;
				MediaManage.playIndex = -1;
			}else{
				MediaManage.play(playType, playList, playIndex);
				ActivityUtil.jumpDetail(getActivity(), ActivityUtil.FRAGMENT_TYPE_PLAYER, null);
			}
		
		}
	}

	@Override
	public void obtainRefresh(int refreshType, Bundle data) {
		
	}

	@Override
	public void obtainStart(int obtainType) {
		// Only obtainType -1 shows the initializing dialog. obtainEnd cancels the dialog for every
		// type.
		if(obtainType == -1){
			DialogUtil.showLoadingDialog(getActivity(), "正在初始化", null);
		}
	}

	@Override
	public void obtainData(int obtainType) {
		
	}

	@Override
	public void obtainEnd(int obtainType) {
		DialogUtil.cancelLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ringtone_image_preview:
			// The null check comes first so that equals("") is never called on null. An empty URL
			// also blocks the preview and shows a "cannot preview" toast.
			if(ringtoneInfo.cailingUrl == null || ringtoneInfo.cailingUrl.equals("")){
				Toast.makeText(getActivity(), "无法试听", Toast.LENGTH_SHORT).show();
				
			}else{
				playMusic();
			}
			break;
			
		case R.id.ringtone_image_book:
			DialogUtil.showChooseDialog(getActivity(), "是否确认订购?", null, new SubmitListener() {
				@Override
				public void onSubmitListener(int type) {
					
				}
			});
			break;
		}
		
	}

	/*************************** 业务方法*************************************/
	
	/**
	 * 播放音乐
	 */
	private void playMusic(){
		// Set even when playMusic only toggles the current item, so closing the fragment still
		// restores the saved queue.
		isPlay = true;
		// A new one-item PLAYER_TYPE_CAILING queue starts unless the player already holds this same
		// ringtone, meaning the same musiccode and type under PLAYER_TYPE_CAILING. In that case play()
		// toggles the current item.
		if(MediaManage.playItem == null || MediaManage.PLAY_TYPE != Constants.PLAYER_TYPE_CAILING 
				|| !ringtoneInfo.musiccode.equals(MediaManage.playItem.musiccode)
				|| ringtoneInfo.type != MediaManage.playItem.type){
			ArrayList<ActivityInfo> list = new ArrayList<ActivityInfo>();
			list.add(ringtoneInfo);
			MediaManage.play(Constants.PLAYER_TYPE_CAILING, list, 0);
			imagePreview.setImageResource(R.drawable.custom_ringtone_preview_cancel);
			
		}else{
			// When the same ringtone is already loaded, playstate 1 shows the preview icon and any
			// other state shows the cancel icon. For example, a second tap while playstate is 2
			// only shows a "song is loading" toast, while other states call play() to toggle.
			imagePreview.setImageResource(MediaManage.playstate == 1 ? R.drawable.custom_cailing_preview : R.drawable.custom_ringtone_preview_cancel);
			if(MediaManage.playstate == 2){
				Toast.makeText(getActivity(),"歌曲正在加载!",Toast.LENGTH_SHORT).show();
				
			}else{
				MediaManage.play();
				
			}
		
		}

	}
	
	
	/*************************** 业务 ***********************************/
	public static void jumpFragmentXuanling(Activity activity, ActivityInfo info){
		// Must be assigned before the jump, because the fragment that opens reads this static
		// field when preview is tapped.
		ringtoneInfo = info;
		ActivityUtil.jumpDetail(activity, ActivityUtil.FRAGMENT_TYPE_XUANLING, null);
	}
}
