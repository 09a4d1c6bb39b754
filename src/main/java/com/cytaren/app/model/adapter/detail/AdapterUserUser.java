/*
 * Lists UserInfo entries as rows showing an avatar, a gender icon, a badge by type, the name and
 * the city, with either an add image or an enter image depending on the relation code. Avatars
 * load through a ListImageLoader built from the fragment's activity. Each bind first shows
 * Config.iconBitmap and then requests the circular avatar for info.avatar. Tapping the add image
 * calls FragmentUser.changeRelation with the row position, so the fragment finds the user by index
 * in the list it supplied.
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
import com.cytaren.app.control.fragment.detail.FragmentUser;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.load.image.ListImageLoader;

import java.util.List;

/**
 * 用户关注好友列表适配器
 */
public class AdapterUserUser extends BaseAdapter{
	private FragmentUser fragmentUser;
	private LayoutInflater inflater;
	private List<UserInfo> infoList;
	private UserInfo info;
	
	/**
	 * Built from fragmentUser.getActivity() in the constructor, so the fragment must already be
	 * attached to an activity when this adapter is created.
	 */
	private ListImageLoader listImageLoader;
	
	private ViewHolder holder;
	
	public AdapterUserUser(FragmentUser fragmentUser, LayoutInflater inflater) {
		this.fragmentUser = fragmentUser;
		this.inflater = inflater;
		
		listImageLoader = new ListImageLoader(fragmentUser.getActivity());
	}

	/**
	 * 获得信息项列表
	 * @param infoList
	 */
	public void setInfoList(List<UserInfo> infoList){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		if(convertView == null){
			// New rows are inflated and their views looked up once; recycled rows reuse the
			// ViewHolder stored in the tag.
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
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// On the first bind the icon view's tag is set to the view itself, and imageAvatar is read
		// back from that tag below.
		if(holder.imageIcon.getTag() == null){
			holder.imageIcon.setTag(holder.imageIcon);
		}
		
		holder.imageAvatar = (ImageView) holder.imageIcon.getTag();
		
		getContent(holder, position);
		return convertView;
	}
	
	private void getContent(ViewHolder viewHolder, final int position){
		info = infoList.get(position);
	
		// The new marker is hidden on every bind, whatever the entry holds.
		viewHolder.imageNew.setVisibility(View.GONE);
		viewHolder.relativeBackground.setBackgroundResource(position%2==0?R.drawable.list_selector_white:R.drawable.list_selector_gray);
		// gender 0 shows the man icon, and any other value shows the woman icon.
		viewHolder.imageSex.setImageResource(info.gender==0?R.drawable.user_sex_man:R.drawable.user_sex_woman);
		// type 0 hides the badge; type 1 shows the blue badge and any other type the red one.
		viewHolder.imageVip.setVisibility(info.type==0?View.GONE:View.VISIBLE);
		viewHolder.imageVip.setImageResource(info.type==1?R.drawable.user_bluev:R.drawable.user_redv);
		viewHolder.textName.setText(info.name);
		viewHolder.textContent.setText(info.city);
		// The default bitmap is set first, so a recycled row does not keep showing the previous
		// user's avatar while the download runs.
		viewHolder.imageAvatar.setImageBitmap(Config.iconBitmap);

		listImageLoader.downloadCircleIcon(info.avatar, viewHolder.imageAvatar);
		
		// A null relation or the codes "0010" or "0012" show the add image; any other code shows
		// the enter image.
		if(info.releation == null || info.releation.equals("0010")
				|| info.releation.equals("0012")){
			viewHolder.imageAdd.setVisibility(View.VISIBLE);
			viewHolder.imageEnter.setVisibility(View.GONE);
		}else{
			viewHolder.imageAdd.setVisibility(View.GONE);
			viewHolder.imageEnter.setVisibility(View.VISIBLE);
		}
		// The listener is attached whether or not the add image is visible; position is final, so
		// each bind captures its own row index.
		viewHolder.imageAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentUser.changeRelation(position);
			}
		});
	}
	
	private class ViewHolder{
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
