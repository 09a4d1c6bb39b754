/*
 * Shows a relation screen with a search box above a three-page pager of followed users, fans and
 * recommendations, each page a child fragment. Work is requested with submitData and handled by
 * the code branches in obtainStart, obtainData and obtainEnd: -1 resets the search, 12 searches
 * users by the typed text, 2 follows or unfollows one search result, and 15 clears the pending
 * fans push count. The fields search, infoList, relation and relationPosition carry values between
 * these phases, so each phase reads what an earlier step stored. Push counts in Config decide
 * which tab opens first and whether the fans badge shows.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.model.adapter.detail.AdapterRelationSearch;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.web.WebExtra;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.model.dialog.SubmitListener;
import com.cytaren.app.view.load.LoadLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FragmentRelation extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
	private EditText editSearch;
	private ImageView imageSearchcancel;
	private LinearLayout linearMain;
	private RelativeLayout relativeConcern, relativeFans, relativeRecommend;
	private TextView textConcern, textFans, textRecommend;
	private ImageView imageFans;
	private ViewPager pagerMain;
	private LoadLinearLayout loadSearch;
	private ListView listSearch;
	
	private AdapterRelation adapterRelation;
	private AdapterRelationSearch adapterRelationSearch;
	private FragmentRelationConcern fragmentRelationConcern;
	private FragmentRelationFans fragmentRelationFans;
	private FragmentRelationRecommend fragmentRelationRecommend;
	/**
	 * search is the last submitted query, empty when no search is active; relation and
	 * relationPosition hold the target of a pending code 2 request, copied in by changeRelation.
	 */
	private String search, relation;
	private List<UserInfo> infoList;
	/**
	 * isChange marks that the last relation-change broadcast came from a follow change made in
	 * this fragment, so the local list already holds the new value.
	 */
	private boolean isSuccess, isFansLoaded, isChange;
	/**
	 * currentIndex tracks the selected pager page, 0 to 2, matching the tab order used by
	 * initPager and AdapterRelation.
	 */
	private int currentIndex, relationPosition;
	
	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_relation, null);
	}

	@Override
	public void viewBindId(View view) {
		editSearch = (EditText)view.findViewById(R.id.relation_edit_search);
		imageSearchcancel = (ImageView)view.findViewById(R.id.relation_image_searchcancel);
		linearMain = (LinearLayout)view.findViewById(R.id.relation_linear_main);
		relativeConcern = (RelativeLayout)view.findViewById(R.id.relation_relative_concern);
		relativeFans = (RelativeLayout)view.findViewById(R.id.relation_relative_fans);
		relativeRecommend = (RelativeLayout)view.findViewById(R.id.relation_relative_recommend);
		textConcern = (TextView)view.findViewById(R.id.relation_text_concern);
		textFans = (TextView)view.findViewById(R.id.relation_text_fans);
		textRecommend = (TextView)view.findViewById(R.id.relation_text_recommend);
		imageFans = (ImageView)view.findViewById(R.id.relation_image_fans);
		pagerMain = (ViewPager)view.findViewById(R.id.relation_pager_main);
		loadSearch = (LoadLinearLayout)view.findViewById(R.id.relation_load_search);
		listSearch = loadSearch.getListView();
	}

	@Override
	public void viewBindListener() {
		imageSearchcancel.setOnClickListener(this);
		relativeConcern.setOnClickListener(this);
		relativeFans.setOnClickListener(this);
		relativeRecommend.setOnClickListener(this);
		editSearch.setOnEditorActionListener(this);
		listSearch.setOnItemClickListener(this);
		pagerMain.setOnPageChangeListener(this);
	}

	@Override
	public void resourcesInit(Bundle savedInstanceState) {
		isChange = false;
		fragmentRelationConcern = new FragmentRelationConcern();
		fragmentRelationFans = new FragmentRelationFans();
		fragmentRelationRecommend = new FragmentRelationRecommend();
		fragmentRelationFans.setSubmitListener(new SubmitListener() {
			@Override
			public void onSubmitListener(int subscript) {
				// The fans page reports -1 while it has not loaded. Any other value counts as
				// loaded, so the badge is cleared only once the fans list exists and the fans tab
				// is showing.
				isFansLoaded = subscript != -1;
				if (isFansLoaded && currentIndex == 1 && Config.PUSH_SUBCOUNT_FANS != null) {
					imageFans.setVisibility(View.GONE);
					submitData(15, false, null);
				}
			}
		});
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		adapterRelationSearch = new AdapterRelationSearch(this, inflater);
		listSearch.setAdapter(adapterRelationSearch);
		loadSearch.setHideHeader();
		loadSearch.setHideFooter();
		initSearch(false);
		adapterRelation = new AdapterRelation(getChildFragmentManager());
		pagerMain.setAdapter(adapterRelation);
		// A limit of 3 covers both neighbours of every page in a three-page pager, so no child
		// page is torn down while swiping.
		pagerMain.setOffscreenPageLimit(3);
		imageFans.setVisibility(Config.PUSH_SUBCOUNT_FANS != null ? View.VISIBLE : View.GONE);
		currentIndex = 0;
		// Later checks override earlier ones. With a pending fans count and a recommend count of
		// 2, the index goes 0, then 1, then 2, so the recommend tab wins.
		if (Config.PUSH_SUBCOUNT_FANS != null) currentIndex = 1;
		if (Config.PUSH_SUBCOUNT_RECOMMEND > 0) currentIndex = 2;
		pagerMain.setCurrentItem(currentIndex);
		initPager(currentIndex);
	}

	@Override
	public void resourcesRecycle() {
		
	}

	@Override
	public void obtainRefresh(int code, Bundle mBundle) {
		if (code == ActivityUtil.REFRESH_TYPE_USERCHANGE) {
			submitData(-1, false, null);
		} else if (code == ActivityUtil.REFRESH_TYPE_RELATIONCHANGE) {
			// A change made here is only redrawn from the already updated infoList. A change made
			// elsewhere reruns the active search so the relation values are fetched again.
			if (isChange) {
				isChange = false;
				adapterRelationSearch.setInfoList(infoList);
			} else {
				// The search is repeated only while a non-blank query is active and it produced at
				// least one result.
				if (search != null && !search.trim().equals("") && infoList != null && infoList.size() > 0) submitData(12, false, null);
			}
		} else if (code == ActivityUtil.REFRESH_TYPE_PUSHCHANGE) {
			String property = mBundle.getString("push");
			// The tabs and the fans badge are recomputed only when the bundle carries a push
			// property, using the same tab choice as viewInit.
			if (property != null) {
				imageFans.setVisibility(Config.PUSH_SUBCOUNT_FANS != null ? View.VISIBLE : View.GONE);
				currentIndex = 0;
				if (Config.PUSH_SUBCOUNT_FANS != null) currentIndex = 1;
				if (Config.PUSH_SUBCOUNT_RECOMMEND > 0) currentIndex = 2;
				pagerMain.setCurrentItem(currentIndex);
				initPager(currentIndex);
			}
		}
	}

	@Override
	public void obtainStart(int code) {
		// A user change submits -1, and only this phase acts on it by closing the search.
		// obtainData and obtainEnd have no -1 branch here.
		if (code == -1) {
			initSearch(false);
		} else if (code == 12) {
			loadSearch.notifyDoRefresh();
		}
	}

	@Override
	public void obtainData(int code) {
		if (code == 12) {
			infoList = WebObtain.getUserSearch(Constants.userInfo.sid, search);
		} else if (code == 2) {
			// A relation of null, 0010 or 0012 calls getConcern, and 0011 or 0013 calls
			// getConcernCancel. Any other value calls neither, and isSuccess keeps its earlier
			// value.
			if (relation != null && !relation.equals("0010") && !relation.equals("0012")) {
				if (relation.equals("0011") || relation.equals("0013")) {
					isSuccess = WebOperate.getConcernCancel(Constants.userInfo.sid, infoList.get(relationPosition).sid, Constants.userInfo.auth_token);
				}
			} else {
				isSuccess = WebOperate.getConcern(Constants.userInfo.sid, infoList.get(relationPosition).sid, Constants.userInfo.auth_token);
			}
		} else if (code == 15) {
			// The fans push type and the stored fans count are both reported before obtainEnd
			// clears the local count.
			WebExtra.getUpdatePush(Constants.userInfo.sid, Constants.userInfo.auth_token, Config.PUSH_TYPE_FANS);
			WebExtra.getUpdatePushAll(Constants.userInfo.sid, Constants.userInfo.auth_token, Config.PUSH_SUBCOUNT_FANS);
		}
	}

	@Override
	public void obtainEnd(int code) {
		if (code == 12) {
			adapterRelationSearch.setInfoList(infoList);
			loadSearch.notifyDidRefresh();
		} else if (code == 2) {
			if (isSuccess) {
				// Each value flips to its partner: null or 0010 becomes 0011, 0011 becomes 0010,
				// 0012 becomes 0013, and 0013 becomes 0012. The change is written into the shared
				// infoList entry, not refetched.
				if (relation != null && !relation.equals("0010")) {
					if (relation.equals("0011")) infoList.get(relationPosition).releation = "0010";
					else if (relation.equals("0012")) infoList.get(relationPosition).releation = "0013";
					else if (relation.equals("0013")) infoList.get(relationPosition).releation = "0012";
				} else {
					infoList.get(relationPosition).releation = "0011";
				}
				// isChange is set before broadcasting so that obtainRefresh redraws the list
				// instead of searching again.
				isChange = true;
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_RELATIONCHANGE, null);
			} else {
				Toast.makeText(getActivity(), "操作失败!", Toast.LENGTH_SHORT).show();
			}
		} else if (code == 15) {
			// Clearing the count stops the fans badge clear from being submitted again. The
			// broadcast lets listeners refresh their push display.
			Config.PUSH_SUBCOUNT_FANS = null;
			ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_PUSHCHANGE, null);
		}
	}

	/***
	 * 关闭搜索
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relation_image_searchcancel:
			initSearch(false);
			break;
		case R.id.relation_relative_concern:
			pagerMain.setCurrentItem(0);
			break;
		case R.id.relation_relative_fans:
			pagerMain.setCurrentItem(1);
			break;
		case R.id.relation_relative_recommend:
			pagerMain.setCurrentItem(2);
			break;
		}
	}

	/***
	 * 搜索
	 */
	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			// A search needs a logged-in user because the request sends that user's sid.
			if (Constants.userInfo == null) {
				Toast.makeText(getActivity(), "亲, 您还没有登录!", Toast.LENGTH_SHORT).show();
				return true;
			}
			search = editSearch.getText().toString();
			// Blank input such as spaces is rejected, so a search never runs with an empty query.
			if(search != null && !search.trim().equals("")) {
				Constants.inputMethodManager.hideSoftInputFromWindow(editSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				initSearch(true);
				submitData(12, false, null);
			} else {
				Toast.makeText(getActivity(), "亲, 您未输入!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// true is returned for every action, so the editor action is always consumed here.
		return true;
	}

	/***
	 * 用户展示
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View preview, int position, long id) {
		// List positions are one ahead of infoList indices, so a tap on position 1 opens
		// infoList.get(0).
		FragmentUser.jumpFragmentUser(getActivity(), infoList.get(position - 1).sid, infoList.get(position - 1).name, infoList.get(position - 1).avatar);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int position) {
		initPager(position);
		currentIndex = position;
		// This repeats the fans listener's check, so the badge is cleared by whichever happens
		// last: the fans page finishing its load or the user switching to it.
		if (isFansLoaded && currentIndex == 1 && Config.PUSH_SUBCOUNT_FANS != null) {
			imageFans.setVisibility(View.GONE);
			submitData(15, false, null);
		}
	}
	
	/***
	 * 初始化搜索
	 */
	private void initSearch(boolean isSearch) {
		imageSearchcancel.setVisibility(isSearch ? View.VISIBLE : View.GONE);
		loadSearch.setVisibility(isSearch ? View.VISIBLE : View.GONE);
		linearMain.setVisibility(isSearch ? View.GONE : View.VISIBLE);
		// Closing the search clears the text and replaces infoList with a new empty list, so any
		// later lookup by position sees no stale results.
		if (!isSearch) {
			search = "";
			editSearch.setText(search);
			infoList = new ArrayList<UserInfo>();
			adapterRelationSearch.setInfoList(infoList);
		}
	}
	
	/***
	 * 初始化页面
	 */
	private void initPager(int index) {
		// The tab at index is drawn blue on the "on" background and the other two white. An index
		// outside 0 to 2 leaves all three unselected.
		textConcern.setTextColor(getResources().getColor(index == 0 ? R.color.text_blue : R.color.text_white));
		textFans.setTextColor(getResources().getColor(index == 1 ? R.color.text_blue : R.color.text_white));
		textRecommend.setTextColor(getResources().getColor(index == 2 ? R.color.text_blue : R.color.text_white));
		relativeConcern.setBackgroundResource(index == 0 ? R.drawable.minerelation_on : R.drawable.minerelation);
		relativeFans.setBackgroundResource(index == 1 ? R.drawable.minerelation_on : R.drawable.minerelation);
		relativeRecommend.setBackgroundResource(index == 2 ? R.drawable.minerelation_on : R.drawable.minerelation);
	}
	
	/***
	 * 修改关系
	 */
	public void changeRelation(int which) {
		// which must be a valid infoList index. The position and current relation are stored
		// before submitting code 2 so that both phases act on the same entry.
		relationPosition = which;
		relation = infoList.get(which).releation;
		submitData(2, true, "正在关注");
	}
	
	public void showPager(int index) {
		pagerMain.setCurrentItem(index);
	}

	private class AdapterRelation extends FragmentStatePagerAdapter {
		public AdapterRelation(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int index) {
			// The same three instances are returned each time, in the tab order 0 concern, 1 fans,
			// 2 recommend.
			return index == 0 ? fragmentRelationConcern : (index == 1 ? fragmentRelationFans : fragmentRelationRecommend);
		}
	}
}
