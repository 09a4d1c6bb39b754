/*
 * Shows the user's scenes as rows with an icon and a name from SceneInfo entries, on alternating
 * white and gray backgrounds. The first nine positions take their icon from the entry's
 * drawableIndex in a fixed list of eleven images. Later positions ignore drawableIndex and
 * alternate the two custom icons by position parity. setInfoList supplies the data and rebinds the
 * list.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.bean.SceneInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户个人场景适配器
 */
public class AdapterUserScene extends BaseAdapter{
	private LayoutInflater inflater;
	private List<SceneInfo> infoList;
	private SceneInfo info;
	/**
	 * Indices 0 to 8 hold the scene icons, 9 the odd custom icon and 10 the even custom icon.
	 */
	private List<Integer> sceneDrawableList;
	
	private ViewHolder holder;
	
	public AdapterUserScene(LayoutInflater inflater) {
		this.inflater = inflater;
		
		sceneDrawableList = new ArrayList<Integer>();
		sceneDrawableList.add(R.drawable.scene_icon_wakeup_100x100);
		sceneDrawableList.add(R.drawable.scene_icon_onroad_100x100);
		sceneDrawableList.add(R.drawable.scene_icon_work_100x100);
		sceneDrawableList.add(R.drawable.scene_icon_tea_100x100);
		sceneDrawableList.add(R.drawable.scene_icon_reading_100x100);
		sceneDrawableList.add(R.drawable.scene_icon_sport_100x100);
		sceneDrawableList.add(R.drawable.scene_icon_party_100x100);
		sceneDrawableList.add(R.drawable.scene_icon_ooxx_100x100);
		sceneDrawableList.add(R.drawable.scene_icon_sleep_100x100);
		sceneDrawableList.add(R.drawable.scene_icon_custom_odd_100x100);
		sceneDrawableList.add(R.drawable.scene_icon_custom_even_100x100);
	}

	/**
	 * 获得信息项列表
	 * @param infoList
	 */
	public void setInfoList(List<SceneInfo> infoList){
		this.infoList = infoList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return infoList!=null && infoList.size()>0?infoList.size():0;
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
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		// Recycled row views keep their ViewHolder in the tag, so the view lookups run only for
		// newly inflated rows.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.detail_user_item_scene, null);
			
			holder = new ViewHolder();
			
			holder.relativeBackground = (RelativeLayout) convertView.findViewById(R.id.usersceneitem_relative_background);
			holder.imageScene = (ImageView) convertView.findViewById(R.id.usersceneitem_image_scene);
			holder.textScene = (TextView) convertView.findViewById(R.id.usersceneitem_text_scene);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		getContent(holder, position);
		return convertView;
	}
	
	private void getContent(ViewHolder viewHolder, int position){
		info = infoList.get(position);
	
		viewHolder.relativeBackground.setBackgroundResource(position%2==0?R.drawable.list_selector_white:R.drawable.list_selector_gray);
		// For positions 0 to 8, drawableIndex must lie between 0 and 10, or get throws
		// IndexOutOfBoundsException.
		if(position<9){
			viewHolder.imageScene.setBackgroundResource(sceneDrawableList.get(infoList.get(position).drawableIndex));
		}else{
			// Example: position 9 (odd) gets index 9, position 10 gets index 10, and position 11
			// gets index 9 again.
			viewHolder.imageScene.setBackgroundResource(position%2==0?sceneDrawableList.get(10):sceneDrawableList.get(9));
		}
		
		viewHolder.textScene.setText(info.name);
	}
	
	private class ViewHolder{
		private RelativeLayout relativeBackground;
		private ImageView imageScene;
		private TextView textScene;
	}
}
