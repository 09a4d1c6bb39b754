/*
 * Supplies a fixed menu of five share options to a list widget, with no backing data: the row
 * count is constant and each position maps to a hard-coded icon and label. getView inflates or
 * reuses a row view with its ViewHolder kept in the view's tag. getContent then sets the
 * alternating background and picks the icon and text from the position alone. Position 0 is the
 * add-to-scene entry, position 4 is the system share entry, and positions 1–3 are the other share
 * targets.
 */
package com.cytaren.app.model.adapter.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.R;

public class AdapterShareSocial extends BaseAdapter {
	private LayoutInflater inflater;
	private ViewHolder holder;

	
	public AdapterShareSocial(LayoutInflater inflater) {
		this.inflater = inflater;
	}
	
	@Override
	public int getCount() {
		// Has to match the five cases in getContent's switch; a position outside 0–4 would keep
		// whatever icon and label a recycled view last had.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, which is also the option's index in getContent's switch.
		return position;
	}

	@Override
	public long getItemId(int itemId) {
		return itemId;
	}
	
	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder field is shared across calls and reassigned on every bind, so it only
		// describes the row being bound now.
		holder = null;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_share_item_social, null);
			holder = new ViewHolder();
			holder.relativeBackground = (RelativeLayout) convertView.findViewById(R.id.sharesocialitem_relative_background);
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.sharesocialitem_image_icon);
			holder.textName = (TextView) convertView.findViewById(R.id.sharesocialitem_text_name);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		getContent(holder, position);
		return convertView;
	}

	private void getContent(ViewHolder viewHolder, int position) {
		// Even positions are white and odd ones gray, so rows 0, 2 and 4 are white and rows 1 and
		// 3 are gray.
		viewHolder.relativeBackground.setBackgroundResource((position % 2 == 0)?R.drawable.list_selector_white:R.drawable.list_selector_gray);
		
		// The position alone selects the option, so reordering these cases changes which icon and
		// label each row index shows.
		switch (position) {
		case 0: {
			viewHolder.imageIcon.setImageResource(R.drawable.share_add);
			viewHolder.textName.setText("添加到场景");
		}
			break;
		case 1: {
			viewHolder.imageIcon.setImageResource(R.drawable.icon_sina);
			viewHolder.textName.setText("分享到新浪微博");
		}
			break;
		
		case 2: {
			viewHolder.imageIcon.setImageResource(R.drawable.share_wxtimeline);
			viewHolder.textName.setText("分享到微信朋友圈");
		}
			break;
		case 3: {
			viewHolder.imageIcon.setImageResource(R.drawable.share_wxfriend);
			viewHolder.textName.setText("点歌给微信好友");
		}
			break;
		case 4: {
			viewHolder.imageIcon.setImageResource(R.drawable.share_shareto);
			viewHolder.textName.setText("系统分享");
		}
			break;
		}
		
	}

	
	private class ViewHolder {
		private RelativeLayout relativeBackground;
		private ImageView imageIcon;
		private TextView textName;
	}
}
