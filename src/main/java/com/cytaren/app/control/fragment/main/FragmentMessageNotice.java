/*
 * Shows the notice list in pages of PAGE_ROWS, with pull-to-refresh and load-more. It follows the
 * same steps as the letter list but has no tag merging. Type -1 resets to page 0, shows the cached
 * page-0 result once per init, then fetches from WebSlide.getNotice. Type 1 appends the next page
 * in place. Load start and end are reported to the parent through the SubmitListener as -1 and 1.
 */
package com.cytaren.app.control.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.fragment.detail.FragmentUser;
import com.cytaren.app.model.adapter.main.AdapterMessageNotice;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.WebSlide;
import com.cytaren.app.model.data.web.detail.JsonParse;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.model.dialog.SubmitListener;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;

import java.util.List;

/**
 * 控制首页->通知
 */
public class FragmentMessageNotice extends BaseFragment implements AdapterView.OnItemClickListener, OnPullDownListener {
	
	/**
	 * A fetched page shorter than this marks the end of the data and hides the footer.
	 */
	private final int PAGE_ROWS = 20;
	private LoadLinearLayout loadMain;
	private ListView listMain;
	private AdapterMessageNotice adapterMessageNotice;
	private SubmitListener submitListener;
	private List<ActivityInfo> infoList;
	private String lastUrl;
	private String lastResult;
	private List<ActivityInfo> tempInfoList;
	private int pageIndex;
	/**
	 * Reset to true by resourcesInit and by a user change, so the cached list is read only on the
	 * first refresh after either event.
	 */
	private boolean isInit;
	
	/**
	 * 设置加载开始(-1)与结束(1)时的回调
	 */
	public void setSubmitListener(SubmitListener submitListener) {
		this.submitListener = submitListener;
	}
	
	@Override
	public View viewBindLayout(LayoutInflater layout) {
		return layout.inflate(R.layout.main_message_item, null);
	}
	
	@Override
	public void viewBindId(View viewRoot) {
		loadMain = (LoadLinearLayout) viewRoot.findViewById(R.id.messageitem_load_main);
		listMain = loadMain.getListView();
	}
	
	@Override
	public void viewBindListener() {
		listMain.setOnItemClickListener(this);
		loadMain.setOnPullDownListener(this);
	}
	
	@Override
	public void resourcesInit(Bundle savedState) {
		isInit = true;
	}
	
	@Override
	public void viewInit(LayoutInflater layout) {
		adapterMessageNotice = new AdapterMessageNotice(layout);
		listMain.setAdapter(adapterMessageNotice);
	}
	
	@Override
	public void resourcesRecycle() {
		infoList = null;
		tempInfoList = null;
	}
	
	@Override
	public void obtainRefresh(int refreshType, Bundle refreshData) {
		if (refreshType == ActivityUtil.REFRESH_TYPE_USERCHANGE) {
			isInit = true;
			submitData(-1, false, null);
		}
	}

	@Override
	public void obtainStart(int obtainType) {
		if (obtainType == -1) {
			// The listener must already be set; FragmentMessage sets it in resourcesInit, and it
			// uses the -1 report to hold back badge clearing while loading.
			submitListener.onSubmitListener(-1);
			pageIndex = 0;
			if (Constants.userInfo != null) {
				loadMain.setShowHeader();
				if (isInit) {
		        	isInit = false;
		            lastUrl = RequestUrl.getNoticeUrl(pageIndex, PAGE_ROWS);
					lastResult = ShareProperty.getInstance().getProperty(lastUrl);
					// The cached response for the page-0 URL is parsed and shown at once, before
					// the network fetch.
					infoList = JsonParse.parseActivityList(lastResult, -1, false);
					adapterMessageNotice.setInfoList(infoList);
				}
				loadMain.notifyDoRefresh();
			} else {
				loadMain.setHideHeader();
			}
			loadMain.setHideFooter();
		}
	}

	@Override
	public void obtainData(int obtainType) {
		if (obtainType == -1) {
			if (Constants.userInfo != null) {
				infoList = WebSlide.getNotice(pageIndex, PAGE_ROWS);
				// The index moves forward after each fetch, so refresh leaves it at 1 and each
				// onMore fetches the current page and moves it on.
				++pageIndex;
			} else {
				infoList = null;
			}
		} else if (obtainType == 1) {
			tempInfoList = WebSlide.getNotice(pageIndex, PAGE_ROWS);
			++pageIndex;
		}
	}

	@Override
	public void obtainEnd(int obtainType) {
		if (obtainType == -1) {
			adapterMessageNotice.setInfoList(infoList);
			if (Constants.userInfo != null) {
				// Example: 20 notices enable load-more and show the footer; fewer, or a null list,
				// hide the footer.
				if (infoList != null && infoList.size() >= PAGE_ROWS) {
					loadMain.notifyDidMore();
					loadMain.setShowFooter();
				} else {
					loadMain.setHideFooter();
				}
				loadMain.notifyDidRefresh();
			}
			submitListener.onSubmitListener(1);
		} else if (obtainType == 1) {
			if (tempInfoList != null && tempInfoList.size() >= PAGE_ROWS) {
				loadMain.notifyDidMore();
			} else {
				loadMain.setHideFooter();
			}
			if (tempInfoList != null) {
				for (int i=0; i<tempInfoList.size(); i++) {
					// Appending in place needs infoList from an earlier type -1 load to be
					// non-null.
					infoList.add(tempInfoList.get(i));
				}
			}
			adapterMessageNotice.setInfoList(infoList);
		}
	}
	
	@Override
	public void onRefresh() {
		submitData(-1, false, null);
	}

	@Override
	public void onMore() {
		submitData(1, false, null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int which, long id) {
		// The row whose position equals the adapter count opens the guide screen; other rows map
		// to infoList shifted by one for the header, as in the letter list.
		if (which == adapterMessageNotice.getCount()) {
			ActivityUtil.jumpDetail(getActivity(), ActivityUtil.FRAGMENT_TYPE_GUIDE, null);
		} else {
			FragmentUser.jumpFragmentUser(getActivity(), infoList.get(which-1).subject, infoList.get(which-1).subjectText, infoList.get(which-1).subjectImg);
		}
	}
}
