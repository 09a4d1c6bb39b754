/*
 * Shows a list of ActivityInfo songs with name, singer and album art on alternating white and gray
 * rows, with no click handling. setInfoList replaces the list and refreshes. getView recycles rows
 * through a tagged holder, and getContent binds each entry. It resets the album art to a default
 * before any download through a ListImageLoader built on the application context.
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
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.model.load.image.ListImageLoader;

import java.util.List;

public class AdapterMineBlack extends BaseAdapter {

	private List<ActivityInfo> infoList;
	/**
	 * Last entry bound. Each getContent call replaces it.
	 */
	private ActivityInfo info;

	private LayoutInflater inflater;
	private ViewHolder holder;

	private ListImageLoader listImageLoader;

	public AdapterMineBlack(LayoutInflater inflater) {
		this.inflater = inflater;

		this.listImageLoader = new ListImageLoader(CytarenApplication.getContext());
	}

	public void setInfoList(List<ActivityInfo> infoList) {
		this.infoList = infoList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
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

			convertView = inflater.inflate(R.layout.detail_mine_item_black, null);
			holder = new ViewHolder();
			holder.relativeBackground = (RelativeLayout) convertView.findViewById(R.id.detailmineblackitem_relative_background);
			holder.imageAlbum = (ImageView) convertView.findViewById(R.id.detailmineblackitem_image_album);
			holder.textSong = (TextView) convertView.findViewById(R.id.detailmineblackitem_text_song);
			holder.textSinger = (TextView) convertView.findViewById(R.id.detailmineblackitem_text_singer);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The album view is tagged with itself on its first bind, so imageMusic is the same
		// ImageView as imageAlbum.
		if (holder.imageAlbum.getTag() == null) {
			holder.imageAlbum.setTag(holder.imageAlbum);
		}
		holder.imageMusic = (ImageView) holder.imageAlbum.getTag();

		getContent(holder, position);

		return convertView;
	}

	private void getContent(ViewHolder viewHolder, int position) {

		info = infoList.get(position);

		// The position's parity picks the background: positions 0, 2 and 4 are white, and 1 and 3
		// are gray.
		viewHolder.relativeBackground.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_white
				: R.drawable.list_selector_gray);

		viewHolder.textSong.setText(info.musicname);
		viewHolder.textSinger.setText(info.singername);

		// The default is set before the optional download, so a recycled row with no image URL
		// shows it instead of the previous song's cover.
		viewHolder.imageMusic.setImageResource(R.drawable.default_album_100x100);

		if (info.image != null) {
			listImageLoader.downloadImage(info.image, viewHolder.imageMusic);
		}
	}

	private class ViewHolder {

		private RelativeLayout relativeBackground;
		private ImageView imageAlbum;
		private TextView textSong;
		private TextView textSinger;

		private ImageView imageMusic;
	}
}
