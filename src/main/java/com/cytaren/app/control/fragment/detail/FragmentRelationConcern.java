/*
 * Shows the users the logged-in user follows, in pages of PAGE_ROWS. Code -1 reloads from page 0
 * and code 1 appends the next page. On the first load after init, or after a user or relation
 * change, a result cached under the request URL is shown before the network refresh replaces it.
 * The footer for loading more stays only while the last page came back full.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.model.adapter.detail.AdapterRelationConcern;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.WebSlide;
import com.cytaren.app.model.data.web.detail.JsonParse;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;

import java.util.List;

public class FragmentRelationConcern extends BaseFragment implements AdapterView.OnItemClickListener, OnPullDownListener {
	private LoadLinearLayout loadMain;
	private ListView listMain;
	private TextView textTitle;
	private RelativeLayout relativeSina, relativeHot;
	
	private AdapterRelationConcern adapterRelationConcern;
	private List<UserInfo> infoList, tempInfoList;
	/**
	 * lastUrl is the cache key for the first page, and lastResult is the cached JSON read under
	 * it.
	 */
	private String lastUrl, lastResult;
	private boolean isInit;
	private int pageIndex;
	/**
	 * 20 rows are asked for per page. A full page of 20 or more is taken to mean more may follow.
	 */
	private final int PAGE_ROWS = 20;
	
	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_relation_item, null);
	}

	@Override
	public void viewBindId(View view) {
		relativeSina = (RelativeLayout)view.findViewById(R.id.relationitem_relative_sina);
		relativeHot = (RelativeLayout)view.findViewById(R.id.relationitem_relative_hot);
		textTitle = (TextView)view.findViewById(R.id.relationitem_text_title);
		loadMain = (LoadLinearLayout)view.findViewById(R.id.relationitem_load_main);
		listMain = loadMain.getListView();
	}

	@Override
	public void viewBindListener() {
		listMain.setOnItemClickListener(this);
		loadMain.setOnPullDownListener(this);
	}

	@Override
	public void resourcesInit(Bundle savedInstanceState) {
		isInit = true;
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		relativeSina.setVisibility(View.GONE);
		relativeHot.setVisibility(View.GONE);
		adapterRelationConcern = new AdapterRelationConcern(inflater);
		listMain.setAdapter(adapterRelationConcern);
	}

	@Override
	public void resourcesRecycle() {
		// Only the lists are dropped here, and they are rebuilt by the next -1 load.
		infoList = null;
		tempInfoList = null;
	}

	@Override
	public void obtainRefresh(int code, Bundle mBundle) {
		if (code == ActivityUtil.REFRESH_TYPE_USERCHANGE) {
			// isInit is set again so that the next refresh first shows the cached first page, then
			// reloads.
			isInit = true;
			submitData(-1, false, null);
		} else if (code == ActivityUtil.REFRESH_TYPE_RELATIONCHANGE) {
			isInit = true;
			submitData(-1, false, null);
		}
	}

	@Override
	public void obtainStart(int code) {
		if (code == -1) {
			pageIndex = 0;
			textTitle.setText("加载中...");
			if (Constants.userInfo != null) {
				loadMain.setShowHeader();
				// The cached page is shown at once, and the network result then replaces it.
				if (isInit) {						// 页面初始化
					isInit = false;
					lastUrl = RequestUrl.getUserConcernUrl(pageIndex, PAGE_ROWS, Constants.userInfo.sid, Constants.userInfo.sid);
					lastResult = ShareProperty.getInstance().getProperty(lastUrl);
					infoList = JsonParse.parseUserList(lastResult);
					adapterRelationConcern.setInfoList(infoList);
				}
				loadMain.notifyDoRefresh();
			} else {
				loadMain.setHideHeader();
			}
			loadMain.setHideFooter();
		}
	}

	@Override
	public void obtainData(int code) {
		if (code == -1) {
			if (Constants.userInfo != null) {
				// pageIndex was reset to 0 in obtainStart, so a refresh fetches page 0 and leaves
				// pageIndex at 1 for the next "more" request.
				infoList = WebSlide.getUserConcern(pageIndex, PAGE_ROWS, Constants.userInfo.sid, Constants.userInfo.sid);
				pageIndex += 1;
			} else {
				// With no logged-in user the list becomes null, which obtainEnd shows as zero
				// followed users.
				infoList = null;
			}
		} else if (code == 1) {
			if (Constants.userInfo != null) {
				tempInfoList = WebSlide.getUserConcern(pageIndex, PAGE_ROWS, Constants.userInfo.sid, Constants.userInfo.sid);
				pageIndex += 1;
			}
		}
	}

	@Override
	public void obtainEnd(int code) {
		if (code == -1) {
			// The total comes from the first row. An empty or null list shows 0, for example
			// "我关注的:0人".
			textTitle.setText(infoList != null && infoList.size() != 0 ? ("我关注的:" + infoList.get(0).total + "人") : "我关注的:0人");
			adapterRelationConcern.setInfoList(infoList);
			if (Constants.userInfo != null) {
				// A refresh returning 20 rows keeps the footer, while one returning 7 hides it.
				if (infoList != null && infoList.size() >= PAGE_ROWS) {
					loadMain.notifyDidMore();
					loadMain.setShowFooter();
				} else {
					loadMain.setHideFooter();
				}
				loadMain.notifyDidRefresh();
			}
		} else if (code == 1) {
			if (tempInfoList != null && tempInfoList.size() >= PAGE_ROWS) {
				loadMain.notifyDidMore();
			} else {
				loadMain.setHideFooter();
			}
			// The next page is appended to infoList instead of replacing it, so earlier rows stay
			// in place. A null page adds nothing.
			if (tempInfoList != null) {
				for (int i = 0; i < tempInfoList.size(); i++) {
					infoList.add(tempInfoList.get(i));
				}
			}
			adapterRelationConcern.setInfoList(infoList);
		}
	}

	/***
	 * 用户展示
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View preview, int position, long id) {
		// Rows are one ahead of infoList indices, so position 1 opens the first followed user.
		FragmentUser.jumpFragmentUser(getActivity(), infoList.get(position - 1).sid, infoList.get(position - 1).name, infoList.get(position - 1).avatar);
	}

	@Override
	public void onRefresh() {
		submitData(-1, false, null);
	}

	@Override
	public void onMore() {
		submitData(1, false, null);
	}
}
