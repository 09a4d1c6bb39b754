/*
 * Feeds a list of SceneInfo rows to a list widget, each row showing a scene name, a scene icon and
 * an alternating white or gray selector background. setInfoList replaces the backing list and
 * triggers a redraw. getView inflates or reuses a row view, keeps its child views in a ViewHolder
 * stored as the view's tag, and passes them to getContent, which fills them from the list entry at
 * that position. The holder and info fields are overwritten on every call, so they only hold
 * values for the row currently being bound.
 */
package com.cytaren.app.model.adapter.dialog;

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

public class AdapterShareScene extends BaseAdapter {
	
	
	/**
	 * Icons looked up by index in this list. Entries 0–8 are chosen through
	 * SceneInfo.drawableIndex, and entries 9 and 10 alternate for rows from position 9 on, so the
	 * add order is what those indexes refer to.
	 */
	private List<Integer> sceneDrawableList;
	
	private LayoutInflater inflater;
	private ViewHolder holder;
	private SceneInfo info;
	private List<SceneInfo> infoList;

	
	public AdapterShareScene(LayoutInflater inflater) {
		this.inflater = inflater;
		
		this.sceneDrawableList = new ArrayList<Integer>();
		this.sceneDrawableList.add(R.drawable.scene_icon_wakeup_100x100);
		this.sceneDrawableList.add(R.drawable.scene_icon_onroad_100x100);
		this.sceneDrawableList.add(R.drawable.scene_icon_work_100x100);
		this.sceneDrawableList.add(R.drawable.scene_icon_tea_100x100);
		this.sceneDrawableList.add(R.drawable.scene_icon_reading_100x100);
		this.sceneDrawableList.add(R.drawable.scene_icon_sport_100x100);
		this.sceneDrawableList.add(R.drawable.scene_icon_party_100x100);
		this.sceneDrawableList.add(R.drawable.scene_icon_ooxx_100x100);
		this.sceneDrawableList.add(R.drawable.scene_icon_sleep_100x100);
		this.sceneDrawableList.add(R.drawable.scene_icon_custom_odd_100x100);
		this.sceneDrawableList.add(R.drawable.scene_icon_custom_even_100x100);
	}
	
	public void setInfoList(List<SceneInfo> infoList) {
		this.infoList = infoList;
		this.notifyDataSetChanged();
	}
	
	public List<SceneInfo> getInfoList() {
		return infoList;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getContent is never reached with a null
		// infoList.
		if(null != infoList && infoList.size()>0)
			return infoList.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the SceneInfo at it; code that needs the scene reads
		// getInfoList() instead.
		return position;
	}

	@Override
	public long getItemId(int itemId) {
		return itemId;
	}
	
	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		// Inflation and the findViewById lookups run only for a fresh view; a recycled convertView
		// already carries its holder in the tag set below.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_share_item_scene, null);
			holder = new ViewHolder();
			holder.relativeBackground = (RelativeLayout) convertView.findViewById(R.id.sharesceneitem_relative_background);
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.sharesceneitem_image_icon);
			holder.textName = (TextView) convertView.findViewById(R.id.sharesceneitem_text_name);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		getContent(holder, position);
		return convertView;
	}

	private void getContent(ViewHolder viewHolder, int position) {
		info = infoList.get(position);
		
		// Even positions get the white selector and odd ones the gray: position 0 is white, 1 is
		// gray, 2 is white again.
		viewHolder.relativeBackground.setBackgroundResource((position % 2 == 0)?R.drawable.list_selector_white:R.drawable.list_selector_gray);
	
		// Rows 0–8 use the scene's own drawableIndex, which has to be 0–10 to index
		// sceneDrawableList. Later rows ignore it and alternate: position 9 (odd) takes entry 9,
		// position 10 (even) takes entry 10, and position 11 takes entry 9 again.
		if(position < 9){
			viewHolder.imageIcon.setBackgroundResource(sceneDrawableList.get(info.drawableIndex));
		}else{
			viewHolder.imageIcon.setBackgroundResource((position % 2 != 0)?sceneDrawableList.get(9):sceneDrawableList.get(10));
		}
		
		viewHolder.textName.setText(info.name);
		
	}

	
	private class ViewHolder {
		private RelativeLayout relativeBackground;
		private ImageView imageIcon;
		private TextView textName;
	}
}
