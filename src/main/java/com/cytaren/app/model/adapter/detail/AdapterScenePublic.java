/*
 * Feeds a list view of ActivityInfo songs, showing each one's title, singer, listen count and
 * album image in alternating row shades. playing records whether playback is on and which row
 * plays, then redraws so that row's title turns blue. setInfoList replaces the list and redraws.
 * getView recycles rows through a ViewHolder in the view tag, and getContent binds each row. The
 * image loader uses the application context, so the adapter needs no fragment or activity.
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

import java.util.ArrayList;
import java.util.List;

public class AdapterScenePublic extends BaseAdapter {

	private ViewHolder holder;
	private ActivityInfo info;
	private List<ActivityInfo> infoList;
	private LayoutInflater inflater;
	private List<Integer> statusDrawableList;

	private ListImageLoader listImageLoader;

	private boolean isPlaying;
	/**
	 * A row index into infoList, -1 until playing is first called.
	 */
	private int playIndex;

	public AdapterScenePublic(LayoutInflater inflater) {
		this.inflater = inflater;
		statusDrawableList = new ArrayList<Integer>();
		statusDrawableList.add(R.drawable.like_status_downloaded_19x18);
		statusDrawableList.add(R.drawable.like_status_downloading_19x18);
		statusDrawableList.add(R.drawable.like_status_queue_19x18);

		listImageLoader = new ListImageLoader(CytarenApplication.getContext());

		isPlaying = false;
		playIndex = -1;
	}

	public void setInfoList(List<ActivityInfo> infoList) {
		this.infoList = infoList;
		this.notifyDataSetChanged();
	}

	/**
	 * The index is compared directly with row positions, so callers pass the list index of the
	 * playing song.
	 */
	public void playing(boolean isPlaying, int playIndex) {
		this.isPlaying = isPlaying;
		this.playIndex = playIndex;
		this.notifyDataSetChanged();
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public int getPlayIndex() {
		return playIndex;
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows, so getContent never indexes a null list.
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
			convertView = inflater.inflate(R.layout.detail_scenepublic_item,
					null);
			holder = new ViewHolder();
			holder.relativeBackground = (RelativeLayout) convertView
					.findViewById(R.id.scenepublicitem_relative_background);
			holder.imageAlbum = (ImageView) convertView
					.findViewById(R.id.scenepublicitem_image_album);
			holder.textSong = (TextView) convertView
					.findViewById(R.id.scenepublicitem_text_song);
			holder.textSinger = (TextView) convertView
					.findViewById(R.id.scenepublicitem_text_singer);
			holder.textAuditionnum = (TextView) convertView
					.findViewById(R.id.scenepublicitem_text_auditionnum);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The album view is tagged with itself when its tag is empty, and imageMusic is read back
		// from that tag, so here it resolves to the album view.
		if (holder.imageAlbum.getTag() == null) {
			holder.imageAlbum.setTag(holder.imageAlbum);
		}
		holder.imageMusic = (ImageView) holder.imageAlbum.getTag();

		getContent(holder, position);

		return convertView;
	}

	private void getContent(ViewHolder holder, final int position) {
		info = infoList.get(position);

		// Even positions get the white selector and odd ones the gray selector, e.g. row 3 is
		// gray.
		holder.relativeBackground
				.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_white
						: R.drawable.list_selector_gray);

		// Only the playing row is blue, and the colour is reset on every bind so recycled rows
		// return to black.
		holder.textSong.setTextColor(CytarenApplication.getContext()
				.getResources()
				.getColor(isPlaying && position == playIndex ? R.color.text_blue : R.color.text_black));

		holder.textSong
				.setText(info.musicname);
		holder.textSinger
				.setText(info.singername);
		// Counts above 99 are shown as 99+, so 100 displays 99+ and 7 displays 7.
		holder.textAuditionnum.setText(info.liscount > 99 ? "99+"
				: String.valueOf(info.liscount));

		// The default album image is set first so a recycled row, or a song with a null image,
		// never keeps another song's picture. A download starts only when an image is present.
		holder.imageMusic.setImageResource(R.drawable.default_album_100x100);
		if (info.image != null)
			listImageLoader.downloadImage(info.image, holder.imageMusic);
	}

	private class ViewHolder {
		private RelativeLayout relativeBackground;
		private ImageView imageAlbum;
		private TextView textSong;
		private TextView textSinger;
		private TextView textAuditionnum;
		private ImageView imageMusic;
	}
}
