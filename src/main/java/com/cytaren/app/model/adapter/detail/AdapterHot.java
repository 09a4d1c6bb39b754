/*
 * Lists users in rows showing a name, profession text, an avatar and an add button, on alternating
 * backgrounds. getView recycles rows through a tagged holder, and getContent binds the UserInfo at
 * each position. The add button appears only for other users whose relation code allows it, and a
 * tap on it passes the position to FragmentHot.changeRelation. Each avatar starts as
 * Config.iconBitmap and is then loaded by a ListImageLoader built on the fragment's activity.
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
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.fragment.detail.FragmentHot;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.load.image.ListImageLoader;

import java.util.List;

public class AdapterHot extends BaseAdapter {

	private List<UserInfo> infoList;
	/**
	 * Entry being bound. Every getContent call overwrites it, so it only holds the last row bound.
	 */
	private UserInfo info;

	private LayoutInflater inflater;
	private ViewHolder holder;

	private ListImageLoader listImageLoader;

	private FragmentHot fragmentHot;

	public AdapterHot(FragmentHot fragmentHot, LayoutInflater inflater) {
		this.inflater = inflater;

		this.fragmentHot = fragmentHot;
		// The fragment's activity is handed to the image loader here, so the fragment needs its
		// activity when the adapter is built.
		this.listImageLoader = new ListImageLoader(fragmentHot.getActivity());
	}

	public void setInfoList(List<UserInfo> infoList) {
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

			convertView = inflater.inflate(R.layout.common_item_user, null);
			holder = new ViewHolder();
			holder.relativeBackground = (RelativeLayout) convertView.findViewById(R.id.useritem_relative_background);
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.useritem_image_icon);
			holder.imageVip = (ImageView) convertView.findViewById(R.id.useritem_image_vip);
			holder.imageSex = (ImageView) convertView.findViewById(R.id.useritem_image_sex);
			holder.textName = (TextView) convertView.findViewById(R.id.useritem_text_name);
			holder.textContent = (TextView) convertView.findViewById(R.id.useritem_text_content);
			holder.imageEnter = (ImageView) convertView.findViewById(R.id.useritem_image_enter);
			holder.imageAdd = (ImageView) convertView.findViewById(R.id.useritem_image_add);
			holder.imageNew = (ImageView) convertView.findViewById(R.id.useritem_image_new);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The icon view is tagged with itself on its first bind, so imageAvatar is the same
		// ImageView as imageIcon.
		if (holder.imageIcon.getTag() == null) {
			holder.imageIcon.setTag(holder.imageIcon);
		}
		holder.imageAvatar = (ImageView) holder.imageIcon.getTag();

		getContent(holder, position);

		return convertView;
	}

	private void getContent(ViewHolder viewHolder, final int position) {

		info = infoList.get(position);

		// These four views are hidden on every bind, so a recycled row never carries them over
		// from an earlier user.
		viewHolder.imageNew.setVisibility(View.GONE);
		viewHolder.imageSex.setVisibility(View.GONE);
		viewHolder.imageVip.setVisibility(View.GONE);
		viewHolder.imageEnter.setVisibility(View.GONE);
		// Even positions get the white selector and odd positions the gray one. For example,
		// position 0 is white and position 3 is gray.
		viewHolder.relativeBackground.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_white
				: R.drawable.list_selector_gray);

		viewHolder.textName.setText(info.name);

		// A null profession shows as empty text, which also clears any text left from a recycled
		// row.
		viewHolder.textContent.setText(info.verified_prof == null ? "" : info.verified_prof);

		// The row for the current user (matching sid) never shows the add button.
		if (Constants.userInfo.sid != info.sid) {
			// The button shows when the relation is null or equals "0010" or "0012". Any other
			// code hides it.
			if (info.releation == null || info.releation.equals("0010") || info.releation.equals("0012")) {
				viewHolder.imageAdd.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imageAdd.setVisibility(View.GONE);
			}
		} else {
			viewHolder.imageAdd.setVisibility(View.GONE);
		}

		// The placeholder is set before the download starts, so a recycled row does not show the
		// previous user's avatar while the new one loads.
		viewHolder.imageAvatar.setImageBitmap(Config.iconBitmap);
		listImageLoader.downloadCircleIcon(info.avatar, viewHolder.imageAvatar);

		viewHolder.imageAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures the final position. By the time of the tap, the shared
				// info field will have moved on to other rows.
				fragmentHot.changeRelation(position);
			}
		});
	}

	private class ViewHolder {

		private RelativeLayout relativeBackground;
		private ImageView imageIcon;
		private ImageView imageVip;
		private ImageView imageSex;
		private TextView textName;
		private TextView textContent;
		private ImageView imageEnter;
		private ImageView imageAdd;
		private ImageView imageNew;

		private ImageView imageAvatar;
	}
}
