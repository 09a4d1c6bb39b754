/*
 * Feeds a list view of recommended users, binding the shared user item layout to each UserInfo's
 * name, city, gender, badge, avatar and new marker. The owning fragment provides the inflater and
 * the image loader's context. A tap on a row's add button calls back into that fragment with the
 * row position, first through changeTag and then through changeRelation. setInfoList replaces the
 * list and redraws, and getView recycles rows through a ViewHolder kept as the view tag before
 * getContent binds the data. The holder and info fields are overwritten on every bind.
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
import com.cytaren.app.control.fragment.detail.FragmentRelationRecommend;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.load.image.ListImageLoader;

import java.util.List;

public class AdapterRelationRecommend extends BaseAdapter {

	private LayoutInflater inflater;

	private List<UserInfo> infoList;
	private UserInfo info;

	private ViewHolder holder;
	private ListImageLoader listImageLoader;

	private FragmentRelationRecommend fragmentRelationRecommend;

	public AdapterRelationRecommend(
			FragmentRelationRecommend fragmentRelationRecommend,
			LayoutInflater inflater) {
		this.fragmentRelationRecommend = fragmentRelationRecommend;
		this.inflater = inflater;

		listImageLoader = new ListImageLoader(fragmentRelationRecommend.getActivity());
	}

	public void setInfoList(List<UserInfo> infoList) {
		// Stores the caller's list reference and asks the list view to requery count and rows.
		this.infoList = infoList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null or empty input gives zero rows, which keeps getContent from indexing a null list.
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

		// Child lookups happen only when a row is first inflated; recycled rows take their holder
		// back from the tag.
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

		// When the icon has no tag it is tagged with itself, so imageAvatar, read from that tag,
		// is the icon view unless something else set the tag.
		if (holder.imageIcon.getTag() == null) {
			holder.imageIcon.setTag(holder.imageIcon);
		}
		holder.imageAvatar = (ImageView) holder.imageIcon.getTag();

		getContent(holder, position);

		return convertView;
	}

	private void getContent(ViewHolder holder, final int position) {

		info = infoList.get(position);

		// Each property is reset per bind because rows are recycled and would otherwise keep
		// another user's state.
		holder.imageIconbg.setVisibility(View.GONE);
		holder.relativeBackground.setBackgroundResource(R.drawable.list_selector_blue);

		// For example gender 0 shows the male icon, type 0 hides the badge, type 1 gives the blue
		// badge and type 2 the red one.
		holder.imageSex.setImageResource(info.gender == 0 ? R.drawable.user_sex_man : R.drawable.user_sex_woman);
		holder.imageVip.setVisibility(info.type == 0 ? View.GONE : View.VISIBLE);
		holder.imageVip.setImageResource(info.type == 1 ? R.drawable.user_bluev : R.drawable.user_redv);

		holder.textName.setText(info.name);
		holder.textContent.setText(info.city);

		// The placeholder bitmap covers the avatar until the download for this row's user replaces
		// it.
		holder.imageAvatar.setImageBitmap(Config.iconBitmap);
		listImageLoader.downloadSquareIcon(info.avatar, holder.imageAvatar);

		// Unlike the other user lists, the new marker here follows the user's isNew flag.
		holder.imageNew.setVisibility(info.isNew ? View.VISIBLE : View.GONE);

		// A null relation or either listed code shows the add button; any other value hides it and
		// shows the enter arrow.
		if (info.releation != null
				&& !info.releation.equals("0010") && !info.releation
						.equals("0012")) {
			holder.imageAdd.setVisibility(View.GONE);
			holder.imageEnter.setVisibility(View.VISIBLE);
		} else {
			holder.imageAdd.setVisibility(View.VISIBLE);
			holder.imageEnter.setVisibility(View.GONE);
		}

		holder.imageAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// changeTag runs before changeRelation for the same captured position, and the
				// listener is replaced on every bind so recycled rows report their current index.
				fragmentRelationRecommend.changeTag(position);
				fragmentRelationRecommend.changeRelation(position);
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
