/*
 * Shows guide rows from two parallel lists passed together to setInfoList, each row pairing a tip
 * text with a drawable. The row count comes from the tip list alone, so the drawable list must
 * hold at least as many entries. getView recycles rows through a tagged holder, and getContent
 * fills the text and the image background using the same index.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytaren.app.R;

import java.util.List;

public class AdapterGuide extends BaseAdapter {

	private List<String> tipList;
	private List<Integer> drawableList;

	private LayoutInflater inflater;

	public AdapterGuide(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public void setInfoList(List<String> tipList, List<Integer> drawableList) {
		this.tipList = tipList;
		this.drawableList = drawableList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty tip list gives zero rows.
		return (tipList == null || tipList.size() <= 0) ? 0 : tipList.size();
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

		ViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.detail_guide_item, null);
			holder = new ViewHolder();
			holder.textGuide = (TextView) convertView.findViewById(R.id.guideitem_text_guide);
			holder.imageGuide = (ImageView) convertView.findViewById(R.id.guideitem_image_guide);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The image view is tagged with itself on its first bind, so imageTips below always refers
		// to the same ImageView as imageGuide.
		if (holder.imageGuide.getTag() == null) {
			holder.imageGuide.setTag(holder.imageGuide);
		}
		holder.imageTips = (ImageView) holder.imageGuide.getTag();

		getContent(holder, position);

		return convertView;
	}

	private void getContent(ViewHolder viewHolder, int position) {

		viewHolder.textGuide.setText(tipList.get(position));
		// Sets the drawable as the view's background, not as its image content.
		viewHolder.imageTips.setBackgroundResource(drawableList.get(position));
	}

	private class ViewHolder {

		private TextView textGuide;
		private ImageView imageGuide;
		private ImageView imageTips;
	}
}
