/*
 * Collects feedback text and an optional contact entry and submits them through
 * WebExtra.getFeedback together with the current user. A click on the submit button checks the
 * content and starts action 3; obtainStart then copies both fields, obtainData sends them and
 * stores the outcome in isSuccess, and obtainEnd reports it, closing the host activity on success.
 * While typing, the button's background switches between a gray and a blue drawable depending on
 * whether the content is blank.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.web.WebExtra;

/**
 * FragmentFeedback
 * <意见反馈界面>
 */

public class FragmentFeedback extends BaseFragment implements View.OnClickListener, TextWatcher{
	private EditText editWay, editContent;
	private Button buttonSubmit;
	private String way, content;
	private boolean isSuccess;
	
	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_feedback, null);
	}

	@Override
	public void viewBindId(View parent) {
		editWay = (EditText) parent.findViewById(R.id.feedback_edit_way);
		editContent = (EditText) parent.findViewById(R.id.feedback_edit_content);
		buttonSubmit = (Button) parent.findViewById(R.id.feedback_button_submit);
	}

	@Override
	public void viewBindListener() {
		buttonSubmit.setOnClickListener(this);
		editContent.addTextChangedListener(this);
	}

	@Override
	public void resourcesInit(Bundle extra) {}

	@Override
	public void viewInit(LayoutInflater inflater) {
		if(getActivity() instanceof DetailActivity){
			((DetailActivity)getActivity()).textTitle.setText("意见反馈");
		}
	}

	@Override
	public void resourcesRecycle() {}

	@Override
	public void obtainRefresh(int state, Bundle extra) {}

	@Override
	public void obtainStart(int action) {
		if(action == 3){//数据获取前的处理
			way = editWay.getText().toString();
			content = editContent.getText().toString();
		}
	}

	@Override
	public void obtainData(int action) {
		if(action == 3){//提交反馈
			// An empty contact field is sent as the literal "concat" rather than as an empty
			// string.
			isSuccess = WebExtra.getFeedback(Constants.userInfo, content, way.equals("")? "concat" : way);
		}
	}

	@Override
	public void obtainEnd(int action) {
		if(action == 3){//提交结果处理
			if(isSuccess){
				Toast.makeText(getActivity(), "发送成功!", Toast.LENGTH_SHORT).show();
				// Finishing the host activity closes this screen after a successful send; on
				// failure the typed text stays in place for another attempt.
				this.getActivity().finish();
			}else{
				Toast.makeText(getActivity(), "发送失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.feedback_button_submit:
				content = editContent.getText().toString();
				// Content made only of spaces counts as empty, so nothing is submitted and only a
				// toast is shown.
				if(content == null || content.trim().equals("")){
					Toast.makeText(getActivity(), "您未输入内容!", Toast.LENGTH_SHORT).show();
				}else{
					submitData(3, true ,"正在发送");					
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void afterTextChanged(Editable text) {}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		// Only the button's look changes here; onClick repeats the blank check, so a tap on the
		// gray button is still handled.
		content = editContent.getText().toString();
		buttonSubmit.setBackgroundResource(content == null || content.trim().equals("")? R.drawable.frgm_feedback_gray_btn : R.drawable.frgm_feedback_blue_btn);
	}
}
