/*
 * Lists liked songs with album art, a download status icon, a playing marker and a more button
 * that opens FragmentMineLike's operation dialog for the row. Playback state lives in isPlaying
 * and playIndex. playing() sets both together and refreshes the list, so only the matching row
 * shows the marker. getView recycles rows through a tagged holder, and getContent binds each
 * ActivityInfo and maps its status code to one of three icons.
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
import com.cytaren.app.control.fragment.detail.FragmentMineLike;
import com.cytaren.app.model.load.image.ListImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdapterMineLike extends BaseAdapter {

	private List<ActivityInfo> infoList;
	private ActivityInfo info;
	/**
	 * Status icons are indexed by status minus one: 1 is downloaded, 2 is downloading and 3 is
	 * queued.
	 */
	private List<Integer> statusDrawableList;
	private boolean isPlaying;
	/**
	 * The value -1 matches no position, so no row shows the playing marker until playing() is
	 * called.
	 */
	private int playIndex;

	private LayoutInflater inflater;
	private ViewHolder holder;

	private ListImageLoader listImageLoader;

	private FragmentMineLike fragmentMineLike;

	public AdapterMineLike(FragmentMineLike fragmentMineLike, LayoutInflater inflater) {

		this.fragmentMineLike = fragmentMineLike;
		this.inflater = inflater;

		statusDrawableList = new ArrayList<Integer>();
		statusDrawableList.add(R.drawable.like_status_downloaded_19x18);
		statusDrawableList.add(R.drawable.like_status_downloading_19x18);
		statusDrawableList.add(R.drawable.like_status_queue_19x18);

		this.listImageLoader = new ListImageLoader(fragmentMineLike.getActivity());

		isPlaying = false;
		playIndex = -1;
	}

	public void setInfoList(List<ActivityInfo> infoList) {
		this.infoList = infoList;
		notifyDataSetChanged();
	}

	/**
	 * Both values change before the single refresh, so every rebound row sees a consistent pair.
	 */
	public void playing(boolean isPlaying, int playIndex) {
		this.isPlaying = isPlaying;
		this.playIndex = playIndex;
		notifyDataSetChanged();
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public int getPlayIndex() {
		return playIndex;
	}

	@Override
	public int getCount() {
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

			convertView = inflater.inflate(R.layout.detail_mine_item_like, null);
			holder = new ViewHolder();
			holder.relativeBackground = (RelativeLayout) convertView.findViewById(R.id.detailminelikeitem_relative_background);
			holder.imageAlbum = (ImageView) convertView.findViewById(R.id.detailminelikeitem_image_album);
			holder.imagePlaying = (ImageView) convertView.findViewById(R.id.detailminelikeitem_image_playing);
			holder.imageStatus = (ImageView) convertView.findViewById(R.id.detailminelikeitem_image_status);
			holder.textSong = (TextView) convertView.findViewById(R.id.detailminelikeitem_text_song);
			holder.textSinger = (TextView) convertView.findViewById(R.id.detailminelikeitem_text_singer);

			holder.linearMore = (LinearLayout) convertView.findViewById(R.id.detailminelikeitem_linear_more);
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

	private void getContent(ViewHolder viewHolder, final int position) {

		info = infoList.get(position);

		viewHolder.relativeBackground.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_white
				: R.drawable.list_selector_gray);

		// The marker needs both conditions. For example, playing(false, 3) still hides it on row
		// 3, even though the index matches.
		viewHolder.imagePlaying.setVisibility(isPlaying && position == playIndex ? View.VISIBLE : View.GONE);

		// Status 0 and 4 show no icon. Any other value must be 1 to 3, because status minus one
		// indexes the three-entry list.
		if (info.status == 0 || info.status == 4) {
			viewHolder.imageStatus.setVisibility(View.GONE);
		} else {
			viewHolder.imageStatus.setVisibility(View.VISIBLE);
			// For example, status 2 gives index 1, which is the downloading drawable.
			viewHolder.imageStatus.setBackgroundResource(statusDrawableList.get(info.status - 1));
		}

		viewHolder.textSong.setText(info.musicname);
		viewHolder.textSinger.setText(info.singername);

		// The default cover is set before the optional download, so a recycled row does not keep
		// the previous song's art.
		viewHolder.imageMusic.setImageResource(R.drawable.default_album_100x100);
		if (info.image != null) {
			listImageLoader.downloadImage(info.image, viewHolder.imageMusic);
		}

		viewHolder.linearMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures the final position, because the shared info field will
				// have moved on to later rows by the time of the tap.
				fragmentMineLike.showOperateDialog(position);
			}
		});
	}

	private class ViewHolder {

		private RelativeLayout relativeBackground;
		private ImageView imageAlbum;
		private ImageView imagePlaying;
		private ImageView imageStatus;
		private TextView textSong;
		private TextView textSinger;
		private LinearLayout linearMore;

		private ImageView imageMusic;
	}
}
