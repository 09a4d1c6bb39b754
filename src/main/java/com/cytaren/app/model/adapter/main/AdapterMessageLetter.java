/*
 * Shows a list of MessageInfo entries, each row with the sender nickname, a relative creation
 * time, the message text and an avatar fetched by ListImageLoader. setInfoList replaces the
 * messages and triggers a redraw. getView inflates or reuses a row, resolves the avatar view and
 * hands off to getContent. getContent sets the isNew background, the texts and a placeholder
 * avatar, then starts the image load. The loader is created once per adapter from the application
 * context.
 */
package com.cytaren.app.model.adapter.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.R;
import com.cytaren.app.bean.MessageInfo;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.app.model.util.StringUtils;

import java.util.List;

public class AdapterMessageLetter extends BaseAdapter {
	private LayoutInflater inflater;
	private ViewHolder holder;
	private List<MessageInfo> infoList;
	private MessageInfo info;
	
	/**
	 * A single loader created in the constructor serves every row of this adapter.
	 */
	private ListImageLoader listImageLoader;
	
	public AdapterMessageLetter(LayoutInflater inflater) {
		this.inflater = inflater;
		this.listImageLoader = new ListImageLoader(CytarenApplication.getContext());
	}
	
	public void setInfoList(List<MessageInfo> infoList) {
		this.infoList = infoList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getContent only runs with a non-null list and a
		// position inside it.
		if(null != infoList && infoList.size()>0)
			return infoList.size();
		else
			return 0;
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
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.main_message_item_letter, null);
			holder = new ViewHolder();
			holder.relativeBackground = (RelativeLayout) convertView.findViewById(R.id.messgaeletteritem_relative_background);
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.messgaeletteritem_image_icon);
			holder.textName = (TextView) convertView.findViewById(R.id.messgaeletteritem_text_name);
			holder.textTime = (TextView) convertView.findViewById(R.id.messgaeletteritem_text_time);
			holder.textContent = (TextView) convertView.findViewById(R.id.messgaeletteritem_text_content);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// On a view's first bind the icon view is made its own tag, and imageAvatar is then read
		// back from that tag, so both holder fields name the same ImageView.
		if(holder.imageIcon.getTag() == null){
			holder.imageIcon.setTag(holder.imageIcon);
		}
		holder.imageAvatar = (ImageView)holder.imageIcon.getTag();
		
		getContent(holder, position);
		return convertView;
	}

	private void getContent(ViewHolder viewHolder, int position) {
		// Stored in a shared field that each bind overwrites, so it only reflects the row being
		// bound.
		info = infoList.get(position);
		
//		isNew  -> 背景灰色
// 		dateCreated -> 相对时间
		viewHolder.relativeBackground.setBackgroundResource(info.isNew?R.drawable.list_selector_gray:R.drawable.list_selector_white);
		
		viewHolder.textName.setText(info.nickname);
		viewHolder.textTime.setText(StringUtils.friendly_time(info.dateCreated));
		viewHolder.textContent.setText(info.content);
		
		// The placeholder is set before the load request for info.image, so a recycled row does
		// not show the previous sender's avatar.
		viewHolder.imageAvatar.setImageResource(R.drawable.default_avatar_240x240);
		this.listImageLoader.downloadSquareIcon(info.image, viewHolder.imageAvatar);
	}

	
	private class ViewHolder {
		private RelativeLayout relativeBackground;
		private ImageView imageIcon;
		private ImageView imageAvatar;
		private TextView textName;
		private TextView textTime;
		private TextView textContent;
	}
}
