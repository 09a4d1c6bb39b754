/*
 * Shows one private-message conversation and lets the user reply in it. The conversation id and
 * the other party's name arrive as extras (see jumpFragmentLetter); action -1 reloads the first
 * page, action 1 appends the next page when more is pulled, and action 3 sends the typed text.
 * Both loading actions share pageIndex, and a successful send replaces messageid with the returned
 * id and reloads the list.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.bean.MessageTalkInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.adapter.detail.AdapterLetter;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.model.data.web.WebSlide;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;

import java.util.HashMap;
import java.util.List;

/**
 * FragmentLetter
 * <私信对话框界面>
 */

public class FragmentLetter extends BaseFragment implements View.OnClickListener, OnPullDownListener{
	/**
	 * Page size for getMessageTalk; a page that comes back with fewer rows than this is taken as
	 * the last one.
	 */
	private final int PAGE_ROWS = 20;
	private EditText editContent;
	private Button buttonSend;
	private LoadLinearLayout loadMain;
	private ListView listMain;
	private AdapterLetter adapterLetter;
	private int pageIndex;
	//内容界面业务数据
	private String messageid, messagename, content, sentid;
	private List<MessageTalkInfo> infoList, tempInfoList;//私信对话列表
	
	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_letter, null);
	}

	@Override
	public void viewBindId(View parent) {
		editContent = (EditText) parent.findViewById(R.id.letter_edit_content);
		buttonSend = (Button) parent.findViewById(R.id.letter_button_send);
		loadMain = (LoadLinearLayout) parent.findViewById(R.id.letter_load_main);
		listMain = loadMain.getListView();
	}

	@Override
	public void viewBindListener() {
		buttonSend.setOnClickListener(this);
		loadMain.setOnPullDownListener(this);
	}

	@Override
	public void resourcesInit(Bundle extra) {
		messageid = extra.getString("messageid");
		messagename = extra.getString("messagename");
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		if(getActivity() instanceof DetailActivity){
			((DetailActivity)getActivity()).textTitle.setText(messagename);
		}
		//消息的数据相关初始化
		adapterLetter = new AdapterLetter(inflater, Constants.userInfo);
		listMain.setAdapter(adapterLetter);
		loadMain.setShowHeader();
	}

	@Override
	public void resourcesRecycle() {
		infoList = null;
		tempInfoList = null;
	}
	
	@Override
	public void obtainRefresh(int state, Bundle extra) {}

	@Override
	public void obtainStart(int action) {
		if(action == -1){//数据获取前的处理
			// Resetting here makes every refresh start again from page 0, and the fresh result
			// replaces any pages appended by onMore.
			pageIndex = 0;
			loadMain.notifyDoRefresh();
			loadMain.setHideFooter();
		}
	}

	@Override
	public void obtainData(int action) {
		if(action == -1){//数据获取
			infoList = WebSlide.getMessageTalk(pageIndex, PAGE_ROWS, Constants.userInfo.sid, Constants.userInfo.auth_token, messageid);
			// The index advances after each fetch, so a refresh leaves it at 1 and the first
			// onMore asks for page 1, leaving it at 2.
			pageIndex++;
		}else if(action == 1){//加载更多
			tempInfoList = WebSlide.getMessageTalk(pageIndex, PAGE_ROWS, Constants.userInfo.sid, Constants.userInfo.auth_token, messageid);
			pageIndex++;
		}else if(action == 3){//发送私信
			// Null means the send failed and messageid is kept; otherwise the returned id replaces
			// it and the list is reloaded with it.
			sentid = WebOperate.getMessageSend(Constants.userInfo.sid, Constants.userInfo.auth_token, content, messagename);
		}
	}

	@Override
	public void obtainEnd(int action) {
		if(action == -1){//数据获取结果操作
			adapterLetter.setInfoList(infoList);
			// Example: 20 rows returned shows the footer for loading more; 13 rows, or a null
			// result, hide it.
			if(infoList != null && infoList.size() >= PAGE_ROWS){
				loadMain.notifyDidMore();
				loadMain.setShowFooter();
			}else{
				loadMain.setHideFooter();
			}
			loadMain.notifyDidRefresh();
		}else if(action == 1){//数据获取之后操作
			if(tempInfoList != null && tempInfoList.size() >= PAGE_ROWS){
				loadMain.notifyDidMore();
			}else{
				loadMain.setHideFooter();
			}
			// New rows are appended to the existing list in their returned order, and the whole
			// list is then set on the adapter again.
			if(tempInfoList != null){
				for(int i = 0; i< tempInfoList.size(); i++){
					infoList.add(tempInfoList.get(i));
				}
			}
			adapterLetter.setInfoList(infoList);	
		}else if(action == 3){//数据获取之后操作
			if(sentid != null){
				// The refresh below asks for page 0 again using this returned id.
				messageid = sentid;
				Toast.makeText(getActivity(), "发送成功!", Toast.LENGTH_SHORT).show();
				editContent.setText("");
				submitData(-1, false, null);//刷新
			}else{
				Toast.makeText(getActivity(), "发送失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.letter_button_send:
				content = editContent.getText().toString();
				// Blank input is ignored without a message; otherwise the keyboard is hidden
				// before the send starts.
				if(content != null && !content.trim().equals("")){
					Constants.inputMethodManager.hideSoftInputFromWindow(editContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					submitData(3, true, "正在发送");
				}
				break;
			default:
				break;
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
	
	//static方法,用于直接跳转到该界面
	public static void jumpFragmentLetter(Activity activity, int messageid, String messagename){
		// The id is stored as a string under the same keys that resourcesInit reads back with
		// getString, so a key renamed here must be renamed there too.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messageid", String.valueOf(messageid));
		map.put("messagename", messagename);
		ActivityUtil.jumpDetail(activity, ActivityUtil.FRAGMENT_TYPE_LETTER, map);
	}
}
