/*
 * Shows the home browse screen: a fixed list of scene tags and an optional plan image button. A
 * user-change refresh submits type -1. In obtainData that type rebuilds the scene list, and in
 * obtainEnd it hands the list to the adapter and checks the stored plan time. If the plan time has
 * passed and the plan is not yet marked transacted, type 3 is submitted. Type 3 calls
 * WebPlan.product and keeps the parsed return code. Its obtainEnd marks the plan transacted when
 * the code is one of two accepted values, which stops later refreshes from submitting it again.
 */
package com.cytaren.app.control.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cytaren.app.R;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.fragment.custom.CustomConfig;
import com.cytaren.app.control.fragment.custom.plan.WebPlan;
import com.cytaren.app.model.adapter.main.AdapterHome;
import com.cytaren.app.model.data.web.detail.JsonParse;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制首页->浏览
 */
public class FragmentHome extends BaseFragment implements View.OnClickListener {
	
	private ImageView imagePlan;
	private ListView listHome;
	private AdapterHome adapterHome;
	private List<SceneInfo> sceneList;
	/**
	 * Scratch reference reused by initScene for each entry it builds; it holds no state between
	 * calls.
	 */
	private SceneInfo sceneInfo;
	/**
	 * Set only by obtainData type 3 and read only by obtainEnd type 3, so that branch depends on
	 * the data step for the same type having run.
	 */
	private String returnCode;
	
	@Override
	public View viewBindLayout(LayoutInflater layout) {
		return layout.inflate(R.layout.main_home, null);
	}
	
	@Override
	public void viewBindId(View viewRoot) {
		imagePlan = (ImageView) viewRoot.findViewById(R.id.home_image_plan);
		listHome = (ListView) viewRoot.findViewById(R.id.home_list_home);
	}
	
	@Override
	public void viewBindListener() {
		imagePlan.setOnClickListener(this);
	}
	
	@Override
	public void resourcesInit(Bundle savedState) {
	}
	
	@Override
	public void viewInit(LayoutInflater layout) {
		// GONE removes the plan button from the layout entirely when CustomConfig.showPlan is
		// false, rather than leaving an empty gap.
		imagePlan.setVisibility(CustomConfig.showPlan ? View.VISIBLE : View.GONE);
		adapterHome = new AdapterHome(layout);
		listHome.setAdapter(adapterHome);
	}
	
	@Override
	public void resourcesRecycle() {
	}
	
	@Override
	public void obtainRefresh(int refreshType, Bundle refreshData) {
		if (refreshType == ActivityUtil.REFRESH_TYPE_USERCHANGE) {
			// Type -1 builds the scene list in obtainData; its obtainEnd then fills the adapter
			// and runs the plan-time check.
			submitData(-1, false, null);
		}
	}

	@Override
	public void obtainStart(int obtainType) {
	}

	@Override
	public void obtainData(int obtainType) {
		if (obtainType == -1) {
			initScene();
		} else if (obtainType == 3) {
			String resultList = WebPlan.product(getActivity(), false, WebPlan.getToken(), WebPlan.getPhone());
            returnCode = JsonParse.parseCode(resultList);
		}
	}

	@Override
	public void obtainEnd(int obtainType) {
		if (obtainType == -1) {
			adapterHome.setInfoList(sceneList);
			if (!WebPlan.isTransact()) {
				final String planTime = WebPlan.getTime();
				if (planTime != null) {
					// The stored time is compared with System.currentTimeMillis, so it is read as
					// epoch milliseconds; a non-numeric value would make Long.parseLong throw.
					final long time = Long.parseLong(planTime);
					// 计划时间已到且尚未办理时提交办理
					if (time != 0 && time < System.currentTimeMillis()) {
						// A time of 0 never triggers a submission, so 0 works as "no plan
						// scheduled"; any earlier non-zero time submits type 3 once per type -1
						// pass.
						submitData(3, false, null);
					}
				}
			}
		} else if (obtainType == 3) {
			// Marking the plan transacted makes the WebPlan.isTransact() check above skip later
			// submissions.
			if (returnCode.equals("000000") || returnCode.equals("803009")) {
				WebPlan.setTransact(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_image_plan:
			// A stored token selects detail screen 21, and no token selects screen 20.
			if (WebPlan.getToken() != null) {
				ActivityUtil.jumpDetail(getActivity(), 21, null);
			} else {
				ActivityUtil.jumpDetail(getActivity(), 20, null);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化标签分类
	 */
	private void initScene() {
		// A new list is built on each call, so the adapter receives a fresh list after every user
		// change; the order of the adds is the order shown on screen.
		sceneList = new ArrayList<SceneInfo>();
		sceneInfo = new SceneInfo();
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
		sceneInfo = new SceneInfo();
		sceneInfo.id = 30;
		sceneInfo.name = "XXOO";
		sceneList.add(sceneInfo);
		sceneInfo = new SceneInfo();
		sceneInfo.id = 36;
		sceneInfo.name = "朋友圈";
		sceneList.add(sceneInfo);
		sceneInfo = new SceneInfo();
		sceneInfo.id = 34;
		sceneInfo.name = "你听热榜";
		sceneList.add(sceneInfo);
		sceneInfo = new SceneInfo();
		sceneInfo.id = 35;
		sceneInfo.name = "最新动态";
		sceneList.add(sceneInfo);
	}
}
