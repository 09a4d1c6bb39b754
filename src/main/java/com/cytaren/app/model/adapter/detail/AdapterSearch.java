/*
 * Binds a list of ActivityInfo song entries into search result rows with alternating white and
 * gray backgrounds and the song and singer names. FragmentSearch supplies the data through
 * setInfoList and the play state through playing, and each of these rebinds the whole list.
 * Tapping a row's add area passes that row's entry back to FragmentSearch.musicAdd. The row at
 * playIndex, while isPlaying is true, shows the play image and circular progress instead of the
 * music icon. Progress updates go through updateView on that single row's view, so the list is not
 * rebound.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.fragment.detail.FragmentSearch;
import com.cytaren.app.view.circle.CircleProgress;

import java.util.List;

/**
 * 搜索适配器
 */
public class AdapterSearch extends BaseAdapter{
	private FragmentSearch fragmentSearch;
	private LayoutInflater inflater;
	private List<ActivityInfo> infoList;
	/**
	 * Fixed at construction; it picks the send image or the add image for the action button of
	 * every row.
	 */
	private boolean isSend;
	private boolean isPlaying;
	/**
	 * -1 matches no row position, so no row shows as playing until playing() is called with a real
	 * index.
	 */
	private int playIndex;
	
	/**
	 * Holds the row being bound by the current getView call; it is reset at the start of each call
	 * and not read elsewhere.
	 */
	private ViewHolder holder;
	
	public AdapterSearch(FragmentSearch fragmentSearch, LayoutInflater inflater, boolean isSend) {
		this.fragmentSearch = fragmentSearch;
		this.inflater = inflater;
		this.isSend = isSend;
		playIndex = -1;
	}

	/**
	 * 获得信息列表
	 * @param infoList
	 */
	public void setInfoList(List<ActivityInfo> infoList){
		// The caller's list is kept by reference, so later changes to it only appear after another
		// notifyDataSetChanged.
		this.infoList = infoList;
		notifyDataSetChanged();
	}
	
	/**
	 * 播放中的信息序号
	 * @param playIndex
	 */
	public void playing(boolean isPlaying, int playIndex){
		// Both values change together, and the refresh rebinds every visible row, so the previous
		// playing row drops back to the music icon.
		this.isPlaying = isPlaying;
		this.playIndex = playIndex;
		notifyDataSetChanged();
	}
	
	public int getPlayIndex(){
		return playIndex;
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows, so getView never indexes infoList
		// before setInfoList has supplied entries.
		return infoList!=null && infoList.size()>0?infoList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ActivityInfo; callers that need the entry must
		// index the list they passed in.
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
		// A recycled row view carries its ViewHolder in its tag, so findViewById runs only when a
		// new row is inflated.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.detail_search_item, null);
			
			holder = new ViewHolder();
			
			holder.relativeBackground = (RelativeLayout) convertView.findViewById(R.id.searchitem_relative_background);
			
			holder.textSong = (TextView) convertView.findViewById(R.id.searchitem_text_song);
			holder.textSinger = (TextView) convertView.findViewById(R.id.searchitem_text_singer);
			
			holder.linearAdd = (LinearLayout) convertView.findViewById(R.id.searchitem_linear_add);
			holder.imageMusic = (ImageView) convertView.findViewById(R.id.searchitem_image_music);
			holder.imagePlay = (ImageView) convertView.findViewById(R.id.searchitem_image_play);
			holder.imageAdd = (ImageView) convertView.findViewById(R.id.searchitem_image_add);
			holder.circlePlay = (CircleProgress) convertView.findViewById(R.id.searchitem_circle_play);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		getContent(holder, position);
		return convertView;
	}	
	
	public void getContent(ViewHolder viewHolder, int position){
		// info is final so the click listener below captures this row's entry; each bind replaces
		// the listener, so a recycled view never sends the entry of an earlier row.
		final ActivityInfo info = infoList.get(position);
		
		// Even positions are white and odd positions gray: row 0 white, row 1 gray, row 2 white.
		viewHolder.relativeBackground.setBackgroundResource(position%2==0?R.drawable.list_selector_white:R.drawable.list_selector_gray);
		viewHolder.imageAdd.setBackgroundResource(isSend?R.drawable.search_send:R.drawable.search_add);
		
		viewHolder.textSong.setText(info.musicname);
		viewHolder.textSinger.setText(info.singername);
		
		// Example: with isPlaying true and playIndex 3, row 3 hides the music icon and shows the
		// play image and circle, while every other row does the opposite.
		viewHolder.imageMusic.setVisibility(isPlaying&&position==playIndex?View.GONE:View.VISIBLE);
		// Rows other than playIndex go back to the play image and zero progress, because a
		// recycled view may still hold the pause image and progress of the playing row; the
		// playing row keeps whatever updateView last set.
		if(position != playIndex){
			viewHolder.imagePlay.setImageResource(R.drawable.search_play);
			viewHolder.circlePlay.setMainProgress(0);
			viewHolder.circlePlay.setSubProgress(0);
		}
		viewHolder.imagePlay.setVisibility(isPlaying&&position==playIndex?View.VISIBLE:View.GONE);
		viewHolder.circlePlay.setVisibility(isPlaying&&position==playIndex?View.VISIBLE:View.GONE);
		
		viewHolder.linearAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentSearch.musicAdd(info);
			}
		});
	}
	
	/**
	 * progressState 1 shows pause and any other value shows play. State 2 zeroes both progress
	 * values, otherwise progress and subProgress are applied as given. Only this row changes.
	 */
	public void updateView(View convertView, int progressState, int progress, int subProgress) {
		// The view must be one returned by getView so its tag is this adapter's ViewHolder; a null
		// tag is skipped by the check below.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		if (viewHolder != null && viewHolder.imagePlay!=null && viewHolder.circlePlay!=null) {
			viewHolder.imagePlay.setImageResource(progressState==1?R.drawable.search_pause:R.drawable.search_play);
			// Example: state 2 with progress 40 and subProgress 70 sets both to 0, and state 1
			// with the same values sets 40 and 70 and shows pause.
			viewHolder.circlePlay.setMainProgress(progressState==2?0:progress);
			viewHolder.circlePlay.setSubProgress(progressState==2?0:subProgress);
		}
	}
	
	private class ViewHolder{
		private RelativeLayout relativeBackground;
		private TextView textSong;
		private TextView textSinger;
		private LinearLayout linearAdd;
		private ImageView imageMusic;
		private ImageView imagePlay;
		private ImageView imageAdd;
		private CircleProgress circlePlay;
	}
}
