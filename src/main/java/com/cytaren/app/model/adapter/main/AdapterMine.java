/*
 * Adapter for the five fixed rows of the personal centre. Each row takes its icon and name from
 * parallel arrays by position. The scene, like and local rows, positions 1 to 3, also show a count
 * held in a three-slot array. setNumber updates one slot and refreshes the list.
 */
package com.cytaren.app.model.adapter.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytaren.app.R;

/**
 * 个人中心的五行：动态、场景、喜欢、本地、黑名单。场景、喜欢、本地三行显示数量，setNumber的0、1、2依次对应它们。
 */
public class AdapterMine extends BaseAdapter {
	/**
	 * ICONS and NAMES are parallel, so position i gets the ith icon and name.
	 */
	private static final int[] ICONS = { R.drawable.mine_dynmic, R.drawable.mine_scene,
			R.drawable.mine_like, R.drawable.mine_local, R.drawable.mine_black };
	private static final String[] NAMES = { "我的动态", "我的场景", "我的喜欢", "我的本地", "我的黑名单" };

	private LayoutInflater inflater;
	/** 场景、喜欢、本地的数量 */
	private int[] numbers = new int[3];

	public AdapterMine(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/** 设置第slot个数量（0场景、1喜欢、2本地）并刷新 */
	public void setNumber(int slot, int count) {
		// slot must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
		numbers[slot] = count;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return NAMES.length;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the holder kept in the view tag instead of calling findViewById
		// again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_mine_item, null);
			holder = new ViewHolder();
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.mineitem_image_icon);
			holder.textName = (TextView) convertView.findViewById(R.id.mineitem_text_name);
			holder.textCount = (TextView) convertView.findViewById(R.id.mineitem_text_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imageIcon.setImageResource(ICONS[position]);
		holder.textName.setText(NAMES[position]);
		// 动态和黑名单没有数量
		if (position >= 1 && position <= 3) {
			holder.textCount.setVisibility(View.VISIBLE);
			// The slot is position minus one; for example position 2, the like row, shows
			// numbers[1].
			holder.textCount.setText(String.valueOf(numbers[position - 1]));
		} else {
			// Hiding the count explicitly is needed because a recycled view may still have it
			// visible from a counted row.
			holder.textCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView imageIcon;
		private TextView textName;
		private TextView textCount;
	}
}
