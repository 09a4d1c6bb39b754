/*
 * Shows the seven-colour ringtone page inside DetailActivity with placeholder text, plus a preview
 * button and an order button for the item passed through the static jumpFragmentQicai. That method
 * stores the item in a shared static field before navigating, so it must run before a click.
 * resourcesInit copies MediaManage's queue, index and type, and playMusic toggles or replaces that
 * global queue. When the page is recycled, the copy is used to restore the earlier queue, or to
 * clear MediaManage when the saved index was -1.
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

/*** 界面：定制七彩铃音 */
public class FragmentQicai extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Static and shared: each jump overwrites it for every instance.
	 */
	private static ActivityInfo ringtoneInfo;
	private ImageView imageAlbum;
	private ImageView imagePreview;
	private ImageView imageBook;
	private TextView textMusic, textPrice, textValidity;
	
	/**
	 * Becomes true only in playMusic and decides whether resourcesRecycle touches MediaManage.
	 */
	private boolean isPlay;
	private int playIndex, playType;
	/**
	 * Its own list, filled by copying in resourcesInit, so replacing MediaManage's queue later
	 * does not change it.
	 */
	private List<ActivityInfo> playList;
	@SuppressWarnings("unused")
	private ListImageLoader listImageLoader;

	@SuppressWarnings("unused")
	private Hashtable<String, String> initTable;
	@SuppressWarnings("unused")
	private String initDesc, initCode;
	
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
	public void resourcesInit(Bundle savedInstanceState) {
		isPlay = false;
		playList = new ArrayList<ActivityInfo>();
		for (int i=0;i<MediaManage.playList.size();i++) {
			playList.add(MediaManage.playList.get(i));
		}
		playIndex = MediaManage.playIndex;
		playType = MediaManage.PLAY_TYPE;
		// Both copies are taken before any preview on this page, so they reflect the earlier
		// playback.
		listImageLoader = new ListImageLoader(getActivity());
	}
	@Override
	public void viewInit(LayoutInflater inflater) {
		// Unlike the single-colour variant, the price line stays visible and gets placeholder
		// text.
		if (getActivity() instanceof DetailActivity) {
			((DetailActivity)getActivity()).textTitle.setText("定制七彩铃音");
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
		if (isPlay) {
			// A saved index of -1 matches the cleared state this branch writes. It sets playstate
			// to 1, calls play(), and then empties type, queue, item and index.
			if (playIndex == -1) {
				MediaManage.playstate = 1;
				MediaManage.play();
				MediaManage.PLAY_TYPE = -1;
				MediaManage.playList = new ArrayList<ActivityInfo>();
				MediaManage.playItem = null;
				MediaManage.playIndex = -1;
			} else {
				// Restores the saved queue and position, then opens the player page.
				MediaManage.play(playType, playList, playIndex);
				ActivityUtil.jumpDetail(getActivity(), ActivityUtil.FRAGMENT_TYPE_PLAYER, null);
			}
		}
	}
	@Override
	public void obtainRefresh(int obtainCode, Bundle args) {}
	@Override
	public void obtainStart(int obtainCode_Start) {
		// Only code -1 opens the loading dialog; obtainEnd cancels it whatever the code.
		if (obtainCode_Start==-1) {
			DialogUtil.showLoadingDialog(getActivity(), "正在初始化", null);
		}
	}
	@Override
	public void obtainData(int obtainCode_Data) {}
	@Override
	public void obtainEnd(int obtainCode_End) {
		DialogUtil.cancelLoadingDialog();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ringtone_image_preview:
				// Needs ringtoneInfo already set; an empty or null cailingUrl gives a toast rather
				// than playback.
				if (ringtoneInfo.cailingUrl!=null && !ringtoneInfo.cailingUrl.equals("")) {
					playMusic();
				} else {
					Toast.makeText(getActivity(), "无法试听", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ringtone_image_book:
				DialogUtil.showChooseDialog(getActivity(), "是否确认订购?", null, new SubmitListener() {
					@Override
					public void onSubmitListener(int submitCode) {
					}
				});
				break;
		}
	}
	
	/**
	 * Records that this page started or toggled playback, which resourcesRecycle later checks.
	 */
	private void playMusic() {
		isPlay = true;
		// PLAYER_TYPE_CAILING is the queue type used below. A match on type, musiccode and item type means this
		// ringtone is already current, so the click toggles playback instead of restarting.
		// musiccode must be non-null.
		if (MediaManage.playItem!=null 
			&& MediaManage.PLAY_TYPE==Constants.PLAYER_TYPE_CAILING
			&& ringtoneInfo.musiccode.equals(MediaManage.playItem.musiccode) 
			&& ringtoneInfo.type == MediaManage.playItem.type) {
			// The drawable depends on playstate before play() is called: 1 picks the preview icon,
			// any other value the cancel icon.
			imagePreview.setImageResource(MediaManage.playstate==1?R.drawable.custom_cailing_preview:R.drawable.custom_ringtone_preview_cancel);
			// With playstate 2, it shows a toast and skips play().
			if (MediaManage.playstate==2) {
				Toast.makeText(getActivity(), "歌曲正在加载!", Toast.LENGTH_SHORT).show();
			} else {
				MediaManage.play();
			}
		} else {
			// A new ringtone is queued alone and started at index 0.
			ArrayList<ActivityInfo> playList = new ArrayList<ActivityInfo>();
			playList.add(ringtoneInfo);
			MediaManage.play(Constants.PLAYER_TYPE_CAILING, playList, 0);
			imagePreview.setImageResource(R.drawable.custom_ringtone_preview_cancel);
		}
	}

	/**
	 * It sets the shared ringtoneInfo before asking ActivityUtil to open the FRAGMENT_TYPE_QICAI
	 * page, so the page reads the new item.
	 */
	public static void jumpFragmentQicai(Activity activity, ActivityInfo info) {
		ringtoneInfo = info;
		ActivityUtil.jumpDetail(activity, ActivityUtil.FRAGMENT_TYPE_QICAI, null);
	}
	
}
