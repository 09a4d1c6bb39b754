/*
 * Shows the signed-in user's own activity feed as a paged, pull-to-refresh list and starts
 * playback from a tapped row. Command -1 reloads from the first page into infoList, and command 1
 * fetches the next page into tempInfoList, which obtainEnd appends to infoList. On the first
 * reload only, the list is filled from a response stored under the first-page request URL, before
 * the fetched rows replace it in obtainEnd. After each load, onMediaProgressChanged marks the row
 * whose item is currently playing.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.model.adapter.detail.AdapterUserDynamic;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.data.web.detail.JsonParse;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;

import java.util.List;

public class FragmentMineDynamic extends BaseFragment implements AdapterView.OnItemClickListener, OnPullDownListener {
	private RelativeLayout relativeTop;
	private LoadLinearLayout loadMain;
	private ListView listMain;
	private AdapterUserDynamic adapterUserDynamic;

	private final int PAGE_ROWS = 20;
	private int pageIndex;

	private List<ActivityInfo> infoList;
	private List<ActivityInfo> tempInfoList;

	private boolean isInit;// 标记是否是初始化
	/**
	 * First-page request URL and the stored response text read from ShareProperty under that URL.
	 */
	private String lastUrl, lastResult;

	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_mine, null);
	}

	@Override
	public void viewBindId(View layout) {
		relativeTop = (RelativeLayout) layout.findViewById(R.id.detailmine_relative_top);
		loadMain = (LoadLinearLayout) layout.findViewById(R.id.detailmine_load_main);
		listMain = loadMain.getListView();
	}

	@Override
	public void viewBindListener() {
		loadMain.setOnPullDownListener(this);
		listMain.setOnItemClickListener(this);
	}

	@Override
	public void resourcesInit(Bundle data) {
		// Set when resources are initialised so that only the first reload shows the stored first
		// page.
		isInit = true;
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		if (this.getActivity() instanceof DetailActivity) {
			((DetailActivity) this.getActivity()).textTitle.setText("我的动态");
		}
		relativeTop.setVisibility(View.GONE);

		adapterUserDynamic = new AdapterUserDynamic(inflater);
		listMain.setAdapter(adapterUserDynamic);

		loadMain.setShowHeader();
	}

	@Override
	public void resourcesRecycle() {
		infoList = null;
		tempInfoList = null;
	}

	@Override
	public void obtainRefresh(int cmd, Bundle data) {
		if (cmd == ActivityUtil.REFRESH_TYPE_MUSICADD || cmd == ActivityUtil.REFRESH_TYPE_MUSICLIKE) {
			submitData(-1, false, null);
		}
	}

	@Override
	public void obtainStart(int cmd) {
		if (cmd == -1) {
			pageIndex = 0;

			if (isInit) {
				isInit = false;

				// Builds the first-page request URL (pageIndex is 0 here) and uses it as the key
				// for the stored response.
				lastUrl = RequestUrl.getUserDynamicUrl(pageIndex, PAGE_ROWS, Constants.userInfo.sid);
				lastResult = ShareProperty.getInstance().getProperty(lastUrl);
				infoList = JsonParse.parseActivityList(lastResult, 1, false);
				adapterUserDynamic.setInfoList(infoList);
			}

			loadMain.notifyDoRefresh();
			loadMain.setHideFooter();
		}
	}

	@Override
	public void obtainData(int cmd) throws Exception {
		if (cmd == -1) {
			infoList = WebObtain.getUserDynamic(pageIndex, PAGE_ROWS, Constants.userInfo.sid);
			pageIndex++;
		} else if (cmd == 1) {
			tempInfoList = WebObtain.getUserDynamic(pageIndex, PAGE_ROWS, Constants.userInfo.sid);
			pageIndex++;
		}
	}

	@Override
	public void obtainEnd(int cmd) {
		if (cmd == -1) {
			adapterUserDynamic.setInfoList(infoList);

			if (Constants.userInfo != null) {
				// At least 20 rows means another page may exist, so the footer is shown; fewer
				// rows hide it.
				if (infoList != null && infoList.size() >= PAGE_ROWS) {
					loadMain.notifyDidMore();
					loadMain.setShowFooter();
				} else {
					loadMain.setHideFooter();
				}
				loadMain.notifyDidRefresh();
			}

			onMediaProgressChanged();
		} else if (cmd == 1) {
			// A short appended page, say 7 rows, hides the footer, while a full page of 20 keeps
			// more loading possible.
			if (tempInfoList != null && tempInfoList.size() >= PAGE_ROWS) {
				loadMain.notifyDidMore();
			} else {
				loadMain.setHideFooter();
			}

			if (tempInfoList != null) {
				for (int i = 0; i < tempInfoList.size(); i++) {
					infoList.add(tempInfoList.get(i));
				}
			}
			adapterUserDynamic.setInfoList(infoList);

			onMediaProgressChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position - 1 turns the ListView position into an infoList index; the whole list goes to
		// MediaManage with that start index, and then the player screen opens.
		MediaManage.play(Constants.PLAYER_TYPE_DYNAMIC, infoList, position - 1);
		ActivityUtil.jumpDetail(this.getActivity(), ActivityUtil.FRAGMENT_TYPE_PLAYER, null);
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
	protected void onMediaProgressChanged() {
		// Nothing changes when no item is playing.
		if (MediaManage.playItem != null) {
			boolean isPlayed = false;
			if (MediaManage.PLAY_TYPE == Constants.PLAYER_TYPE_DYNAMIC) {
				if (infoList != null && infoList.size() > 0) {
					// A row can match only when the playback type is dynamic and the playing
					// item's subject is the current user's sid. In that case the first row whose
					// actid equals the playing item's actid is marked.
					if (Constants.userInfo.sid == MediaManage.playItem.subject) {
						String actid = MediaManage.playItem.actid;
						for (int i = 0; i < infoList.size(); i++) {
							if (actid.equals(infoList.get(i).actid)) {
								adapterUserDynamic.playing(true, i);
								isPlayed = true;
								break;
							}
						}
					}
				}
			}
			// In every other case, including a playing item that is not in this list, the marker
			// is cleared with index -1.
			if (!isPlayed) {
				adapterUserDynamic.playing(false, -1);
			}
		}
	}
}
