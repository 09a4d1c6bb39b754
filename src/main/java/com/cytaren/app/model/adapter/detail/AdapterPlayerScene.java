/*
 * Shows a fixed two-page grid of scene shortcuts built in the constructor. Page 0 fills eight
 * slots, four top and four bottom, with the first eight scenes; page 1 shows only the ninth scene
 * in the first slot and hides the other seven. Scene names, ids and background drawables come from
 * two parallel lists filled by initScene, where index i of one matches index i of the other.
 * Tapping a slot asks the owning FragmentPlayer to dismiss its scene popup, then opens
 * SceneDialogActivity with that scene's id and name.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.control.activity.dialog.SceneDialogActivity;
import com.cytaren.app.control.fragment.detail.FragmentPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签★
 */
public class AdapterPlayerScene extends BaseAdapter{

	// ======全局变量声明=========================
	private SceneInfo sceneInfo;
	/**
	 * Owner of the popup; it is used both to dismiss the popup on a tap and as the source of the
	 * Activity passed to SceneDialogActivity.
	 */
	private FragmentPlayer fragmentPlayer;
	private LayoutInflater inflater;
	/**
	 * Nine scenes in display order: indices 0 to 7 belong to page 0 and index 8 to page 1.
	 */
	private List<SceneInfo> sceneList;
	/**
	 * Background drawable per scene, in the same order as sceneList; the two lists must stay the
	 * same length and aligned.
	 */
	private List<Integer> sceneDrawableList;

	public AdapterPlayerScene(FragmentPlayer fragmentPlayer, LayoutInflater inflater) {
		this.fragmentPlayer = fragmentPlayer;
		this.inflater = inflater;
		// Both lists are filled here once, so getContent can index them directly without null or
		// size checks.
		initScene();
	}
	@Override
	public int getCount() {
		// Fixed at two pages, matching the two branches in getContent; a third position would
		// match neither branch, and its row would keep whatever a previous bind left in it.
		return 2;
	}
	@Override
	public Object getItem(int position) {
		// Returns the page index itself; there is no per-page data object.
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
		// Each view is looked up once on inflation and cached in the holder stored as the row's
		// tag, so recycled rows skip the findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.detail_player_scene_item, null);
			holder = new ViewHolder();
			holder.imageTopone = (ImageView) convertView.findViewById(R.id.sceneitem_image_topone);
			holder.imageToptwo = (ImageView) convertView.findViewById(R.id.sceneitem_image_toptwo);
			holder.imageTopthree = (ImageView) convertView.findViewById(R.id.sceneitem_image_topthree);
			holder.imageTopfour = (ImageView) convertView.findViewById(R.id.sceneitem_image_topfour);
			holder.imageBottomone = (ImageView) convertView.findViewById(R.id.sceneitem_image_bottomone);
			holder.imageBottomtwo = (ImageView) convertView.findViewById(R.id.sceneitem_image_bottomtwo);
			holder.imageBottomthree = (ImageView) convertView.findViewById(R.id.sceneitem_image_bottomthree);
			holder.imageBottomfour = (ImageView) convertView.findViewById(R.id.sceneitem_image_bottomfour);
			holder.textTopone = (TextView) convertView.findViewById(R.id.sceneitem_text_topone);
			holder.textToptwo = (TextView) convertView.findViewById(R.id.sceneitem_text_toptwo);
			holder.textTopthree = (TextView) convertView.findViewById(R.id.sceneitem_text_topthree);
			holder.textTopfour = (TextView) convertView.findViewById(R.id.sceneitem_text_topfour);
			holder.textBottomone = (TextView) convertView.findViewById(R.id.sceneitem_text_bottomone);
			holder.textBottomtwo = (TextView) convertView.findViewById(R.id.sceneitem_text_bottomtwo);
			holder.textBottomthree = (TextView) convertView.findViewById(R.id.sceneitem_text_bottomthree);
			holder.textBottomfour = (TextView) convertView.findViewById(R.id.sceneitem_text_bottomfour);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		getContent(holder, position);

		return convertView;
	}

	private void getContent(ViewHolder holder, int position) {
		// Page 0 sets the visibility, background, name and click target of all eight slots, since
		// its row may be the one page 1 hid seven of.
		if(position==0){
			// Slot one is never hidden by either page, so unlike the other seven it needs no
			// setVisibility call.
			holder.imageTopone.setBackgroundResource(sceneDrawableList.get(0));
			holder.textTopone.setText(sceneList.get(0).name);
			// A fresh listener is set on each bind, replacing any listener the recycled view had
			// from the other page.
			holder.imageTopone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed before the jump, so it is gone when
					// SceneDialogActivity opens; every slot below repeats these two steps with its
					// own index.
					fragmentPlayer.dismissScenePop();
					SceneDialogActivity.jumpScenePublic(fragmentPlayer.getActivity(),
							sceneList.get(0).id, sceneList.get(0).name);
				}
			});

			holder.imageToptwo.setVisibility(View.VISIBLE);
			holder.imageToptwo.setBackgroundResource(sceneDrawableList.get(1));
			holder.textToptwo.setText(sceneList.get(1).name);
			holder.imageToptwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentPlayer.dismissScenePop();
					SceneDialogActivity.jumpScenePublic(fragmentPlayer.getActivity(),
							sceneList.get(1).id, sceneList.get(1).name);
				}
			});

			holder.imageTopthree.setVisibility(View.VISIBLE);
			holder.imageTopthree.setBackgroundResource(sceneDrawableList.get(2));
			holder.textTopthree.setText(sceneList.get(2).name);
			holder.imageTopthree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentPlayer.dismissScenePop();
					SceneDialogActivity.jumpScenePublic(fragmentPlayer.getActivity(),
							sceneList.get(2).id, sceneList.get(2).name);
				}
			});

			holder.imageTopfour.setVisibility(View.VISIBLE);
			holder.imageTopfour.setBackgroundResource(sceneDrawableList.get(3));
			holder.textTopfour.setText(sceneList.get(3).name);
			holder.imageTopfour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentPlayer.dismissScenePop();
					SceneDialogActivity.jumpScenePublic(fragmentPlayer.getActivity(),
							sceneList.get(3).id, sceneList.get(3).name);
				}
			});

			holder.imageBottomone.setVisibility(View.VISIBLE);
			holder.imageBottomone.setBackgroundResource(sceneDrawableList.get(4));
			holder.textBottomone.setText(sceneList.get(4).name);
			holder.imageBottomone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentPlayer.dismissScenePop();
					SceneDialogActivity.jumpScenePublic(fragmentPlayer.getActivity(),
							sceneList.get(4).id, sceneList.get(4).name);
				}
			});

			holder.imageBottomtwo.setVisibility(View.VISIBLE);
			holder.imageBottomtwo.setBackgroundResource(sceneDrawableList.get(5));
			holder.textBottomtwo.setText(sceneList.get(5).name);
			holder.imageBottomtwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentPlayer.dismissScenePop();
					SceneDialogActivity.jumpScenePublic(fragmentPlayer.getActivity(),
							sceneList.get(5).id, sceneList.get(5).name);
				}
			});

			holder.imageBottomthree.setVisibility(View.VISIBLE);
			holder.imageBottomthree.setBackgroundResource(sceneDrawableList.get(6));
			holder.textBottomthree.setText(sceneList.get(6).name);
			holder.imageBottomthree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentPlayer.dismissScenePop();
					SceneDialogActivity.jumpScenePublic(fragmentPlayer.getActivity(),
							sceneList.get(6).id, sceneList.get(6).name);
				}
			});

			holder.imageBottomfour.setVisibility(View.VISIBLE);
			// Index 7 is the last scene on page 0; index 8 is left for page 1.
			holder.imageBottomfour.setBackgroundResource(sceneDrawableList.get(7));
			holder.textBottomfour.setText(sceneList.get(7).name);
			holder.imageBottomfour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentPlayer.dismissScenePop();
					SceneDialogActivity.jumpScenePublic(fragmentPlayer.getActivity(),
							sceneList.get(7).id, sceneList.get(7).name);
				}
			});

		}else if(position==1){
			// 只显示一个情景
			holder.imageTopone.setBackgroundResource(sceneDrawableList.get(8));
			// Page 1 reuses the first slot for scene 8 and overwrites the name, drawable and click
			// target that page 0 left there.
			holder.textTopone.setText(sceneList.get(8).name);
			holder.imageTopone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentPlayer.dismissScenePop();
					SceneDialogActivity.jumpScenePublic(fragmentPlayer.getActivity(),
							sceneList.get(8).id, sceneList.get(8).name);
				}
			});
			// Hidden slots keep their old click listeners, but views set to GONE receive no taps.
			holder.imageToptwo.setVisibility(View.GONE);
			// Only the label's text is cleared; its visibility is left as is, so an empty label
			// stays in the layout.
			holder.textToptwo.setText("");
			holder.imageTopthree.setVisibility(View.GONE);
			holder.textTopthree.setText("");
			holder.imageTopfour.setVisibility(View.GONE);
			holder.textTopfour.setText("");
			holder.imageBottomone.setVisibility(View.GONE);
			holder.textBottomone.setText("");
			holder.imageBottomtwo.setVisibility(View.GONE);
			holder.textBottomtwo.setText("");
			holder.imageBottomthree.setVisibility(View.GONE);
			holder.textBottomthree.setText("");
			holder.imageBottomfour.setVisibility(View.GONE);
			holder.textBottomfour.setText("");
		}
	}

	private void initScene() {
		// The order of additions defines the index every slot in getContent uses; inserting or
		// reordering here shifts which scene each slot opens.
		sceneList = new ArrayList<SceneInfo>();

		// The sceneInfo field is reused as a scratch reference, but each scene is a new SceneInfo
		// object, so the list holds nine distinct entries.
		sceneInfo = new SceneInfo();
		// The id is what jumpScenePublic receives on a tap; the name is both the slot label and
		// passed along with it.
		sceneInfo.id = 12;
		sceneInfo.name = "起床";
		sceneList.add(sceneInfo);

		sceneInfo = new SceneInfo();
		sceneInfo.id = 24;
		sceneInfo.name = "睡觉";
		sceneList.add(sceneInfo);

		sceneInfo = new SceneInfo();
		sceneInfo.id = 14;
		sceneInfo.name = "在路上";
		sceneList.add(sceneInfo);

		sceneInfo = new SceneInfo();
		sceneInfo.id = 11;
		sceneInfo.name = "工作";
		sceneList.add(sceneInfo);

		sceneInfo = new SceneInfo();
		sceneInfo.id = 29;
		sceneInfo.name = "阅读";
		sceneList.add(sceneInfo);

		sceneInfo = new SceneInfo();
		sceneInfo.id = 13;
		sceneInfo.name = "运动";
		sceneList.add(sceneInfo);

		sceneInfo = new SceneInfo();
		sceneInfo.id = 18;
		sceneInfo.name = "下午茶";
		sceneList.add(sceneInfo);

		sceneInfo = new SceneInfo();
		sceneInfo.id = 26;
		sceneInfo.name = "聚会";
		sceneList.add(sceneInfo);

		// 第二页
		sceneInfo = new SceneInfo();
		// The ninth scene, the only one shown on page 1.
		sceneInfo.id = 30;
		sceneInfo.name = "XXOO";
		sceneList.add(sceneInfo);

		// Drawables must follow exactly the sceneList order above, nine entries, since getContent
		// reads both lists with the same index.
		sceneDrawableList = new ArrayList<Integer>();
		sceneDrawableList.add(R.drawable.home_wakeup);
		sceneDrawableList.add(R.drawable.home_sleep);
		sceneDrawableList.add(R.drawable.home_onroad);
		sceneDrawableList.add(R.drawable.home_work);
		sceneDrawableList.add(R.drawable.home_read);
		sceneDrawableList.add(R.drawable.home_sport);
		sceneDrawableList.add(R.drawable.home_tea);
		sceneDrawableList.add(R.drawable.home_party);
		sceneDrawableList.add(R.drawable.home_ooxx);
	}

	/**
	 * 布局控件
	 */
	private class ViewHolder {
		/**
		 * Slots are named by row (top, bottom) and column (one to four); each image pairs with the
		 * text of the same name.
		 */
		private ImageView imageTopone,imageToptwo,imageTopthree,imageTopfour;
		private ImageView imageBottomone,imageBottomtwo,imageBottomthree,imageBottomfour;

		private TextView textTopone,textToptwo,textTopthree,textTopfour;
		private TextView textBottomone,textBottomtwo,textBottomthree,textBottomfour;
	}

}
