/*
 * Shows a list of ActivityInfo notices followed by one fixed closing row, so there is always at
 * least one row. getView inflates or reuses a row, resolves the avatar view and calls getContent.
 * getContent treats the last position as the closing row and every earlier position as the notice
 * at the same list index. Notice rows show subject text, music name, relative time and a subject
 * image loaded by ListImageLoader over a placeholder. The closing row hides the notice content and
 * shows the new label and the app icon.
 */
package com.cytaren.app.model.adapter.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.app.model.util.StringUtils;

import java.util.List;

public class AdapterMessageNotice extends BaseAdapter {
	private LayoutInflater inflater;
	private ViewHolder holder;
	private List<ActivityInfo> infoList;
	private ActivityInfo info;
	
	private ListImageLoader listImageLoader;
	
	public AdapterMessageNotice(LayoutInflater inflater) {
		this.inflater = inflater;
		this.listImageLoader = new ListImageLoader(CytarenApplication.getContext());
	}
	
	public void setInfoList(List<ActivityInfo> infoList) {
		this.infoList = infoList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// One extra row is always appended: 3 notices give 4 rows. A null or empty list gives 1,
		// the closing row alone, whose binding never reads infoList.
		if(null != infoList && infoList.size()>0)
			return infoList.size()+1;
		else
			return 1;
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
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.main_message_item_notice, null);
			holder = new ViewHolder();
			holder.linearContent = (LinearLayout)convertView.findViewById(R.id.noticeitem_linear_content);
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.noticeitem_image_icon);
			holder.imageType = (ImageView) convertView.findViewById(R.id.noticeitem_image_type);
			holder.textNew = (TextView) convertView.findViewById(R.id.noticeitem_text_new);
			holder.textName = (TextView) convertView.findViewById(R.id.noticeitem_text_name);
			holder.textSong = (TextView) convertView.findViewById(R.id.noticeitem_text_song);
			holder.textDate = (TextView) convertView.findViewById(R.id.noticeitem_text_time);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// On a view's first bind the icon view becomes its own tag, so imageAvatar read back from
		// it is the same ImageView as imageIcon.
		if(holder.imageIcon.getTag() == null){
			holder.imageIcon.setTag(holder.imageIcon);
		}
		holder.imageAvatar = (ImageView)holder.imageIcon.getTag();
		
		getContent(holder, position);
		return convertView;
	}

	private void getContent(ViewHolder viewHolder, int position) {
		// The last position is the closing row. With 3 notices, position 3 hides the content block
		// and shows the new label, while positions 0–2 do the reverse. All three visibilities are
		// set on every bind because views are recycled between the two kinds of row.
		viewHolder.linearContent.setVisibility((position == getCount() -1)?View.GONE:View.VISIBLE);
		viewHolder.textNew.setVisibility((position == getCount() -1)?View.VISIBLE:View.GONE);
		// INVISIBLE rather than GONE keeps the type icon's space in the layout on the closing row.
		viewHolder.imageType.setVisibility((position == getCount() -1)?View.INVISIBLE:View.VISIBLE);
		
		if(position == getCount() - 1){
			// The closing row leaves the name, song and date texts untouched; they stay hidden
			// inside the content block set GONE above.
			viewHolder.imageAvatar.setImageResource(R.drawable.app_icon);
		}else{
			// Notice rows map straight to infoList indexes, because the extra row comes after all
			// of them.
			info = infoList.get(position);
			viewHolder.textName.setText(info.subjectText);
			viewHolder.textSong.setText(info.musicname);
			viewHolder.textDate.setText(StringUtils.friendly_time(info.dateCreated));
			
			// The placeholder comes first and then the load for subjectImg, so a recycled row does
			// not show the previous notice's image.
			viewHolder.imageAvatar.setImageResource(R.drawable.default_avatar_240x240);
			this.listImageLoader.downloadSquareIcon(info.subjectImg, viewHolder.imageAvatar);
		}
			
	}

	
	private class ViewHolder {
		private LinearLayout linearContent;
		private ImageView imageIcon;
		private ImageView imageAvatar;
		private ImageView imageType;
		private TextView textNew;
		private TextView textName;
		private TextView textSong;
		private TextView textDate;
	}
}
