/*
 * Renders a conversation of MessageTalkInfo entries as chat rows. Each row shows either an
 * incoming block with an avatar or an outgoing block. The choice depends on whether the message's
 * userid equals the sid of the UserInfo given at construction. getView recycles rows through a
 * tagged holder, and getContent toggles the two blocks and fills only the visible one. Avatars
 * load through a ListImageLoader built on the application context.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.R;
import com.cytaren.app.bean.MessageTalkInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.app.model.util.StringUtils;

import java.util.List;

public class AdapterLetter extends BaseAdapter {

	private List<MessageTalkInfo> infoList;
	private MessageTalkInfo info;
	/**
	 * The viewing user. Messages whose userid equals this user's sid are shown as sent.
	 */
	private UserInfo user;

	private LayoutInflater inflater;
	private ViewHolder holder;

	private ListImageLoader listImageLoader;

	public AdapterLetter(LayoutInflater inflater, UserInfo user) {
		this.inflater = inflater;
		this.user = user;

		this.listImageLoader = new ListImageLoader(CytarenApplication.getContext());
	}

	public void setInfoList(List<MessageTalkInfo> infoList) {
		this.infoList = infoList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (infoList == null || infoList.size() <= 0) ? 0 : infoList.size();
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

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.detail_letter_item, null);
			holder = new ViewHolder();
			holder.linearTo = (LinearLayout) convertView.findViewById(R.id.letteritem_linear_to);
			holder.linearSend = (LinearLayout) convertView.findViewById(R.id.letteritem_linear_send);
			holder.textTotime = (TextView) convertView.findViewById(R.id.letteritem_text_totime);
			holder.textTocontent = (TextView) convertView.findViewById(R.id.letteritem_text_tocontent);
			holder.textSendtime = (TextView) convertView.findViewById(R.id.letteritem_text_sendtime);
			holder.textSendcontent = (TextView) convertView.findViewById(R.id.letteritem_text_sendcontent);
			holder.imageTouser = (ImageView) convertView.findViewById(R.id.letteritem_image_touser);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The view is tagged with itself on its first bind, so imageToavatar is the same ImageView
		// as imageTouser.
		if (holder.imageTouser.getTag() == null) {
			holder.imageTouser.setTag(holder.imageTouser);
		}
		holder.imageToavatar = (ImageView) holder.imageTouser.getTag();

		getContent(holder, position);

		return convertView;
	}

	private void getContent(ViewHolder viewHolder, int position) {

		info = infoList.get(position);

		// Exactly one block is visible. A message from another user, whose userid differs from
		// sid, shows linearTo; a message from the viewing user shows linearSend.
		viewHolder.linearTo.setVisibility(user.sid != info.userid ? View.VISIBLE : View.GONE);
		viewHolder.linearSend.setVisibility(user.sid != info.userid ? View.GONE : View.VISIBLE);

		if (user.sid != info.userid) {

			// ":00" is appended to dateCreated before StringUtils.friendly_time formats it.
			viewHolder.textTotime.setText(StringUtils.friendly_time(info.dateCreated + ":00"));
			viewHolder.textTocontent.setText(info.content);

			// The default avatar is set first, so a recycled row does not show another sender's
			// picture while the square icon downloads.
			viewHolder.imageToavatar.setImageResource(R.drawable.default_avatar_240x240);
			listImageLoader.downloadSquareIcon(info.userimage, viewHolder.imageToavatar);

		} else {

			// The outgoing block has no avatar, so this branch starts no image load.
			viewHolder.textSendtime.setText(StringUtils.friendly_time(info.dateCreated + ":00"));
			viewHolder.textSendcontent.setText(info.content);
		}
	}

	private class ViewHolder {

		private LinearLayout linearTo;
		private LinearLayout linearSend;
		private TextView textTotime;
		private TextView textTocontent;
		private TextView textSendtime;
		private TextView textSendcontent;
		private ImageView imageTouser;

		private ImageView imageToavatar;
	}
}
