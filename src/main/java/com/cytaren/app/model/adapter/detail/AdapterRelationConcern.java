/*
 * Lists users as rows showing avatar, sex icon, verification badge, name and city, bound from a
 * list supplied through setInfoList, which also triggers a redraw. Each row is inflated once, with
 * its views cached in a ViewHolder kept as the row's tag. Every bind resets the row's optional
 * icons and background before filling in the user's data and asking a ListImageLoader for the
 * avatar.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.R;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.load.image.ListImageLoader;

import java.util.List;

/**
 * 好友列表★
 */
public class AdapterRelationConcern extends BaseAdapter{

	// ======全局变量声明=========================
	private ViewHolder holder;
	private LayoutInflater inflater;

	private UserInfo info;
	private List<UserInfo> infoList;
	private ListImageLoader listImageLoader;

	public AdapterRelationConcern(LayoutInflater inflater) {
		this.inflater = inflater;
		listImageLoader = new ListImageLoader(CytarenApplication.getContext());
	}

	public void setInfoList(List<UserInfo> infoList) {
		this.infoList = infoList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return infoList != null && infoList.size()>0 ? infoList.size():0;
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
	public View getView(final int position,View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_item_user, null);
			holder = new ViewHolder();
			holder.relativeBackground = (RelativeLayout) convertView.findViewById(R.id.useritem_relative_background);
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.useritem_image_icon);
			holder.imageIconbg = (ImageView) convertView.findViewById(R.id.useritem_image_iconbg);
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

		// The icon view is tagged with itself on first use, so imageAvatar always resolves to
		// imageIcon.
		if(holder.imageIcon.getTag()==null){
			holder.imageIcon.setTag(holder.imageIcon);
		}
		holder.imageAvatar = (ImageView) holder.imageIcon.getTag();

		getContent(holder, position);

		return convertView;
	}

	private void getContent(ViewHolder holder, final int position) {
		info = infoList.get(position);

		// These four are set on every bind so a recycled row always shows only the enter arrow,
		// with the background icon, new marker and add button hidden.
		holder.imageIconbg.setVisibility(View.GONE);
		holder.imageNew.setVisibility(View.GONE);
		holder.imageAdd.setVisibility(View.GONE);
		holder.imageEnter.setVisibility(View.VISIBLE);
		holder.relativeBackground.setBackgroundResource(R.drawable.list_selector_blue);

		// Gender 0 shows the male icon and any other value the female icon.
		holder.imageSex.setImageResource(info.gender==0?R.drawable.user_sex_man:R.drawable.user_sex_woman);
		// Type 0 hides the badge; type 1 shows the blue badge and any other non-zero type the red
		// one, so type 2 gives user_redv.
		holder.imageVip.setVisibility(info.type==0?View.GONE:View.VISIBLE);
		holder.imageVip.setImageResource(info.type==1?R.drawable.user_bluev:R.drawable.user_redv);
		holder.textName.setText(info.name);
		holder.textContent.setText(info.city);

		// The shared default bitmap is shown first so a recycled row does not keep the previous
		// user's avatar while the new one is requested.
		holder.imageAvatar.setImageBitmap(Config.iconBitmap);
		listImageLoader.downloadSquareIcon(info.avatar, holder.imageAvatar);

	}


	/**
	 * 布局控件
	 */
	private class ViewHolder {
		private RelativeLayout relativeBackground;
		private ImageView imageIcon, imageIconbg, imageVip, imageSex, imageEnter, imageAdd, imageNew;
		private ImageView imageAvatar;
		private TextView textName, textContent;
	}

}
