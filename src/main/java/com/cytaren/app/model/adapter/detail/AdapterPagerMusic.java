/*
 * Supplies PlayerView pages to a DirectionalViewPager, and each view itself serves as the page
 * key. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged, such as the one
 * from setViewList, makes the pager drop all pages and add them again.
 */
package com.cytaren.app.model.adapter.detail;

import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cytaren.app.view.player.PlayerView;

import java.util.List;

public class AdapterPagerMusic extends PagerAdapter {
	
	private List<PlayerView> viewList;

	public AdapterPagerMusic(List<PlayerView> viewList) {
		this.viewList = viewList;
	}

	public void setViewList(List<PlayerView> viewList) {
		this.viewList = viewList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return viewList != null ? viewList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (getCount() >= position) {
			// Detaching the view first keeps addView from failing when the page view is still
			// attached to this container.
			destroyItem(container, position, viewList.get(position));
			((DirectionalViewPager) container).addView(viewList.get(position), 0);
			return viewList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Positions at or past the current count are skipped, so pages beyond a shrunken list are
		// not removed here.
		if (getCount() > position) {
			PlayerView view = (PlayerView) object;
			((DirectionalViewPager) container).removeView(view);
		}
	}
}
