/*
 * Renders a user's activity timeline of ActivityInfo entries as rows with a scene icon, the song
 * and singer names, and line segments above and below the icon. While isPlaying is set, rows up to
 * playIndex use the "on" line and scene images and the row at playIndex shows a playing marker, so
 * the timeline looks filled down to the current entry. Scene images come from two parallel lists
 * indexed by Utils.getSceneDrawableIndex applied to the entry's object field. setInfoList and
 * playing each rebind the whole list.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.model.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户动态适配器
 */
public class AdapterUserDynamic extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ActivityInfo> infoList;
	/**
	 * Entry of the row being bound, overwritten on every getContent call.
	 */
	private ActivityInfo info;
	/**
	 * Eleven images in a fixed order; the index from Utils.getSceneDrawableIndex picks one, so
	 * that index must lie between 0 and 10.
	 */
	private List<Integer> sceneDrawableList;
	/**
	 * Must keep the same length and order as sceneDrawableList, because the same index picks the
	 * highlighted version of that scene.
	 */
	private List<Integer> sceneDrawableOnList;
	private boolean isPlaying;
	private int playIndex;
	
	private ViewHolder holder;
	
	public AdapterUserDynamic(LayoutInflater inflater) {
		this.inflater = inflater;
		
		sceneDrawableList = new ArrayList<Integer>();
		sceneDrawableList.add(R.drawable.dynamic_icon_wakeup_68x68);
		sceneDrawableList.add(R.drawable.dynamic_icon_onroad_68x68);
		sceneDrawableList.add(R.drawable.dynamic_icon_work_68x68);
		sceneDrawableList.add(R.drawable.dynamic_icon_tea_68x68);
		sceneDrawableList.add(R.drawable.dynamic_icon_read_68x68);
		sceneDrawableList.add(R.drawable.dynamic_icon_sport_68x68);
		sceneDrawableList.add(R.drawable.dynamic_icon_party_68x68);
		sceneDrawableList.add(R.drawable.dynamic_icon_ooxx_68x68);
		sceneDrawableList.add(R.drawable.dynamic_icon_sleep_68x68);
		sceneDrawableList.add(R.drawable.dynamic_icon_custom_68x68);
		sceneDrawableList.add(R.drawable.dynamic_icon_none_68x68);
		
		sceneDrawableOnList = new ArrayList<Integer>();
		sceneDrawableOnList.add(R.drawable.dynamic_icon_wakeup_on_68x68);
		sceneDrawableOnList.add(R.drawable.dynamic_icon_onroad_on_68x68);
		sceneDrawableOnList.add(R.drawable.dynamic_icon_work_on_68x68);
		sceneDrawableOnList.add(R.drawable.dynamic_icon_tea_on_68x68);
		sceneDrawableOnList.add(R.drawable.dynamic_icon_read_on_68x68);
		sceneDrawableOnList.add(R.drawable.dynamic_icon_sport_on_68x68);
		sceneDrawableOnList.add(R.drawable.dynamic_icon_party_on_68x68);
		sceneDrawableOnList.add(R.drawable.dynamic_icon_ooxx_on_68x68);
		sceneDrawableOnList.add(R.drawable.dynamic_icon_sleep_on_68x68);
		sceneDrawableOnList.add(R.drawable.dynamic_icon_custom_on_68x68);
		sceneDrawableOnList.add(R.drawable.dynamic_icon_none_on_68x68);
		
		isPlaying = false;
		// isPlaying false with playIndex -1 means no row is highlighted and no playing marker is
		// shown.
		playIndex = -1;
	}

	/**
	 * 获得信息项列表
	 * @param infoList
	 */
	public void setInfoList(List<ActivityInfo> infoList){
		this.infoList = infoList;
		notifyDataSetChanged();
	}
	
	/**
	 * 播放中的信息序号
	 * @param playIndex
	 */
	public void playing(boolean isPlaying, int playIndex){
		this.isPlaying = isPlaying;
		// The refresh rebinds every visible row, so moving playIndex extends or shrinks the
		// highlighted part of the timeline at once.
		this.playIndex = playIndex;
		notifyDataSetChanged();
	}
	
	public boolean isPlaying(){
		return isPlaying;
	}
	
	public int getPlayIndex(){
		return playIndex;
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows, so getContent never runs before data
		// is set.
		return infoList!=null && infoList.size()>0?infoList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ActivityInfo at that position.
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
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		// Recycled row views keep their ViewHolder in the tag, so the view lookups run only for
		// newly inflated rows.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.detail_user_item_dynamic, null);
			
			holder = new ViewHolder();
			
			holder.linearBackground = (LinearLayout) convertView.findViewById(R.id.userdynamicitem_linear_background);
			holder.imageLinetop = (ImageView) convertView.findViewById(R.id.userdynamicitem_image_linetop);
			holder.imageLinebottom = (ImageView) convertView.findViewById(R.id.userdynamicitem_image_linebottom);
			holder.imageScene = (ImageView) convertView.findViewById(R.id.userdynamicitem_image_scene);
			holder.imagePlaying = (ImageView) convertView.findViewById(R.id.userdynamicitem_image_playing);
			holder.textSong = (TextView) convertView.findViewById(R.id.userdynamicitem_text_song);
			holder.textSinger = (TextView) convertView.findViewById(R.id.userdynamicitem_text_singer);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		getContent(holder, position);
		return convertView;
	}
	
	private void getContent(ViewHolder viewHolder, int position){
		info = infoList.get(position);
	
		viewHolder.linearBackground.setBackgroundResource(position%2==0?R.drawable.list_selector_white:R.drawable.list_selector_gray);
		// The top line is lit for rows up to and including playIndex, and the bottom line only for
		// rows before it. Example with playIndex 2: rows 0 and 1 have both lines lit, row 2 only
		// its top line, and row 3 neither.
		viewHolder.imageLinetop.setBackgroundResource(isPlaying&&position<=playIndex?R.drawable.dynamic_line_on_3x56:R.drawable.dynamic_line_3x56);
		viewHolder.imageLinebottom.setBackgroundResource(isPlaying&&position<playIndex?R.drawable.dynamic_line_on_3x56:R.drawable.dynamic_line_3x56);
		// The same scene index picks from the "on" list for rows at or before playIndex and from
		// the plain list otherwise.
		viewHolder.imageScene.setBackgroundResource(isPlaying&&position<=playIndex?
				sceneDrawableOnList.get(Utils.getSceneDrawableIndex(infoList.get(position).object)): 
					sceneDrawableList.get(Utils.getSceneDrawableIndex(infoList.get(position).object)));
		// Unlike the lines and scene image, the marker shows only on the exact playing row.
		viewHolder.imagePlaying.setVisibility(isPlaying&&position==playIndex?View.VISIBLE:View.GONE);
		
		viewHolder.textSong.setText(info.musicname);
		viewHolder.textSinger.setText(info.singername);
	}
	
	private class ViewHolder{
		private LinearLayout linearBackground;
		private ImageView imageLinetop;
		private ImageView imageLinebottom;
		private ImageView imageScene;
		private ImageView imagePlaying;
		private TextView textSong;
		private TextView textSinger;
	}
}
