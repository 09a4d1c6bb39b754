/*
 * Shows the signed-in user's followers in a pull-to-refresh list that loads 20 rows per page and
 * lets each row be followed or unfollowed. submitData is given a request code, and obtainStart,
 * obtainData and obtainEnd each branch on it: -1 reloads from page 0, 1 appends the next page, and
 * 2 toggles the relation of the row chosen by changeRelation. A reload first shows the cached
 * response stored under the page-0 URL, then replaces it with fetched rows. It stores the follower
 * total in the static fansNum and broadcasts a fans-change refresh. After a successful toggle the
 * row's relation code is rewritten locally and a relation-change refresh is broadcast.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.model.adapter.detail.AdapterRelationFans;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.model.data.web.WebSlide;
import com.cytaren.app.model.data.web.detail.JsonParse;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.model.dialog.SubmitListener;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;

import java.util.List;

/**
 * @ClassName: FragmentRelationFans
 * @Description: 关注我的(粉丝)
 */
public class FragmentRelationFans extends BaseFragment implements AdapterView.OnItemClickListener,OnPullDownListener {
	
	/**
	 * Page size for every fetch, also used to decide whether another page may exist.
	 */
	private final int PAGE_ROWS = 20;
	/**
	 * Static so other classes can read the latest total; it comes from the first item's total
	 * field, so a null or empty result gives 0.
	 */
	public static int fansNum;
	/**
	 * Set after a successful toggle here, so the next relation-change refresh only re-shows
	 * infoList and clears the flag instead of reloading.
	 */
	private boolean isChange;
	
	private TextView textTitle;
	private LoadLinearLayout loadMain;
	private ListView listMain;
	private RelativeLayout relativeSina,relativeHot;
	
	private AdapterRelationFans adapterRelationFans;
	private SubmitListener submitListener;
	
	private String relation,lastUrl,lastResult;
	/**
	 * pageIndex is the next page to request; relationPosition is the infoList index being toggled,
	 * read by the code-2 branches of obtainData and obtainEnd.
	 */
	private int pageIndex,relationPosition;
	private List<UserInfo> infoList,tempInfoList;
	/**
	 * isInit asks the next reload to show cached data first; isSuccess carries the toggle result
	 * from obtainData to obtainEnd.
	 */
	private boolean isInit,isSuccess;
	
	public void setSubmitListener(SubmitListener submitListener) {
		this.submitListener = submitListener;
	}
	
	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_relation_item, null);
	}

	@Override
	public void viewBindId(View rootView) {
		relativeSina =  (RelativeLayout) rootView.findViewById(R.id.relationitem_relative_sina);
		relativeHot =  (RelativeLayout) rootView.findViewById(R.id.relationitem_relative_hot);
		textTitle =  (TextView) rootView.findViewById(R.id.relationitem_text_title);
		loadMain = (LoadLinearLayout) rootView.findViewById(R.id.relationitem_load_main);
		listMain = loadMain.getListView();
	}

	@Override
	public void viewBindListener() {
		listMain.setOnItemClickListener(this);
		loadMain.setOnPullDownListener(this);
	}

	@Override
	public void resourcesInit(Bundle saveInstanceState) {
		isInit = true;
		isChange = false;
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		relativeSina.setVisibility(View.GONE);
		relativeHot.setVisibility(View.GONE);
		adapterRelationFans = new AdapterRelationFans(this, inflater);
		listMain.setAdapter(adapterRelationFans);
	}

	@Override
	public void resourcesRecycle() {
		infoList = null;
		tempInfoList = null;
	}

	@Override
	public void obtainRefresh(int requestType, Bundle bundle) {
		// A user change always reloads, with the cache preload turned on again.
		if(requestType==ActivityUtil.REFRESH_TYPE_USERCHANGE){
			isInit = true;
			submitData(-1, false, null);
		}else if(requestType==ActivityUtil.REFRESH_TYPE_RELATIONCHANGE){
			if(isChange){
				isChange = false;
				adapterRelationFans.setInfoList(infoList);
			}else{
				isInit = true;
				submitData(-1, false, null);
			}
		}
	}

	@Override
	public void obtainStart(int requestCode) {
		// submitListener must be set before a reload, since it is called here with -1 and in
		// obtainEnd with 1.
		if(requestCode==-1){
			submitListener.onSubmitListener(-1);
			// Reset so the -1 fetch asks for page 0 and later onMore calls continue from page 1.
			pageIndex = 0;
			textTitle.setText("加载中...");
			if(Constants.userInfo!=null){
				loadMain.setShowHeader();
				// The cached response is keyed by the page-0 URL and is read only on the first
				// reload after isInit is set.
				if(isInit){
					isInit = false;
					lastUrl = RequestUrl.getUserFansUrl(pageIndex, PAGE_ROWS, Constants.userInfo.sid, Constants.userInfo.sid);
					lastResult = ShareProperty.getInstance().getProperty(lastUrl);
					infoList = JsonParse.parseUserList(lastResult);
					adapterRelationFans.setInfoList(infoList);
				}
				loadMain.notifyDoRefresh();
			}else{
				// With no signed-in user the header is hidden, and obtainData sets infoList to
				// null, which leaves the list empty.
				loadMain.setHideHeader();
			}
			loadMain.setHideFooter();
		}
	}

	@Override
	public void obtainData(int requestCode) {
		if(requestCode==-1){
			if(Constants.userInfo!=null){
				infoList = WebSlide.getUserFans(pageIndex, PAGE_ROWS, Constants.userInfo.sid,Constants.userInfo.sid);
				// After a full reload pageIndex is 1, so the next onMore asks for page 1.
				pageIndex++;
			}else{
				infoList = null;
			}
		}else if(requestCode==1){
			if(Constants.userInfo!=null){
				// Rows go to tempInfoList so obtainEnd can append them to the rows already shown.
				tempInfoList = WebSlide.getUserFans(pageIndex, PAGE_ROWS, Constants.userInfo.sid,Constants.userInfo.sid);
				pageIndex++;
			}
		}else if(requestCode==2){
			// 0010/0012 时关注, 0011/0013 时取消关注
			if(relation!=null&&!relation.equals("0010")&&!relation.equals("0012")){
				if(relation.equals("0011")||relation.equals("0013")){
					// Any relation code other than the four handled sends no request and leaves
					// isSuccess at its previous value.
					isSuccess = WebOperate.getConcernCancel(Constants.userInfo.sid, infoList.get(relationPosition).sid,Constants.userInfo.auth_token);
				}
			}else{
				isSuccess = WebOperate.getConcern(Constants.userInfo.sid, infoList.get(relationPosition).sid, Constants.userInfo.auth_token);
			}
		}
	}

	@Override
	public void obtainEnd(int requestCode) {
		if(requestCode==-1){
			fansNum = (infoList==null || infoList.size()==0)?0:infoList.get(0).total;
			textTitle.setText("关注我的:"+fansNum+"人");
			ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_FANSCHANGE, null);
			adapterRelationFans.setInfoList(infoList);
			if(Constants.userInfo!=null){
				// A short page means no more data: 12 rows hides the footer, while exactly 20
				// keeps it so onMore can fetch the next page.
				if(infoList==null || infoList.size()<PAGE_ROWS){
					loadMain.setHideFooter();
				}else{
					loadMain.notifyDidMore();
					loadMain.setShowFooter();
				}
				loadMain.notifyDidRefresh();
			}
			submitListener.onSubmitListener(1);
		}else if(requestCode==1){
			if(tempInfoList==null || tempInfoList.size()<PAGE_ROWS){
				loadMain.setHideFooter();
			}else{
				loadMain.notifyDidMore();
			}
			if(tempInfoList!=null){
				for(int i=0;i<tempInfoList.size();i++){
					// Appending needs infoList to hold a list from an earlier reload.
					infoList.add(tempInfoList.get(i));
				}
			}
			adapterRelationFans.setInfoList(infoList);
		}else if(requestCode==2){
			if(isSuccess){
				// Traced mapping: 0011 becomes 0010, 0012 becomes 0013, 0013 becomes 0012, and
				// 0010 or null becomes 0011, matching the request chosen in obtainData.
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
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_RELATIONCHANGE, null);
			}else{
				Toast.makeText(getActivity(), "操作失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The list position is offset by one, so row 1 opens the user at infoList index 0.
		FragmentUser.jumpFragmentUser(getActivity(), infoList.get(position-1).sid,infoList.get(position-1).name, infoList.get(position-1).avatar);
	}

	@Override
	public void onRefresh() {
		submitData(-1, false, null);
	}

	@Override
	public void onMore() {
		submitData(1, false, null);
	}

	public void changeRelation(int uPosition) {
		relationPosition = uPosition;
		// The relation is read before submitting, so obtainData and obtainEnd both act on the
		// value the toggle started from.
		relation = infoList.get(uPosition).releation;
		submitData(2, true, "正在关注");
	}
}
