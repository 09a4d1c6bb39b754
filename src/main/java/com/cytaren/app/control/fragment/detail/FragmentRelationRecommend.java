/*
 * Lists recommended users, taken from Sina Weibo friends who have joined, shows whether a Sina
 * account is bound, and lets rows be followed or unfollowed and their new marker cleared.
 * submitData is given a request code, and obtainStart, obtainData and obtainEnd branch on it: -1
 * reloads the list, the bind state and the pending tags, 2 toggles the relation of the row chosen
 * by changeRelation, and 16 erases one server-side tag. isBindSina is recomputed in obtainStart
 * and obtainData, and initSinaBind draws it. Tapping a row clears its tag through changeTag before
 * opening the user's page. Changes to Config.PUSH_SUBCOUNT_RECOMMEND are followed by a push-change
 * refresh broadcast.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.model.adapter.detail.AdapterRelationRecommend;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.model.data.web.WebSlide;
import com.cytaren.app.model.data.web.WebUser;
import com.cytaren.app.model.data.web.detail.JsonParse;
import com.cytaren.app.model.util.Utils;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;

import java.util.List;

/**
 * @ClassName: FragmentRelationRecommend
 * @Description: 推荐好友
 */
public class FragmentRelationRecommend extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnPullDownListener {
	
	/**
	 * isChange is set after a successful toggle here, so the next relation-change refresh only
	 * re-shows infoList instead of reloading.
	 */
	private boolean isBindSina,isChange;
	
	private TextView textTitle;
	private LoadLinearLayout loadMain;
	private ListView listMain;
	private TextView textSinabind;
	private LinearLayout linearSinabind;
	private RelativeLayout relativeSina,relativeHot;
	
	private AdapterRelationRecommend adapterRelationRecommend;
	
	/**
	 * eraseUid holds the id for the code-16 erase request; changeTag sets it just before
	 * submitting.
	 */
	private String relation,eraseUid;
	private int relationPosition;
	private List<UserInfo> infoList;
	/**
	 * Pending recommend tags; the first field of each array is a user sid as text, and changeTag
	 * removes the entry that matches.
	 */
	private List<String[]> tagList;
	private boolean isSuccess;
	
	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_relation_item, null);
	}

	@Override
	public void viewBindId(View rootView) {
		relativeSina = (RelativeLayout) rootView.findViewById(R.id.relationitem_relative_sina);
		relativeHot =  (RelativeLayout) rootView.findViewById(R.id.relationitem_relative_hot);
		linearSinabind = (LinearLayout) rootView.findViewById(R.id.relationitem_linear_sinabind);
		textSinabind = (TextView) rootView.findViewById(R.id.relationitem_text_sinabind);
		textTitle = (TextView) rootView.findViewById(R.id.relationitem_text_title);
		loadMain = (LoadLinearLayout) rootView.findViewById(R.id.relationitem_load_main);
		listMain = loadMain.getListView();
	}

	@Override
	public void viewBindListener() {
		relativeSina.setOnClickListener(this);
		relativeHot.setOnClickListener(this);
		listMain.setOnItemClickListener(this);
		loadMain.setOnPullDownListener(this);
	}

	@Override
	public void resourcesInit(Bundle saveInstanceState) {
		isBindSina = false;
		isChange = false;
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		relativeSina.setVisibility(View.VISIBLE);
		relativeHot.setVisibility(View.VISIBLE);
		textTitle.setText("推荐您关注已加入你听的新浪微博好友");
		adapterRelationRecommend = new AdapterRelationRecommend(this, inflater);
		listMain.setAdapter(adapterRelationRecommend);
	}

	@Override
	public void resourcesRecycle() {
		infoList = null;
	}

	@Override
	public void obtainRefresh(int requestType, Bundle bundle) {
		if(requestType==ActivityUtil.REFRESH_TYPE_USERCHANGE){
			submitData(-1, false, null);
		}else if(requestType==ActivityUtil.REFRESH_TYPE_RELATIONCHANGE){
			// One relation-change refresh that follows a local toggle is absorbed, and the flag is
			// cleared; any other relation-change refresh reloads.
			if(isChange){
				isChange = false;
				adapterRelationRecommend.setInfoList(infoList);
			}else{
				submitData(-1, false, null);
			}
		}
	}

	@Override
	public void obtainStart(int requestCode) {
		if(requestCode==-1){
			if(Constants.userInfo!=null){
				// Bind state comes from the first character of snsbind, where "1" counts as bound,
				// so the button shows the last known state before the fetch returns.
				if(Constants.userInfo.snsbind!=null && "1".equals(Constants.userInfo.snsbind.substring(0, 1))){
					isBindSina = true;
					initSinaBind();
				}else{
					isBindSina = false;
					initSinaBind();
				}
				loadMain.setShowHeader();
				loadMain.notifyDoRefresh();
			}else{
				isBindSina = false;
				initSinaBind();
				loadMain.setHideHeader();
			}
			loadMain.setHideFooter();
		}
	}

	@Override
	public void obtainData(int requestCode) {
		if(requestCode==-1){
			if(Constants.userInfo!=null){
				String result = WebSlide.getUserRecommend();
				infoList = JsonParse.parseUserRecommendList(result);
				// Status and bind flag are parsed from the same response; only status 200 with
				// bind flag 1 counts as bound here, and the later snsbind fetch can override that.
				int res = JsonParse.parseStatus(result);
				int isBind = JsonParse.parseSnsbind(result);
				tagList = WebSlide.getUserRecommendTag(Config.PUSH_TYPE_RECOMMEND);
				// The pending recommend count is zeroed on every signed-in reload, after the tags
				// are fetched.
				Config.PUSH_SUBCOUNT_RECOMMEND = 0;
				infoList = Utils.tagUserRecommendList(infoList,tagList);
				if(res==200&&isBind==1){
					// 只保留未关注的用户
					for(int i=0;i<infoList.size();i++){
						if(!"0010".equals(infoList.get(i).releation)&&!"0012".equals(infoList.get(i).releation)){
							// Stepping i back after remove(i) makes the next pass check the
							// element that moved into slot i: for codes [0011, 0010], index 0 is
							// removed, i returns to 0 and the 0010 row is kept.
							infoList.remove(i);
							i--;
						}
					}
					isBindSina = true;
				}else{
					isBindSina = false;
				}
				
				// The server's current snsbind replaces the stored value, is saved to the local
				// database and decides isBindSina; a null reply keeps the value set above.
				Constants.userInfo.snsbind = WebUser.getSinaIsBind(3, Constants.userInfo.sid, Constants.userInfo.auth_token);
				if(Constants.userInfo.snsbind!=null){
					DatabaseUtil.editUser(getActivity(), Constants.userInfo);
					if("1".equals(Constants.userInfo.snsbind.substring(0, 1))){
						isBindSina = true;
					}else{
						isBindSina = false;
					}
				}
			}else{
				isBindSina = false;
				infoList = null;
				tagList = null;
			}
		}else if(requestCode==2){
			// 0010/0012 时关注, 0011/0013 时取消关注
			if(relation!=null&&!relation.equals("0010")&&!relation.equals("0012")){
				if(relation.equals("0011")||relation.equals("0013")){
					// As in the followers list, any other relation code sends nothing and leaves
					// isSuccess at its previous value.
					isSuccess = WebOperate.getConcernCancel(Constants.userInfo.sid, infoList.get(relationPosition).sid,Constants.userInfo.auth_token);
				}
			}else{
				isSuccess = WebOperate.getConcern(Constants.userInfo.sid, infoList.get(relationPosition).sid, Constants.userInfo.auth_token);
			}
		}else if(requestCode==16){
			// The result is not read, and obtainEnd has no code-16 branch.
			WebOperate.getTagErase(eraseUid);
		}
	}

	@Override
	public void obtainEnd(int requestCode) {
		if(requestCode==-1){
			// Redrawn here because obtainData may have changed isBindSina.
			initSinaBind();
			adapterRelationRecommend.setInfoList(infoList);
			if(Constants.userInfo!=null){
				// Broadcast after the reload, which zeroed Config.PUSH_SUBCOUNT_RECOMMEND.
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_PUSHCHANGE,null);
				loadMain.notifyDidRefresh();
			}
		}else if(requestCode==2){
			if(isSuccess){
				// Same mapping as the followers list: 0011 becomes 0010, 0012 becomes 0013, 0013
				// becomes 0012, and 0010 or null becomes 0011.
				if(relation!=null&&!relation.equals("0010")){
					if(relation.equals("0011")){
						infoList.get(relationPosition).releation = "0010";
					}else if(relation.equals("0012")){
						infoList.get(relationPosition).releation = "0013";
					}else if(relation.equals("0013")){
						infoList.get(relationPosition).releation = "0012";
					}
				}else{
					infoList.get(relationPosition).releation = "0011";
				}
				isChange = true;
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_RELATIONCHANGE,null);
			}else{
				Toast.makeText(getActivity(), "操作失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.relationitem_relative_sina:{
			// When already bound only a notice is shown; otherwise the Sina bind login opens.
			if(isBindSina){
				Toast.makeText(getActivity(), "您已经绑定了", Toast.LENGTH_LONG).show();
			}else{
				LoginDialogActivity.jumpLogin(LoginDialogActivity.TYPE_SINA_BIND);
			}
			break;
		}
		case R.id.relationitem_relative_hot:{
			ActivityUtil.jumpDetail(getActivity(), ActivityUtil.FRAGMENT_TYPE_HOT, null);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is offset by one, so row 1 is infoList index 0; the tag is cleared before
		// the user page opens.
		changeTag(position-1);
		FragmentUser.jumpFragmentUser(getActivity(), infoList.get(position-1).sid,infoList.get(position-1).name, infoList.get(position-1).avatar);
	}

	@Override
	public void onRefresh() {
		submitData(-1, false, null);
	}

	@Override
	public void onMore() {}
	
	private void initSinaBind(){
		// Background, label and text colour all follow isBindSina, so callers only set the flag
		// and call this.
		linearSinabind.setBackgroundResource(isBindSina?R.drawable.frgm_right_menu_bind_btn:R.drawable.frgm_right_menu_nobind_btn);
		textSinabind.setText(isBindSina?"已绑定":"未绑定");
		textSinabind.setTextColor(isBindSina?0xff3e3e3e:0xffffffff);
	}

	public void changeRelation(int uPosition) {
		relationPosition = uPosition;
		relation = infoList.get(uPosition).releation;
		submitData(2, true, "正在关注");
	}
	
	/**
	 * Acts only on items still marked new. It removes at most one matching tag, whose first field
	 * is compared with the user's sid. The pending count drops by one, never below zero, and the
	 * server-side tag is erased. tagList must be non-null.
	 */
	public void changeTag(int position){
		// position is an infoList index; onItemClick has already removed the one-row offset.
		final UserInfo info = infoList.get(position);
		if(info.isNew){
			infoList.get(position).isNew = false;
			adapterRelationRecommend.setInfoList(infoList);
			for(int i=0;i<tagList.size();i++){
				// Integer.parseInt throws NumberFormatException if a tag's first field is not
				// numeric.
				if(Integer.parseInt(tagList.get(i)[0])==info.sid){
					tagList.remove(i);
					if (Config.PUSH_SUBCOUNT_RECOMMEND > 0) Config.PUSH_SUBCOUNT_RECOMMEND--;
					ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_PUSHCHANGE, null);
					break;
				}
			}
			// The erase request is submitted even when no entry in tagList matched; it uses the
			// item's own eraseUid.
			eraseUid = info.eraseUid;
			submitData(16, false, null);
		}
	}
}
