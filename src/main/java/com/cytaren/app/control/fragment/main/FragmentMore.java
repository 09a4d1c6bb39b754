/*
 * Shows the "more" page: rows for setup, about and feedback that open detail pages, plus an
 * optional ad wall from the Umeng exchange library. resourcesInit creates the ExchangeDataService
 * that viewInit preloads and hands to an ExchangeViewManager, which fills relativeAd and listAd.
 * No data is fetched, so the refresh and obtain hooks are empty.
 */
package com.cytaren.app.control.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cytaren.app.ApplicationConfig;
import com.cytaren.app.R;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.model.constants.Constants;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.controller.XpListenersCenter;
import com.umeng.newxp.view.ExchangeViewManager;

/**
 * 描述：更多信息片段
 * 主要功能：显示友盟互动广告、设置、关于以及意见反馈
 */
public class FragmentMore extends BaseFragment implements View.OnClickListener, XpListenersCenter.NTipsChangedListener {
	/** 设置 */
	private RelativeLayout relativeSetup;

	/** 关于 */
	private RelativeLayout relativeAbout;

	/** 意见反馈 */
	private RelativeLayout relativeFeedback;

	/** 数据频道 */
	private RelativeLayout relativeDataplan;

	/** 广告布局 */
	private RelativeLayout relativeAd;

	/** 友盟互动布局 */
	private LinearLayout linearAd;

	/** 显示广告 */
	private ListView listAd;

	/** 友盟广告拉取的数据 */
	private ExchangeDataService preloadDataService;

	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		// Only one layout is used; viewBindId looks up every widget from it.
		return inflater.inflate(R.layout.main_more, null);
	}

	@Override
	public void viewBindId(View v) {
		relativeSetup = (RelativeLayout) v.findViewById(R.id.more_relative_setup);
		relativeAbout = (RelativeLayout) v.findViewById(R.id.more_relative_about);
		relativeFeedback = (RelativeLayout) v.findViewById(R.id.more_relative_feedback);
		relativeAd = (RelativeLayout) v.findViewById(R.id.more_relative_ad);
		linearAd = (LinearLayout) v.findViewById(R.id.more_linear_ad);
		listAd = (ListView) v.findViewById(R.id.more_list_ad);
	}

	@Override
	public void viewBindListener() {
		// Only the three menu rows get click handling; the ad views are left to
		// ExchangeViewManager.
		relativeSetup.setOnClickListener(this);
		relativeAbout.setOnClickListener(this);
		relativeFeedback.setOnClickListener(this);
	}

	@Override
	public void resourcesInit(Bundle saveInstance) {
		preloadDataService = new ExchangeDataService();

	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		/* 展示友盟广告墙 */
		if (!ApplicationConfig.showUmeng) {
			linearAd.setVisibility(View.GONE);
		} else {
			linearAd.setVisibility(View.VISIBLE);
			/* 友盟广告栏目拉取准备 */
			preloadDataService.preloadData(this.getActivity(), this, 8);
			// Whenever the field is non-null the manager gets preloadDataService itself, the
			// service preloadData was just called on.
			ExchangeDataService exchangeDataService = preloadDataService != null ? preloadDataService
					: new ExchangeDataService("");
			/* 获取广告墙布局 */
			ExchangeViewManager exchangeViewManager = new ExchangeViewManager(this.getActivity(), exchangeDataService);
			exchangeViewManager.addView(relativeAd, listAd);
		}
	}

	@Override
	public void resourcesRecycle() {
	}

	@Override
	public void obtainRefresh(int type, Bundle b) {
	}

	@Override
	public void obtainStart(int type) {
	}

	@Override
	public void obtainData(int type) {
	}

	@Override
	public void obtainEnd(int type) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 设置、关于以及意见反馈
			case R.id.more_relative_setup :
				/* 设置 */
				if (Constants.userInfo == null) {
					LoginDialogActivity.jumpLogin(LoginDialogActivity.TYPE_SINA_LOGIN);
				} else {
					ActivityUtil.jumpDetail(this.getActivity(), ActivityUtil.FRAGMENT_TYPE_SETUP, null);
				}
				break;

			case R.id.more_relative_about :
				ActivityUtil.jumpDetail(this.getActivity(), ActivityUtil.FRAGMENT_TYPE_ABOUT, null);
				break;

			case R.id.more_relative_feedback :
				if (Constants.userInfo == null) {
					LoginDialogActivity.jumpLogin(LoginDialogActivity.TYPE_SINA_LOGIN);
				} else {
					ActivityUtil.jumpDetail(this.getActivity(), ActivityUtil.FRAGMENT_TYPE_FEEDBACK, null);
				}
				break;
		}
	}

	/**
	 * Tips changes from the ad service are ignored.
	 */
	@Override
	public void onChanged(int flag) {
	}
}
