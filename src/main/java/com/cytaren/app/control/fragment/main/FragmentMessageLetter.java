/*
 * Shows the private-letter list in pages of PAGE_ROWS, with pull-to-refresh and load-more. Type -1
 * resets to page 0. On the first run after init, it first shows the cached result for the page-0
 * URL, then fetches page 0 and the letter tags and merges them with Utils.tagLetterList. Type 1
 * appends the next page and merges the tags again. Type 16 erases one tag on the server. The
 * parent learns when a refresh starts (-1) and ends (1) through the SubmitListener, and a tap on
 * an item clears its new mark before opening the letter detail.
 */
package com.cytaren.app.control.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytaren.app.R;
import com.cytaren.app.bean.MessageInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.fragment.detail.FragmentLetter;
import com.cytaren.app.model.adapter.main.AdapterMessageLetter;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.model.data.web.WebSlide;
import com.cytaren.app.model.data.web.detail.JsonParse;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.model.dialog.SubmitListener;
import com.cytaren.app.model.util.Utils;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;

import java.util.List;

/**
 * 控制首页->私信
 */
public class FragmentMessageLetter extends BaseFragment implements AdapterView.OnItemClickListener, OnPullDownListener {
	
	/**
	 * Both the page size and the end-of-data test: a fetched page with fewer rows than this is
	 * treated as the last one.
	 */
	private final int PAGE_ROWS = 20;
	private LoadLinearLayout loadMain;
	private ListView listMain;
	private AdapterMessageLetter adapterMessageLetter;
	private SubmitListener submitListener;
	private List<MessageInfo> infoList;
	/**
	 * Set by changeTag just before submitting type 16, and read by obtainData for that type.
	 */
	private String eraseUid;
	private String lastUrl;
	private String lastResult;
	/**
	 * Each entry's first element is parsed as an integer and matched against a letter's nickid in
	 * changeTag.
	 */
	private List<String[]> tagList;
	private List<MessageInfo> tempInfoList;
	private int pageIndex;
	/**
	 * True after resourcesInit or a user change, so the cached list is shown only once per
	 * initialization and not on every pull-to-refresh.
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
		adapterMessageLetter = new AdapterMessageLetter(layout);
		listMain.setAdapter(adapterMessageLetter);
	}
	
	@Override
	public void resourcesRecycle() {
		infoList = null;
		tempInfoList = null;
		tagList = null;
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
			// setSubmitListener must have been called before the first refresh, as FragmentMessage
			// does in its resourcesInit.
			submitListener.onSubmitListener(-1);
			pageIndex = 0;
			if (Constants.userInfo != null) {
				loadMain.setShowHeader();
				if (isInit) {
		        	isInit = false;
		            lastUrl = RequestUrl.getLetterUrl(pageIndex, PAGE_ROWS, Constants.userInfo.sid, Constants.userInfo.auth_token);
					// The cached response is keyed by the request URL, so the list shows earlier
					// data before the network fetch completes.
					lastResult = ShareProperty.getInstance().getProperty(lastUrl);
					infoList = JsonParse.parseMessageList(lastResult);
					adapterMessageLetter.setInfoList(infoList);
				}
				loadMain.notifyDoRefresh();
			} else {
				loadMain.setHideHeader();
			}
			// The footer stays hidden until obtainEnd knows whether another page exists.
			loadMain.setHideFooter();
		}
	}

	@Override
	public void obtainData(int obtainType) {
		if (obtainType == -1) {
			if (Constants.userInfo != null) {
				tagList = WebSlide.getLetterTag(Config.PUSH_TYPE_LETTER);
				infoList = WebSlide.getLetter(pageIndex, PAGE_ROWS, Constants.userInfo.sid, Constants.userInfo.auth_token);
				// Example: a refresh fetches page 0 and leaves pageIndex at 1, so the next onMore
				// fetches page 1 and leaves it at 2.
				++pageIndex;
			} else {
				// With no user signed in, the list is set to null, so obtainEnd hands the adapter
				// a null list.
				infoList = null;
			}
		} else if (obtainType == 1) {
			tempInfoList = WebSlide.getLetter(pageIndex, PAGE_ROWS, Constants.userInfo.sid, Constants.userInfo.auth_token);
			++pageIndex;
		} else if (obtainType == 16) {
			WebOperate.getTagErase(eraseUid);
		}
	}

	@Override
	public void obtainEnd(int obtainType) {
		if (obtainType == -1) {
			infoList = Utils.tagLetterList(infoList, tagList);
			adapterMessageLetter.setInfoList(infoList);
			if (Constants.userInfo != null) {
				// Example: 20 letters returned, so load-more is enabled and the footer shown; 7
				// letters returned, so the footer is hidden as there is nothing more to load.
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
					// New rows are appended in place to the list from the last refresh, so a prior
					// type -1 load must have produced a non-null list.
					infoList.add(tempInfoList.get(i));
				}
			}
			// Tags are applied again after the append so rows from the new page also get their new
			// marks.
			infoList = Utils.tagLetterList(infoList, tagList);
			adapterMessageLetter.setInfoList(infoList);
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
		// 列表头部占第一个位置
		changeTag(which-1);
		FragmentLetter.jumpFragmentLetter(getActivity(), infoList.get(which-1).id, infoList.get(which-1).nickname);
	}
	
	/**
	 * 清除相应私信标签
	 */
	public void changeTag(int which) {
		// The index here is already adjusted for the header by onItemClick.
		final MessageInfo letterInfo = infoList.get(which);
		if (letterInfo.isNew) {
			infoList.get(which).isNew = false;
			adapterMessageLetter.setInfoList(infoList);
			// Only the first tag matching the letter's nickid is removed, so the next
			// tagLetterList call does not mark that letter as new again.
			for (int i=0; i<tagList.size(); i++) {
				if (Integer.parseInt(tagList.get(i)[0]) == letterInfo.nickid) {
					tagList.remove(i);
					break;
				}
			}
			// Only letters still marked new reach the server erase; tapping an already-read letter
			// sends no request.
			eraseUid = letterInfo.eraseUid;
			submitData(16, false, null);
		}
	}
}
