/*
 * Feeds a list view of ActivityInfo songs with one extra row at position 0, which shows a search
 * bar only when isMine is true and is otherwise empty. Data rows show the song, singer and listen
 * count, with item n at adapter position n + 1. playing records whether playback is on and which
 * adapter position is playing, then redraws. getContent colours a vertical line per row from that
 * state, so the line turns blue down to the playing row.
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
import com.cytaren.app.bean.ActivityInfo;

import java.util.List;

public class AdapterScenePrivate extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ActivityInfo> infoList;
	private ActivityInfo info;

	private ViewHolder holder;
	/**
	 * True when the list is the user's own, which is the only case where row 0 shows the search
	 * bar.
	 */
	private boolean isMine;
	private boolean isPlaying;
	/**
	 * An adapter position that counts the header row, not an index into infoList. It stays at -1
	 * until playing is called.
	 */
	private int playIndex;

	public AdapterScenePrivate(LayoutInflater inflater, boolean isMine) {
		this.inflater = inflater;
		this.isMine = isMine;
		isPlaying = false;
		playIndex = -1;
	}

	public void setInfoList(List<ActivityInfo> infoList) {
		this.infoList = infoList;
		this.notifyDataSetChanged();
	}

	/**
	 * Callers must pass an adapter position, e.g. 1 for the first song, since getContent compares
	 * it with row positions directly.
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
		// 如果为自己的私人场景，第一行为搜索框
		return (infoList != null && infoList.size() > 0) ? infoList.size() + 1 : 1;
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
			convertView = inflater.inflate(R.layout.detail_sceneprivate_item,
					null);
			holder = new ViewHolder();

			holder.relativeSearch = (RelativeLayout) convertView
					.findViewById(R.id.sceneprivateitem_relative_search);
			holder.relativeDynamic = (RelativeLayout) convertView
					.findViewById(R.id.sceneprivateitem_relative_dynamic);
			holder.imageLine = (ImageView) convertView
					.findViewById(R.id.sceneprivateitem_image_line);
			holder.imageLinetop = (ImageView) convertView
					.findViewById(R.id.sceneprivateitem_image_linetop);
			holder.imageLinebottom = (ImageView) convertView
					.findViewById(R.id.sceneprivateitem_image_linebottom);
			holder.imagePlaying = (ImageView) convertView
					.findViewById(R.id.sceneprivateitem_image_playing);
			holder.textSong = (TextView) convertView
					.findViewById(R.id.sceneprivateitem_text_song);
			holder.textSinger = (TextView) convertView
					.findViewById(R.id.sceneprivateitem_text_singer);
			holder.textAuditionnum = (TextView) convertView
					.findViewById(R.id.sceneprivateitem_text_auditionnum);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		getContent(holder, position);

		return convertView;
	}

	private void getContent(ViewHolder holder, int position) {

		// The connecting line shows only when there is at least one song besides the header.
		holder.imageLine.setVisibility(getCount() > 1 ? View.VISIBLE : View.GONE);

		// When isMine is false, row 0 hides both sections and draws as an empty row.
		holder.relativeSearch.setVisibility((position == 0 && isMine) ? View.VISIBLE : View.GONE);
		holder.relativeDynamic.setVisibility(position != 0 ? View.VISIBLE : View.GONE);

		holder.relativeSearch.setBackgroundResource(R.drawable.list_selector_gray);
		holder.relativeDynamic.setBackgroundResource(R.drawable.list_selector_white);
		
		if (position != 0) {
			// Row positions are shifted by one for the header, so position 1 reads item 0.
			info = infoList.get(position - 1);
			holder.textSong.setText(info.musicname);
			holder.textSinger.setText(info.singername);
			// Counts above 99 are capped, e.g. 150 shows 99+ and 42 shows 42.
			holder.textAuditionnum.setText(info.liscount > 99 ? "99+"
					: String.valueOf(info.liscount));
		}

		holder.imageLine.setBackgroundResource(isPlaying ? R.drawable.frgm_scene_userimg_blue_line : R.drawable.frgm_scene_userimg_gray_line);
		
		// With playing on and playIndex 2, rows 0 to 2 get a blue top segment but only rows 0 and
		// 1 a blue bottom segment, so the line stops at the playing row.
		holder.imageLinetop.setBackgroundResource(isPlaying && position <= playIndex ? R.drawable.frgm_scene_userimg_blue_line : R.drawable.frgm_scene_userimg_gray_line);
		
		holder.imageLinebottom.setBackgroundResource(isPlaying && position < playIndex ? R.drawable.frgm_scene_userimg_blue_line : R.drawable.frgm_scene_userimg_gray_line);
		
		// The playing marker shows on exactly the row whose position equals playIndex, and only
		// while playing is on.
		holder.imagePlaying.setVisibility(isPlaying && position == playIndex ? View.VISIBLE : View.GONE);
		
	}

	private class ViewHolder {
		private RelativeLayout relativeSearch;
		private RelativeLayout relativeDynamic;
		private ImageView imageLine;
		private ImageView imageLinetop;
		private ImageView imageLinebottom;
		private ImageView imagePlaying;
		private TextView textSong;
		private TextView textSinger;
		private TextView textAuditionnum;
	}
}
