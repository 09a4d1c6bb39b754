/*
 * Hosts two child pages in a ViewPager: notices at index 0 and letters at index 1. Tab headers
 * switch the page, and a background image shows which tab is selected. Each tab has a badge that
 * is visible while its pending count in Config (PUSH_SUBCOUNT_LIKE or PUSH_SUBCOUNT_LETTER) is
 * non-null. A badge is cleared when three things hold: its page is current, its child has reported
 * a finished load through the SubmitListener, and its count is non-null. Clearing hides the badge
 * and submits type 13 or 14, which sends the update calls to WebExtra. That request then nulls the
 * count and broadcasts REFRESH_TYPE_PUSHCHANGE. The shared state between the pager callbacks and
 * the child listeners is currentIndex together with the two loaded flags.
 */
package com.cytaren.app.control.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cytaren.app.R;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.web.WebExtra;
import com.cytaren.app.model.dialog.SubmitListener;

/**
 * 控制首页->消息
 */
public class FragmentMessage extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
	private ImageView imageBackground;
	private RelativeLayout relativeNotice;
	private RelativeLayout relativeLetter;
	private ImageView imageNotice;
	private ImageView imageLetter;
	private ViewPager pagerMain;
	private AdapterMessage adapterMessage;
	/**
	 * Index of the page on screen, kept in step by onPageSelected and set directly in viewInit and
	 * obtainRefresh; the child listeners read it to decide whether to clear a badge.
	 */
	private int currentIndex;
	/**
	 * Set to false when the notice child reports a load start (-1) and to true on any other
	 * report, so a badge is never cleared while that list is reloading.
	 */
	private boolean isNoticeLoaded;
	private boolean isLetterLoaded;
	private FragmentMessageNotice fragmentMessageNotice;
	private FragmentMessageLetter fragmentMessageLetter;
	
	@Override
	public View viewBindLayout(LayoutInflater layout) {
		return layout.inflate(R.layout.main_message, null);
	}
	
	@Override
	public void viewBindId(View viewRoot) {
		imageBackground = (ImageView) viewRoot.findViewById(R.id.message_image_background);
		relativeNotice = (RelativeLayout) viewRoot.findViewById(R.id.message_relative_notice);
		relativeLetter = (RelativeLayout) viewRoot.findViewById(R.id.message_relative_letter);
		imageNotice = (ImageView) viewRoot.findViewById(R.id.message_image_notice);
		imageLetter = (ImageView) viewRoot.findViewById(R.id.message_image_letter);
		pagerMain = (ViewPager) viewRoot.findViewById(R.id.message_pager_main);
	}
	
	@Override
	public void viewBindListener() {
		relativeNotice.setOnClickListener(this);
		relativeLetter.setOnClickListener(this);
		pagerMain.setOnPageChangeListener(this);
	}
	
	@Override
	public void resourcesInit(Bundle savedState) {
        // Both children are built here, before viewInit creates the pager adapter that returns
        // these same instances, so the listeners set below stay attached to the pages actually
        // shown.
        fragmentMessageNotice = new FragmentMessageNotice();
        fragmentMessageLetter = new FragmentMessageLetter();
        fragmentMessageNotice.setSubmitListener(new SubmitListener() {
			@Override
			public void onSubmitListener(int type) {
				// Example: the child calls back with type 1, so loaded becomes true. If the notice
				// page is current and a like count is pending, the badge hides and type 13 is
				// submitted.
				isNoticeLoaded = (type != -1);
				if (isNoticeLoaded && currentIndex == 0) {
					if (Config.PUSH_SUBCOUNT_LIKE != null) {
			        	imageNotice.setVisibility(View.GONE);
						submitData(13, false, null);
					}
				}
			}
        });
        fragmentMessageLetter.setSubmitListener(new SubmitListener() {
			@Override
			public void onSubmitListener(int type) {
				isLetterLoaded = (type != -1);
				if (isLetterLoaded && currentIndex == 1) {
					if (Config.PUSH_SUBCOUNT_LETTER != null) {
			        	imageLetter.setVisibility(View.GONE);
						submitData(14, false, null);
					}
				}
			}
        });
	}
	
	@Override
	public void viewInit(LayoutInflater layout) {
        imageBackground.setBackgroundResource(R.drawable.message_notice_left);
        adapterMessage = new AdapterMessage(getChildFragmentManager());
		pagerMain.setAdapter(adapterMessage);
		// With only two pages, a limit of 2 keeps both children created, so neither page is
		// rebuilt while switching tabs.
		pagerMain.setOffscreenPageLimit(2);
        imageNotice.setVisibility(Config.PUSH_SUBCOUNT_LIKE == null ? View.GONE : View.VISIBLE);
        imageLetter.setVisibility(Config.PUSH_SUBCOUNT_LETTER == null ? View.GONE : View.VISIBLE);
        // The letter page is opened first when letters are pending; otherwise the notice page
        // opens first.
        currentIndex = (Config.PUSH_SUBCOUNT_LETTER == null ? 0 : 1);
        pagerMain.setCurrentItem(currentIndex);
        // The background is set again from the chosen index, because the line at the top of this
        // method always assumes the notice tab.
        imageBackground.setBackgroundResource(currentIndex == 0 ? R.drawable.message_notice_left : R.drawable.message_notice_right);
	}
	
	@Override
	public void resourcesRecycle() {
	}
	
	@Override
	public void obtainRefresh(int refreshType, Bundle refreshData) {
		if (refreshType == ActivityUtil.REFRESH_TYPE_PUSHCHANGE) {
			final String push = refreshData.getString("push");
			// Only a broadcast carrying a non-null "push" string re-reads the badge state and
			// reselects the page.
			if (push != null) {
		        imageNotice.setVisibility(Config.PUSH_SUBCOUNT_LIKE == null ? View.GONE : View.VISIBLE);
		        imageLetter.setVisibility(Config.PUSH_SUBCOUNT_LETTER == null ? View.GONE : View.VISIBLE);
		        currentIndex = (Config.PUSH_SUBCOUNT_LETTER == null ? 0 : 1);
		        pagerMain.setCurrentItem(currentIndex);
			}
		}
	}
	
	@Override
	public void obtainStart(int obtainType) {
	}

	@Override
	public void obtainData(int obtainType) {
		if (obtainType == 13) {
			// Both update calls use the same session credentials; the first passes the push type
			// and the second passes the pending count being acknowledged.
			WebExtra.getUpdatePush(Constants.userInfo.sid, Constants.userInfo.auth_token, Config.PUSH_TYPE_LIKE);
			WebExtra.getUpdatePushAll(Constants.userInfo.sid, Constants.userInfo.auth_token, Config.PUSH_SUBCOUNT_LIKE);
		} else if (obtainType == 14) {
			WebExtra.getUpdatePush(Constants.userInfo.sid, Constants.userInfo.auth_token, Config.PUSH_TYPE_LETTER);
			WebExtra.getUpdatePushAll(Constants.userInfo.sid, Constants.userInfo.auth_token, Config.PUSH_SUBCOUNT_LETTER);
		}
	}

	@Override
	public void obtainEnd(int obtainType) {
		if (obtainType == 13) {
			// Nulling the count after the update means later page selections and child callbacks
			// find it null and do not submit again.
			Config.PUSH_SUBCOUNT_LIKE = null;
			// The broadcast lets other screens listening for push changes refresh their own
			// indicators.
			ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_PUSHCHANGE, null);
		} else if (obtainType == 14) {
			Config.PUSH_SUBCOUNT_LETTER = null;
			ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_PUSHCHANGE, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_relative_notice:
			pagerMain.setCurrentItem(0);
			break;
		case R.id.message_relative_letter:
			pagerMain.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int index) {
	}

	@Override
	public void onPageScrolled(int index, float offset, int pixelOffset) {
	}

	@Override
	public void onPageSelected(int index) {
        imageBackground.setBackgroundResource(index == 0 ? R.drawable.message_notice_left : R.drawable.message_notice_right);
		currentIndex = index;
		// The same badge check as in the child listeners, so a badge also clears when the user
		// moves to a page whose list has already finished loading.
		if (isNoticeLoaded && currentIndex == 0) {
			if (Config.PUSH_SUBCOUNT_LIKE != null) {
	        	imageNotice.setVisibility(View.GONE);
				submitData(13, false, null);
			}
		}
		if (isLetterLoaded && currentIndex == 1) {
			if (Config.PUSH_SUBCOUNT_LETTER != null) {
	        	imageLetter.setVisibility(View.GONE);
				submitData(14, false, null);
			}
		}
	}
	
	/**
	 * A fixed two-page adapter; getItem hands back the prebuilt child fragments instead of
	 * creating new ones, so the listeners from resourcesInit remain in effect.
	 */
	private class AdapterMessage extends FragmentStatePagerAdapter {

		public AdapterMessage(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}
		
		@Override
		public Fragment getItem(int index) {
			return index == 0 ? fragmentMessageNotice : fragmentMessageLetter;
		}
	}
}
