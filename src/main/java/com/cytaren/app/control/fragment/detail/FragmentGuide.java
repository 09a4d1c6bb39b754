/*
 * Displays a fixed beginner guide as a list of tip texts with matching images. viewInit attaches
 * an empty AdapterGuide, action -1 builds the two lists in obtainData, and obtainEnd hands both to
 * the adapter in one call; resourcesRecycle drops the lists again.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.cytaren.app.R;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.adapter.detail.AdapterGuide;

import java.util.ArrayList;
import java.util.List;

/**
 * FragmentGuide
 * <用户指引>
 */

public class FragmentGuide extends BaseFragment {
	private ListView listGuide;
	private AdapterGuide adapterGuide;
	private List<String> tipList;
	private List<Integer> drawableList;
	
	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_guide, null);
	}

	@Override
	public void viewBindId(View parent) {
		listGuide = (ListView)parent.findViewById(R.id.guide_list_guide);
	}

	@Override
	public void viewBindListener() {}

	@Override
	public void resourcesInit(Bundle extra) {}

	@Override
	public void viewInit(LayoutInflater inflater) {
		if(getActivity() instanceof DetailActivity){
			((DetailActivity)getActivity()).textTitle.setText("新手指引");
		}
		// The adapter is created before any data exists, so the list stays empty until obtainEnd
		// for action -1 fills it.
		adapterGuide = new AdapterGuide(inflater);
		listGuide.setAdapter(adapterGuide);
	}

	@Override
	public void resourcesRecycle() {
		tipList = null;
		drawableList = null;
	}

	@Override
	public void obtainRefresh(int state, Bundle extra) {}

	@Override
	public void obtainStart(int action) {}

	@Override
	public void obtainData(int action) throws Exception {
		if(action == -1){
			// Nothing is fetched here: the seven tips and the seven drawables are added in the
			// same order and count, keeping the two lists aligned by index, so an entry added to
			// only one list breaks that alignment.
			tipList = new ArrayList<String>();
			tipList.add("1.点击图标可直接播放该场景下歌曲");
			tipList.add("2.分享歌曲到该场景和查看该场景下歌曲");
			tipList.add("3.点击发布，即可将歌曲分享到该场景");
			tipList.add("4.点击专辑封面可以设置歌曲播放模式、分享至新浪微博和微信、查看歌词和删除你分享过的歌曲");
			tipList.add("5.查看你的关注、粉丝、使用你听的新浪微博好友和系统热门用户");
			tipList.add("6.点击喜欢同时会自动离线该歌曲");
			tipList.add("7.点击左侧音符可以试听该歌曲");
			drawableList = new ArrayList<Integer>();
			drawableList.add(R.drawable.guide_1);
			drawableList.add(R.drawable.guide_2);
			drawableList.add(R.drawable.guide_3);
			drawableList.add(R.drawable.guide_4);
			drawableList.add(R.drawable.guide_5);
			drawableList.add(R.drawable.guide_6);
			drawableList.add(R.drawable.guide_7);
		}
	}

	@Override
	public void obtainEnd(int action) {
		if(action == -1){
			// Both lists are passed together, reading the fields that obtainData just filled.
			adapterGuide.setInfoList(tipList, drawableList);
		}
	}
}
