/*
 * Binds a list of ActivityInfo entries to rows that each show one square image. Each row is
 * inflated once, and its ImageView is cached in a ViewHolder kept as the row's tag. On every bind
 * the view is reset to a default drawable, then the entry's subjectImg is handed to a
 * ListImageLoader. Callers supply data through setInfoList, which also triggers a redraw.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.model.load.image.ListImageLoader;

import java.util.List;

/**
 * 点赞用户★
 */
public class AdapterPlayerLike extends BaseAdapter{

	// ======全局变量声明=========================
	private ViewHolder holder;
	private LayoutInflater inflater;

	private ActivityInfo info;
	private List<ActivityInfo> infoList;
	private ListImageLoader listImageLoader;

	public AdapterPlayerLike(LayoutInflater inflater) {
		this.inflater = inflater;
		listImageLoader = new ListImageLoader(CytarenApplication.getContext());
	}

	public void setInfoList(List<ActivityInfo> infoList) {
		this.infoList = infoList;
		this.notifyDataSetChanged();
	}
	public List<ActivityInfo> getInfoList() {
		return infoList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setInfoList is
		// called.
		return infoList == null ? 0 : infoList.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the ActivityInfo at that position.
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
			convertView = inflater.inflate(R.layout.detail_player_like_item, null);
			holder = new ViewHolder();
			holder.imagePopuser = (ImageView) convertView.findViewById(R.id.likeitem_image_popuser);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The ImageView is tagged with itself on first use, so imageAvatar below always resolves
		// to the same view as imagePopuser.
		if(holder.imagePopuser.getTag()==null){
			holder.imagePopuser.setTag(holder.imagePopuser);
		}
		holder.imageAvatar = (ImageView) holder.imagePopuser.getTag();

		getContent(holder, position);

		return convertView;
	}

	private void getContent(ViewHolder holder, final int position) {

		info = infoList.get(position);

		// Resetting to the default drawable first keeps a recycled row from showing the previous
		// entry's image while the new one is requested.
		holder.imageAvatar.setImageResource(R.drawable.player_likepop_userbg);
		listImageLoader.downloadSquareIcon(info.subjectImg, holder.imageAvatar);

	}


	/**
	 * 布局控件
	 */
	private class ViewHolder {
		private ImageView imagePopuser;
		private ImageView imageAvatar;
	}

}
