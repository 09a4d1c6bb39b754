/*
 * Lays out scenes in a grid of three per list row: each list position binds up to three
 * consecutive SceneInfo entries into left, center and right image and text slots. setInfoList
 * replaces the scenes and triggers a redraw, and getCount turns the scene count into a row count.
 * getContent maps a row back to scene indexes, fills the slots and wires each filled image to open
 * its scene through SceneDialogActivity.jumpScenePublic. Icons come from a fixed drawable list
 * indexed by the scene's position in infoList, not by any field of the scene.
 */
package com.cytaren.app.model.adapter.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.control.activity.dialog.SceneDialogActivity;

import java.util.ArrayList;
import java.util.List;

public class AdapterHome extends BaseAdapter {
	/**
	 * Twelve icons, looked up by absolute scene index: scene n always shows entry n of this list
	 * whatever its data, so the add order decides which scene gets which icon.
	 */
	private List<Integer> sceneDrawableList;
	
	private LayoutInflater inflater;
	private ViewHolder holder;
	private List<SceneInfo> infoList;
	
	public AdapterHome(LayoutInflater inflater) {
		this.inflater = inflater;
		
		this.sceneDrawableList = new ArrayList<Integer>();
		this.sceneDrawableList.add(R.drawable.home_wakeup);
		this.sceneDrawableList.add(R.drawable.home_sleep);
		this.sceneDrawableList.add(R.drawable.home_onroad);
		this.sceneDrawableList.add(R.drawable.home_work);
		this.sceneDrawableList.add(R.drawable.home_read);
		this.sceneDrawableList.add(R.drawable.home_sport);
		this.sceneDrawableList.add(R.drawable.home_tea);
		this.sceneDrawableList.add(R.drawable.home_party);
		this.sceneDrawableList.add(R.drawable.home_ooxx);
		this.sceneDrawableList.add(R.drawable.home_friend);
		this.sceneDrawableList.add(R.drawable.home_hot);
		this.sceneDrawableList.add(R.drawable.home_new);
	}
	
	public void setInfoList(List<SceneInfo> infoList) {
		this.infoList = infoList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Rounds up to whole rows: 7 scenes give (7+2)/3 = 3 rows, 6 give 2, and 1 gives 1. A null
		// or empty list gives 0, so getContent never touches a null list.
		if(null != infoList && infoList.size()>0)
			return (infoList.size()+2)/3;  
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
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
		if(convertView == null) {
			// Row views are inflated only when no recycled one is passed in; otherwise the holder
			// saved as the tag is reused.
			convertView = inflater.inflate(R.layout.main_home_item, null);
			holder = new ViewHolder();
			holder.linearMore = (LinearLayout) convertView.findViewById(R.id.homeitem_linear_more);
			holder.imageLeft = (ImageView) convertView.findViewById(R.id.homeitem_image_left);
			holder.imageCenter = (ImageView) convertView.findViewById(R.id.homeitem_image_center);
			holder.imageRight = (ImageView) convertView.findViewById(R.id.homeitem_image_right);
			holder.textLeft = (TextView) convertView.findViewById(R.id.homeitem_text_left);
			holder.textCenter = (TextView) convertView.findViewById(R.id.homeitem_text_center);
			holder.textRight = (TextView) convertView.findViewById(R.id.homeitem_text_right);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		getContent(holder, position);
		return convertView;
	}

	private void getContent(ViewHolder viewHolder, int position) {
		// Row r covers scene indexes 3r, 3r+1 and 3r+2, so row 2 covers 6, 7 and 8.
		final int left = position*3;
		final int center = (position*3+1);
		final int right = (position*3+2);
		
		// Only the last row shows the more section. With 7 scenes, row 2 shows it and rows 0 and 1
		// hide it. It is set both ways on every bind because views are recycled between rows.
		viewHolder.linearMore.setVisibility((position+1 == getCount())?View.VISIBLE:View.GONE);
		
		// A slot is filled only when a scene exists at its index. A short last row empties its
		// center and right slots, as a new row shows them, so a recycled view keeps no earlier scene.
		if(infoList.size() > left){
			// A final local, so each listener keeps the scene it was built for instead of reading
			// a value that later binds overwrite.
			final SceneInfo info = infoList.get(left);
			
			viewHolder.textLeft.setText(info.name);
			viewHolder.imageLeft.setImageResource(sceneDrawableList.get(left));
			viewHolder.imageLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					SceneDialogActivity.jumpScenePublic(null, info.id, info.name);
				}
			});
		}
		if(infoList.size() > center){
			final SceneInfo info = infoList.get(center);
			viewHolder.textCenter.setText(info.name);
			viewHolder.imageCenter.setImageResource(sceneDrawableList.get(center));
			viewHolder.imageCenter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					SceneDialogActivity.jumpScenePublic(null, info.id, info.name);
				}
			});
		}else {
			viewHolder.textCenter.setText("");
			viewHolder.imageCenter.setImageDrawable(null);
			// Clearing the listener as well means tapping a blank slot no longer opens the scene a
			// recycled view last showed.
			viewHolder.imageCenter.setOnClickListener(null);
		}
		if(infoList.size() > right){
			final SceneInfo info = infoList.get(right);
			
			viewHolder.textRight.setText(info.name);
			// Index 2, 5, 8 and so on of sceneDrawableList, following the absolute scene index
			// like the other two slots.
			viewHolder.imageRight.setImageResource(sceneDrawableList.get(right));
			viewHolder.imageRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					SceneDialogActivity.jumpScenePublic(null, info.id, info.name);
				}
			});
		}else {
			viewHolder.textRight.setText("");
			viewHolder.imageRight.setImageDrawable(null);
			viewHolder.imageRight.setOnClickListener(null);
		}
		
		
	}

	
	private class ViewHolder {
		private LinearLayout linearMore;
		private ImageView imageLeft;
		private ImageView imageCenter;
		private ImageView imageRight;
		private TextView textLeft;
		private TextView textCenter;
		private TextView textRight;
	}
}
