/*
 * Shows the signed-in user's blacklist as a paged, pull-to-refresh list and removes an entry when
 * the user taps it and confirms. Each action is a command number that picks a branch in
 * obtainStart, obtainData and obtainEnd: -1 reloads from the first page, 1 appends the next page,
 * and 6 cancels the entry at cancelPosition. infoList holds every loaded row and is what the
 * adapter shows, while tempInfoList holds only the latest appended page.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.adapter.detail.AdapterMineBlack;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.model.dialog.DialogUtil;
import com.cytaren.app.model.dialog.SubmitListener;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;

import java.util.List;

public class FragmentMineBlack extends BaseFragment implements AdapterView.OnItemClickListener, OnPullDownListener {
	private RelativeLayout relativeTop;
	private LoadLinearLayout loadMain;
	private ListView listMain;
	private AdapterMineBlack adapterMineBlack;

	/**
	 * Page size sent with each request; a page that returns at least this many rows is taken to
	 * mean more may follow.
	 */
	private final int PAGE_ROWS = 20;
	private int pageIndex;

	private List<ActivityInfo> infoList;
	private List<ActivityInfo> tempInfoList;
	/**
	 * Result of the last cancel request, read in obtainEnd to choose between removing the row and
	 * showing a failure message.
	 */
	private boolean isCancel;
	/**
	 * Index into infoList of the row being cancelled, set from the tapped row before command 6 is
	 * submitted.
	 */
	private int cancelPosition;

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

	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		if (this.getActivity() instanceof DetailActivity) {
			((DetailActivity) this.getActivity()).textTitle.setText("我的黑名单");
		}
		relativeTop.setVisibility(View.GONE);

		adapterMineBlack = new AdapterMineBlack(inflater);
		listMain.setAdapter(adapterMineBlack);

		loadMain.setShowHeader();
	}

	@Override
	public void resourcesRecycle() {
		infoList = null;
		tempInfoList = null;
	}

	@Override
	public void obtainRefresh(int cmd, Bundle data) {
		// Adding or liking music triggers a full reload from the first page.
		if (cmd == ActivityUtil.REFRESH_TYPE_MUSICADD || cmd == ActivityUtil.REFRESH_TYPE_MUSICLIKE) {
			submitData(-1, false, null);
		}
	}

	@Override
	public void obtainStart(int cmd) {
		if (cmd == -1) {
			// Reloads start at page zero; obtainData reads this index and then advances it, so the
			// first fetch asks for page 0 and leaves pageIndex at 1.
			pageIndex = 0;
			loadMain.notifyDoRefresh();
			loadMain.setHideFooter();
		} else if (cmd == 6) {
			// Cleared before each cancel so that an earlier cancel's success cannot be read as
			// this one's.
			isCancel = false;
		}
	}

	@Override
	public void obtainData(int cmd) throws Exception {
		if (cmd == -1) {
			infoList = WebObtain.getUserBlack(pageIndex, PAGE_ROWS, Constants.userInfo.sid);
			pageIndex++;
		} else if (cmd == 1) {
			tempInfoList = WebObtain.getUserBlack(pageIndex, PAGE_ROWS, Constants.userInfo.sid);
			pageIndex++;
		} else if (cmd == 6) {
			isCancel = WebOperate.getBlackCancel(infoList.get(cancelPosition).musiccode, true);
		}
	}

	@Override
	public void obtainEnd(int cmd) {
		if (cmd == -1) {
			adapterMineBlack.setInfoList(infoList);

			if (Constants.userInfo != null) {
				// A full page suggests more rows exist: 20 rows shows the load-more footer, while
				// 13 hides it.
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
			adapterMineBlack.setInfoList(infoList);

			onMediaProgressChanged();
		} else if (cmd == 6) {
			if (isCancel) {
				infoList.remove(cancelPosition);
				adapterMineBlack.setInfoList(infoList);
			} else {
				Toast.makeText(this.getActivity(), "取消失败, 请稍候重试!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		DialogUtil.showChooseDialog(this.getActivity(), null, "是否确认取消黑名单?", new SubmitListener() {

			@Override
			public void onSubmitListener(int what) {
				// The ListView position is one ahead of the infoList index, so a tap at position 3
				// cancels infoList.get(2).
				cancelPosition = position - 1;
				submitData(6, true, "正在取消");
			}
		});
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
