/*
 * Binds a list of ActivityInfo song entries to rows for FragmentMineLocal, showing title, singer,
 * a source badge, album art and a playing marker. The fragment passes the list in through
 * setInfoList and the playback state through playing, and each of these redraws the list. getView
 * reuses or inflates a row with a ViewHolder, and getContent fills that row for one position. Taps
 * on the row's more area go back to the fragment's operate dialog.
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
import com.cytaren.app.control.fragment.detail.FragmentMineLocal;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.app.model.util.LocalAlbumUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterMineLocal extends BaseAdapter {
	
	private FragmentMineLocal fragmentMineLocal;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private List<ActivityInfo> infoList;
	private ActivityInfo info;
	/**
	 * Indexed by info.type minus 2, so type 2 takes the first badge and type 3 the second.
	 */
	private List<Integer> fromDrawableList;
	private String[] split;
	private ListImageLoader listImageLoader;
	private boolean isPlaying;
	/**
	 * A value of -1 matches no row, so no playing marker shows until playing is called.
	 */
	private int playIndex;

	public AdapterMineLocal(FragmentMineLocal fragmentMineLocal,
			LayoutInflater inflater) {
		this.inflater = inflater;
		this.fragmentMineLocal = fragmentMineLocal;
		fromDrawableList = new ArrayList<Integer>();
		fromDrawableList.add(R.drawable.local_from_download_17x19);
		fromDrawableList.add(R.drawable.local_from_ipod_17x19);
		listImageLoader = new ListImageLoader(fragmentMineLocal.getActivity());
		isPlaying = false;
		playIndex = -1;
	}

	public void setInfoList(List<ActivityInfo> infoList) {
		this.infoList = infoList;
		notifyDataSetChanged();
	}
	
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
		// Null and empty lists both give 0 rows, so getContent never reads from a missing list.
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.detail_mine_item_local, null);
			holder = new ViewHolder();
			holder.relativeBackground = (RelativeLayout) convertView.findViewById(R.id.detailminelocalitem_relative_background);
			holder.imageAlbum = (ImageView) convertView.findViewById(R.id.detailminelocalitem_image_album);
			holder.imagePlaying = (ImageView) convertView.findViewById(R.id.detailminelocalitem_image_playing);
			holder.imageFrom = (ImageView) convertView.findViewById(R.id.detailminelocalitem_image_from);
			holder.textSong = (TextView) convertView.findViewById(R.id.detailminelocalitem_text_song);
			holder.textSinger = (TextView) convertView.findViewById(R.id.detailminelocalitem_text_singer);
			holder.linearMore = (LinearLayout) convertView.findViewById(R.id.detailminelocalitem_linear_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The album view's tag is filled with the view itself when it is empty, and imageMusic is
		// then read back from that tag.
		if (holder.imageAlbum.getTag() == null) {
			holder.imageAlbum.setTag(holder.imageAlbum);
		}
		holder.imageMusic = (ImageView) holder.imageAlbum.getTag();
		getContent(holder, position);
		return convertView;
	}

	private void getContent(ViewHolder viewHolder, final int position) {
		info = infoList.get(position);
		// Even positions get the white selector and odd ones the gray, so row 4 is white and row 5
		// is gray.
		viewHolder.relativeBackground.setBackgroundResource((position % 2 == 0 ? R.drawable.list_selector_white : R.drawable.list_selector_gray));
		viewHolder.imagePlaying.setVisibility((isPlaying && position == playIndex ? View.VISIBLE : View.GONE));
		// Any type other than 2 or 3 falls outside the two-entry badge list, and get throws.
		viewHolder.imageFrom.setBackgroundResource(fromDrawableList.get(info.type - 2));
		viewHolder.textSong.setText(info.musicname);
		viewHolder.textSinger.setText(info.singername);

		// The cover is reset first so a recycled row does not keep the previous entry's art while
		// a download is pending or when no artwork applies.
		viewHolder.imageMusic.setImageResource(R.drawable.default_album_100x100);
		if (info.image != null) {
			if (info.type == 2) {
				listImageLoader.downloadImage(info.image, viewHolder.imageMusic);
			} else {
				// For these entries the image string holds two comma-separated numbers, so "12,34"
				// gives 12 and 34 for getArtwork. Any other part count keeps the default cover,
				// and a non-numeric part makes Long.parseLong throw.
				split = info.image.split(",");
				if (split.length == 2) {
					viewHolder.imageMusic.setImageBitmap(LocalAlbumUtil
							.getArtwork(fragmentMineLocal.getActivity(),
									Long.parseLong(split[0]),
									Long.parseLong(split[1]), true));
				}
			}
		}

		// The listener is set again on each bind so a recycled row reports its current position to
		// showOperateDialog.
		viewHolder.linearMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentMineLocal.showOperateDialog(position);
			}
		});
	}

	private class ViewHolder {
		private RelativeLayout relativeBackground;
		private ImageView imageAlbum;
		private ImageView imageMusic;
		private ImageView imagePlaying;
		private ImageView imageFrom;
		private TextView textSong;
		private TextView textSinger;
		private LinearLayout linearMore;
	}
}
