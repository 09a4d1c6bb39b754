/*
 * Lists hot users from WebObtain.getUserHot and lets the user follow or unfollow one of them.
 * Action -1 loads the list into AdapterHot inside a LoadLinearLayout with header and footer
 * hidden; action 2, started by changeRelation, calls WebOperate.getConcern or getConcernCancel for
 * the chosen row and then rewrites that row's relation code. After a successful change the
 * fragment sets isChange and broadcasts a relation-change refresh, and obtainRefresh uses that
 * flag to choose between redrawing its own list and reloading it.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.adapter.detail.AdapterHot;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.view.load.LoadLinearLayout;

import java.util.List;

/**
 * FragmentHot
 * <热门用户列表界面>
 */

public class FragmentHot extends BaseFragment implements AdapterView.OnItemClickListener{
	private LoadLinearLayout loadMain;
	private ListView listMain;
	private AdapterHot adapterHot;
	private List<UserInfo> infoList;
	private String relation;
	private int relationPosition;
	private boolean isChange, isSuccess;
	
	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_hot, null);
	}

	@Override
	public void viewBindId(View parent) {
		loadMain = (LoadLinearLayout) parent.findViewById(R.id.hot_load_main);
		listMain = loadMain.getListView();
	}

	@Override
	public void viewBindListener() {
		listMain.setOnItemClickListener(this);
	}

	@Override
	public void resourcesInit(Bundle extra) {
		isChange = false;
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		if(getActivity() instanceof DetailActivity){
			((DetailActivity)getActivity()).textTitle.setText("热门用户");
		}
		adapterHot = new AdapterHot(this, inflater);
		listMain.setAdapter(adapterHot);
		loadMain.setHideHeader();
		loadMain.setHideFooter();
	}

	@Override
	public void resourcesRecycle() {
		infoList = null;
	}

	@Override
	public void obtainRefresh(int state, Bundle extra) {
		if(state == ActivityUtil.REFRESH_TYPE_RELATIONCHANGE){
			// isChange is set only after this fragment's own successful change, whose row
			// obtainEnd already updated, so a redraw is enough; when the flag is clear the list is
			// reloaded through action -1.
			if(isChange){
				isChange = false;
				adapterHot.setInfoList(infoList);	
			}else{
				submitData(-1, false, null);							
			}
		}
	}

	@Override
	public void obtainStart(int action) {
		if(action == -1){//数据获取前的处理
			loadMain.notifyDoRefresh();
		}
	}

	@Override
	public void obtainData(int action) {
		if(action == -1){//数据获取
			infoList = WebObtain.getUserHot();
		}else if(action == 2){//关注或取消关注
			// Codes 0010 and 0012, and a missing code, go to the follow call; 0011 and 0013 go to
			// the cancel call.
			if(relation == null || relation.equals("0010") || relation.equals("0012")){
				isSuccess = WebOperate.getConcern(Constants.userInfo.sid, infoList.get(relationPosition).sid, Constants.userInfo.auth_token);
			}else if(relation.equals("0011") || relation.equals("0013")){
				isSuccess = WebOperate.getConcernCancel(Constants.userInfo.sid, infoList.get(relationPosition).sid, Constants.userInfo.auth_token);
			}
		}
	}

	@Override
	public void obtainEnd(int action) {
		if(action == -1){//数据获取结果操作
			adapterHot.setInfoList(infoList); 
			loadMain.notifyDidRefresh();
		}else if(action == 2){//更新关系
			if(isSuccess){
				// On success each code is swapped with its partner: 0010 and 0011 trade places, as
				// do 0012 and 0013, and a missing code becomes 0011.
				if(relation == null || relation.equals("0010")){
					infoList.get(relationPosition).releation = "0011";
				}else if(relation.equals("0013")){
					infoList.get(relationPosition).releation = "0012";
				}else if(relation.equals("0012")){
					infoList.get(relationPosition).releation = "0013";
				}else if(relation.equals("0011")){
					infoList.get(relationPosition).releation = "0010";
				}
				isChange = true;
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_RELATIONCHANGE, null);
			}else{
				Toast.makeText(getActivity(), "操作失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		// Clicks are ignored while no list has loaded or it is empty; otherwise the entry at
		// position - 1 is opened, so the row at position 1 maps to the first user.
		if(infoList != null && infoList.size() > 0){
			FragmentUser.jumpFragmentUser(getActivity(), infoList.get(position - 1).sid, infoList.get(position - 1).name, infoList.get(position - 1).avatar);
		}
	}
	//改变关系操作
	public void changeRelation(int position){
		// The row index and its current code are kept in fields because obtainData and obtainEnd
		// for action 2 read them instead of taking arguments; the index is used as given, without
		// the offset onItemClick applies.
		relationPosition = position;
		relation = infoList.get(position).releation;
		submitData(2, true, "正在关注");
	}
}
