/*
 * Feeds a list view with one row per UserInfo, binding the shared user item layout to each user's
 * name, city, gender icon, badge and avatar. The owning fragment supplies the inflater and the
 * image loader's context, and it receives add-button taps through changeRelation with the row
 * position. setInfoList swaps the list and redraws. getView then recycles rows through a
 * ViewHolder kept in the view tag and passes each one to getContent. The holder and info fields
 * are scratch state that every bind overwrites.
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
import com.cytaren.app.control.fragment.detail.FragmentRelationFans;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.load.image.ListImageLoader;

import java.util.List;

public class AdapterRelationFans extends BaseAdapter {

	private LayoutInflater inflater;

	private List<UserInfo> infoList;
	private UserInfo info;

	private ViewHolder holder;
	private ListImageLoader listImageLoader;

	private FragmentRelationFans fragmentRelationFans;

	public AdapterRelationFans(FragmentRelationFans fragmentRelationFans,
			LayoutInflater inflater) {
		this.fragmentRelationFans = fragmentRelationFans;
		this.inflater = inflater;

		listImageLoader = new ListImageLoader(fragmentRelationFans
				.getActivity());
	}

	public void setInfoList(List<UserInfo> infoList) {
		// Keeps the caller's list reference itself, and the notify makes the list view ask again
		// for the count and the rows.
		this.infoList = infoList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getContent is never reached with a null list.
		return (infoList != null && infoList.size() > 0) ? infoList.size() : 0;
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

		if (null == convertView) {
			convertView = inflater.inflate(R.layout.common_item_user, null);
			holder = new ViewHolder();

			holder.relativeBackground = (RelativeLayout) convertView
					.findViewById(R.id.useritem_relative_background);
			holder.imageIcon = (ImageView) convertView
					.findViewById(R.id.useritem_image_icon);
			holder.imageIconbg = (ImageView) convertView
					.findViewById(R.id.useritem_image_iconbg);
			holder.imageVip = (ImageView) convertView
					.findViewById(R.id.useritem_image_vip);
			holder.imageSex = (ImageView) convertView
					.findViewById(R.id.useritem_image_sex);
			holder.textName = (TextView) convertView
					.findViewById(R.id.useritem_text_name);
			holder.textContent = (TextView) convertView
					.findViewById(R.id.useritem_text_content);
			holder.imageEnter = (ImageView) convertView
					.findViewById(R.id.useritem_image_enter);
			holder.imageAdd = (ImageView) convertView
					.findViewById(R.id.useritem_image_add);
			holder.imageNew = (ImageView) convertView
					.findViewById(R.id.useritem_image_new);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The icon view's tag is seeded with the view itself when empty, and imageAvatar is read
		// back from it, so with this code alone imageAvatar is the icon view.
		if (holder.imageIcon.getTag() == null) {
			holder.imageIcon.setTag(holder.imageIcon);
		}
		holder.imageAvatar = (ImageView) holder.imageIcon.getTag();

		getContent(holder, position);

		return convertView;
	}

	private void getContent(ViewHolder holder, final int position) {

		info = infoList.get(position);

		// Every property is set on each bind because a recycled row still carries the previous
		// user's state. In this list the icon frame and the new marker are always hidden.
		holder.imageIconbg.setVisibility(View.GONE);

		holder.imageNew.setVisibility(View.GONE);
		holder.relativeBackground.setBackgroundResource(R.drawable.list_selector_blue);

		// Gender 0 picks the male icon and any other value the female one. Type 0 hides the badge,
		// type 1 shows the blue badge and any other type the red one.
		holder.imageSex.setImageResource(info.gender == 0 ? R.drawable.user_sex_man : R.drawable.user_sex_woman);
		holder.imageVip.setVisibility(info.type == 0 ? View.GONE : View.VISIBLE);
		holder.imageVip.setImageResource(info.type == 1 ? R.drawable.user_bluev : R.drawable.user_redv);

		holder.textName.setText(info.name);
		holder.textContent.setText(info.city);

		// The shared placeholder goes in first so a recycled row does not keep the previous avatar
		// while this user's download runs.
		holder.imageAvatar.setImageBitmap(Config.iconBitmap);
		listImageLoader.downloadSquareIcon(info.avatar, holder.imageAvatar);

		// The add button shows when the relation is null or equals one of the two listed codes.
		// Any other non-null value shows the enter arrow instead.
		if (info.releation != null
				&& !info.releation.equals("0010") && !info.releation
						.equals("0012")) {
			holder.imageAdd.setVisibility(View.GONE);
			holder.imageEnter.setVisibility(View.VISIBLE);
		} else {
			holder.imageAdd.setVisibility(View.VISIBLE);
			holder.imageEnter.setVisibility(View.GONE);
		}

		// A fresh listener on each bind makes a recycled button report the row it now shows,
		// through the captured final position.
		holder.imageAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragmentRelationFans.changeRelation(position);
			}
		});

	}

	private class ViewHolder {
		private RelativeLayout relativeBackground;
		private ImageView imageIcon;
		private ImageView imageIconbg;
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
