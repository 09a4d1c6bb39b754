/*
 * Feeds a list view of user search results, reusing the shared user item layout but showing only
 * the name, badge, avatar and an add button. The owning relation fragment provides the inflater
 * and the image loader's context, and it receives add-button taps through changeRelation with the
 * row position. setInfoList replaces the list and redraws. getView recycles rows through a
 * ViewHolder kept in the view tag, and getContent binds each one. The holder and info fields hold
 * only the row being bound at that moment.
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
import com.cytaren.app.control.fragment.detail.FragmentRelation;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.load.image.ListImageLoader;

import java.util.List;

public class AdapterRelationSearch extends BaseAdapter {

	private LayoutInflater inflater;

	private List<UserInfo> infoList;
	private UserInfo info;

	private ViewHolder holder;
	private ListImageLoader listImageLoader;

	private FragmentRelation fragmentRelation;

	public AdapterRelationSearch(FragmentRelation fragmentRelation,
			LayoutInflater inflater) {
		this.fragmentRelation = fragmentRelation;
		this.inflater = inflater;

		listImageLoader = new ListImageLoader(fragmentRelation.getActivity());
	}

	public void setInfoList(List<UserInfo> infoList) {
		// Keeps the caller's list reference and triggers a redraw so the list view requests rows
		// again.
		this.infoList = infoList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so no row is ever bound against a null list.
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

		// Views are looked up once per inflated row; a recycled row brings its holder back through
		// the tag.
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

		// When empty, the icon's tag is set to the icon itself; imageAvatar is then read from the
		// tag, making it the icon view unless the tag was set elsewhere.
		if (holder.imageIcon.getTag() == null) {
			holder.imageIcon.setTag(holder.imageIcon);
		}
		holder.imageAvatar = (ImageView) holder.imageIcon.getTag();

		getContent(holder, position);

		return convertView;
	}

	private void getContent(ViewHolder holder, final int position) {

		info = infoList.get(position);

		// Five parts of the shared layout are hidden on every bind, so the gender icon, city text
		// and enter arrow never appear in search results.
		holder.imageIconbg.setVisibility(View.GONE);
		holder.imageNew.setVisibility(View.GONE);
		holder.imageSex.setVisibility(View.GONE);
		holder.imageEnter.setVisibility(View.GONE);
		holder.textContent.setVisibility(View.GONE);

		holder.relativeBackground.setBackgroundResource(R.drawable.list_selector_blue);

		// Type 0 hides the badge, type 1 shows the blue one and any other type the red one.
		holder.imageVip.setVisibility(info.type == 0 ? View.GONE : View.VISIBLE);
		holder.imageVip.setImageResource(info.type == 1 ? R.drawable.user_bluev : R.drawable.user_redv);

		holder.textName.setText(info.name);

		// The placeholder is set before the download so a recycled row never shows the previous
		// result's avatar meanwhile.
		holder.imageAvatar.setImageBitmap(Config.iconBitmap);
		listImageLoader.downloadSquareIcon(info.avatar, holder.imageAvatar);

		// The add icon is set explicitly here instead of relying on whatever image the shared
		// layout declares.
		holder.imageAdd.setImageResource(R.drawable.item_right_menu_add_icon);

		// The add button appears only for a null relation or one of the two listed codes; other
		// rows show no action at all, since the enter arrow stays hidden.
		if (info.releation != null
				&& !info.releation.equals("0010") && !info.releation
						.equals("0012")) {
			holder.imageAdd.setVisibility(View.GONE);
		} else {
			holder.imageAdd.setVisibility(View.VISIBLE);
		}

		// The listener is set anew per bind so the captured final position matches the row
		// currently displayed.
		holder.imageAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragmentRelation.changeRelation(position);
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
