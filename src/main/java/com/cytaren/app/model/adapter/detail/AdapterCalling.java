/*
 * Feeds a list of ActivityInfo entries into a list view, one row per entry showing the song and
 * singer names. setInfoList swaps the backing list and refreshes. getView inflates or recycles a
 * row and binds it through getContent. A tap on a row's download area stores that row's entry in a
 * shared field and calls DialogUtil.showLoadingDialog with the fragment's activity.
 */
package com.cytaren.app.model.adapter.detail;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.fragment.custom.ringtone.FragmentRing;
import com.cytaren.app.model.dialog.DialogUtil;

import java.util.List;

public class AdapterCalling extends BaseAdapter {

	/**
	 * Backing list. It may be null until setInfoList is called, and in that case the list shows no
	 * rows.
	 */
	private List<ActivityInfo> infoList;

	private LayoutInflater inflater;
	/**
	 * Holder of the row most recently bound. It is cleared at the start of each getView call and
	 * then reassigned.
	 */
	private ViewHolder holder;

	private FragmentRing fragmentRing;

	public AdapterCalling(FragmentRing fragmentRing, LayoutInflater inflater) {
		this.fragmentRing = fragmentRing;
		this.inflater = inflater;
	}

	public void setInfoList(List<ActivityInfo> infoList) {
		this.infoList = infoList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows, so getView is never asked for a
		// position before data arrives.
		return (infoList == null || infoList.size() <= 0) ? 0 : infoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the ActivityInfo, so callers of getItem receive
		// the index.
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

		// A null convertView means no row is free for reuse. The layout is inflated once and its
		// child views are cached in a tag, so a recycled row skips findViewById.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.custom_ringcalling_item, null);
			holder = new ViewHolder();
			holder.textSong = (TextView) convertView.findViewById(R.id.callingitem_text_song);
			holder.textSinger = (TextView) convertView.findViewById(R.id.callingitem_text_singer);
			holder.downLoad = (LinearLayout) convertView.findViewById(R.id.callingitem_down);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		getContent(holder, position);

		return convertView;
	}

	public void getContent(ViewHolder viewHolder, int position) {

		// The entry is final so the click listener created below keeps this position's entry even
		// after the holder is rebound to another row.
		final ActivityInfo info = infoList.get(position);

		viewHolder.textSong.setText(info.musicname);
		viewHolder.textSinger.setText(info.singername);
		viewHolder.downLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the tapped entry in the shared musicinfo field before the dialog is
				// requested.
				musicinfo = info;
				DialogUtil.showLoadingDialog(fragmentRing.getActivity(), "请稍等", null);
			}
		});
	}

	private UIHandler mUIHandler = new UIHandler();
	private ActivityInfo musicinfo;

	@SuppressLint("HandlerLeak")
	private class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	private class ViewHolder {

		private TextView textSong;
		private TextView textSinger;
		private LinearLayout downLoad;
	}
}
