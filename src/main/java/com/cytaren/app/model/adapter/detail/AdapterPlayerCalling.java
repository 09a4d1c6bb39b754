/*
 * Shows five ringtone scene packages as a grid inside a single list row for FragmentPlayer.
 * initScene builds the scene entries and their icons once, at construction. getView inflates or
 * reuses the one row, and getContent fills five image and text slots from those lists by fixed
 * index. Tapping a slot closes the fragment's scene popup and opens FragmentRing with the chosen
 * SceneInfo under the "sceneinfo" key.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.control.fragment.custom.ringtone.FragmentRing;
import com.cytaren.app.control.fragment.detail.FragmentPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterPlayerCalling extends BaseAdapter {
	
	private FragmentPlayer fragmentPlayer;
	private LayoutInflater inflater;
	private SceneInfo sceneInfo;
	/**
	 * Holds the five entries built in initScene. getContent reads indexes 0 to 4, so this list
	 * must keep at least five entries.
	 */
	private List<SceneInfo> sceneList;
	/**
	 * Holds one drawable per scene, matched to sceneList by index.
	 */
	private List<Integer> sceneDrawableList;

	public AdapterPlayerCalling(FragmentPlayer fragmentPlayer, LayoutInflater inflater) {
		this.fragmentPlayer = fragmentPlayer;
		this.inflater = inflater;
		initScene();
	}

	@Override
	public int getCount() {
		// The whole grid lives in one row, so the list always has exactly one item.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * The findViewById lookups run only when a row is first inflated. A reused row reads its
	 * holder back from its tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.detail_player_calling_item, null);
			holder = new ViewHolder();
			holder.imageTopone = (ImageView) convertView.findViewById(R.id.callingitem_image_topone);
			holder.imageToptwo = (ImageView) convertView.findViewById(R.id.callingitem_image_toptwo);
			holder.imageTopthree = (ImageView) convertView.findViewById(R.id.callingitem_image_topthree);
			holder.imageBottomone = (ImageView) convertView.findViewById(R.id.callingitem_image_bottomone);
			holder.imageBottomtwo = (ImageView) convertView.findViewById(R.id.callingitem_image_bottomtwo);
			holder.imageBottomthree = (ImageView) convertView.findViewById(R.id.callingitem_image_bottomthree);
			holder.textTopone = (TextView) convertView.findViewById(R.id.callingitem_text_topone);
			holder.textToptwo = (TextView) convertView.findViewById(R.id.callingitem_text_toptwo);
			holder.textTopthree = (TextView) convertView.findViewById(R.id.callingitem_text_topthree);
			holder.textBottomone = (TextView) convertView.findViewById(R.id.callingitem_text_bottomone);
			holder.textBottomtwo = (TextView) convertView.findViewById(R.id.callingitem_text_bottomtwo);
			holder.textBottomthree = (TextView) convertView.findViewById(R.id.callingitem_text_bottomthree);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		getContent(holder, position);
		return convertView;
	}

	private void getContent(ViewHolder viewHolder, int position) {
		// Given getCount, position 0 is the only one requested, and any other position leaves the
		// row untouched.
		if (position == 0) {
			viewHolder.imageTopone.setBackgroundResource(sceneDrawableList.get(0));
			viewHolder.textTopone.setText(sceneList.get(0).name);
			// Each slot's listener captures a fixed index, so the on-screen order follows the
			// order of initScene. Top one to three take indexes 0 to 2, and bottom one and two
			// take 3 and 4.
			viewHolder.imageTopone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is closed first, then a new map carries the tapped scene to
					// FragmentRing. Each tap builds its own map.
					fragmentPlayer.dismissScenePop();
					HashMap<String, Serializable> hashMap = new HashMap<String, Serializable>();
					// All five slots pass their scene under this same "sceneinfo" key.
					hashMap.put("sceneinfo", sceneList.get(0));
					FragmentRing.jumpFragmentRing(fragmentPlayer.getActivity(), hashMap);
				}
			});

			viewHolder.imageToptwo.setBackgroundResource(sceneDrawableList.get(1));
			viewHolder.textToptwo.setText(sceneList.get(1).name);
			viewHolder.imageToptwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentPlayer.dismissScenePop();
					HashMap<String, Serializable> hashMap = new HashMap<String, Serializable>();
					hashMap.put("sceneinfo", sceneList.get(1));
					FragmentRing.jumpFragmentRing(fragmentPlayer.getActivity(), hashMap);
				}
			});

			viewHolder.imageTopthree.setBackgroundResource(sceneDrawableList.get(2));
			viewHolder.textTopthree.setText(sceneList.get(2).name);
			viewHolder.imageTopthree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentPlayer.dismissScenePop();
					HashMap<String, Serializable> hashMap = new HashMap<String, Serializable>();
					hashMap.put("sceneinfo", sceneList.get(2));
					FragmentRing.jumpFragmentRing(fragmentPlayer.getActivity(), hashMap);
				}
			});

			// The bottom slots continue the index sequence at 3, after the three top slots.
			viewHolder.imageBottomone.setBackgroundResource(sceneDrawableList.get(3));
			viewHolder.textBottomone.setText(sceneList.get(3).name);
			viewHolder.imageBottomone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentPlayer.dismissScenePop();
					HashMap<String, Serializable> hashMap = new HashMap<String, Serializable>();
					hashMap.put("sceneinfo", sceneList.get(3));
					FragmentRing.jumpFragmentRing(fragmentPlayer.getActivity(), hashMap);
				}
			});

			// This slot uses index 4, the last entry in both sceneList and sceneDrawableList.
			viewHolder.imageBottomtwo.setBackgroundResource(sceneDrawableList.get(4));
			viewHolder.textBottomtwo.setText(sceneList.get(4).name);
			viewHolder.imageBottomtwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentPlayer.dismissScenePop();
					HashMap<String, Serializable> hashMap = new HashMap<String, Serializable>();
					hashMap.put("sceneinfo", sceneList.get(4));
					FragmentRing.jumpFragmentRing(fragmentPlayer.getActivity(), hashMap);
				}
			});
		}
	}
	
	/**
	 * Builds five SceneInfo entries with ids 100 to 104, each with a name, desc, ps and icon. The
	 * sceneInfo field is reused to hold the entry being filled.
	 */
	private void initScene() {
		sceneList = new ArrayList<SceneInfo>();
		// A fresh SceneInfo is created for each entry so the five list elements are distinct
		// objects. Reusing one instance would leave every element holding the last values.
		sceneInfo = new SceneInfo();
		sceneInfo.id = 100;
		sceneInfo.name = "流行经典2元包";
		sceneInfo.desc = "最近网络流行什么歌曲？最新神曲你听了吗？流行经典2元包，为你搜罗网络经典之作。2元/月，订购后可免费下载包内任意歌曲。";
		sceneInfo.ps = "【资费介绍】业务资费优惠：\n1、普通会员订购专属包月包享受9折优惠\n2、高级会员订购专属包月包享受7折优惠\n3、包月用户免费下载包月所有歌曲";
		sceneInfo.icon = "600906020000005023";
		// The order in which entries are added fixes the index each slot in getContent reads.
		sceneList.add(sceneInfo);

		sceneInfo = new SceneInfo();
		sceneInfo.id = 101;
		sceneInfo.name = "唱响主旋律3元包";
		sceneInfo.desc = "美妙音乐，不亦乐乎。唱响主旋律3元包，为了打造做美妙的音乐主旋律，搜罗最动心的歌词。成功订购后可免费下载包内任意歌曲。";
		sceneInfo.ps = "【资费介绍】业务资费优惠：\n1、普通会员订购专属包月包享受9折优惠\n2、高级会员订购专属包月包享受7折优惠\n3、包月用户免费下载包月所有歌曲";
		sceneInfo.icon = "600906020000005087";
		sceneList.add(sceneInfo);

		sceneInfo = new SceneInfo();
		sceneInfo.id = 102;
		sceneInfo.name = "国粹戏曲8元包";
		sceneInfo.desc = "玩转华语潮流，共享音乐盛宴。或经典或潮流，或抒情或雷人，音乐总会给你惊喜。国粹8元包，不定期更新好玩的华语歌曲，让你的音乐与众不同。专属包8元/月，订购后可免费下载包内任意歌曲。";
		sceneInfo.ps = "【资费介绍】业务资费优惠：\n1、普通会员订购专属包月包享受9折优惠\n2、高级会员订购专属包月包享受7折优惠\n3、包月用户免费下载包月所有歌曲";
		sceneInfo.icon = "600906020000005050";
		sceneList.add(sceneInfo);

		sceneInfo = new SceneInfo();
		sceneInfo.id = 103;
		sceneInfo.name = "国粹戏曲10元包";
		sceneInfo.desc = "我的音乐，我的故事。每一首歌，都代表一段故事，一段感情，歌中记录着过去的时光，珍藏着逝去的旋律。聆听别人的声音，想自己的故事。国粹戏曲10元包，不定期华语歌曲，让你在歌声中感悟。专属包10元/月，订购后可免费下载包内任意歌曲。";
		sceneInfo.ps = "【资费介绍】业务资费优惠：\n1、普通会员订购专属包月包享受9折优惠\n2、高级会员订购专属包月包享受7折优惠\n3、包月用户免费下载包月所有歌曲";
		sceneInfo.icon = "600906020000005052";
		sceneList.add(sceneInfo);

		sceneInfo = new SceneInfo();
		sceneInfo.id = 104;
		sceneInfo.name = "新歌首发16元包";
		sceneInfo.desc = "新鲜的歌曲，新鲜的情感。新歌首发16元包，每月为你搜罗最新的华语新声，给你不一样的新感觉。订购包月后，可免费下载包内歌曲。";
		sceneInfo.ps = "【资费介绍】业务资费优惠：\n1、普通会员订购专属包月包享受9折优惠\n2、高级会员订购专属包月包享受7折优惠\n3、包月用户免费下载包月所有歌曲";
		sceneInfo.icon = "600906020000005079";
		sceneList.add(sceneInfo);
		
		// All five slots use the same scene_ringtone drawable. The list still needs an entry for
		// each index from 0 to 4.
		sceneDrawableList = new ArrayList<Integer>();
		sceneDrawableList.add(R.drawable.scene_ringtone);
		sceneDrawableList.add(R.drawable.scene_ringtone);
		sceneDrawableList.add(R.drawable.scene_ringtone);
		sceneDrawableList.add(R.drawable.scene_ringtone);
		sceneDrawableList.add(R.drawable.scene_ringtone);
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	private class ViewHolder {
		private ImageView imageTopone, imageToptwo, imageTopthree,
				imageTopfour, imageBottomone, imageBottomtwo,
				imageBottomthree, imageBottomfour;
		private TextView textTopone, textToptwo, textTopthree, textTopfour,
				textBottomone, textBottomtwo, textBottomthree, textBottomfour;
	}
}
