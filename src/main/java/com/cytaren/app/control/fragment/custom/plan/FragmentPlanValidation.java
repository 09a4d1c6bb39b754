/*
 * Runs a two-step phone verification screen: the user enters an eleven-digit number and asks for a
 * code, then enters the six-digit code to get an access token. onClick checks the input and calls
 * submitData with type 6 (send code) or 3 (check code), and obtainData and obtainEnd branch on
 * those same codes. obtainData makes the WebPlan request and fills returnCode, description and
 * authToken. obtainEnd reads those fields to show a toast or, on success, save the token and phone
 * and move on to FragmentPlanTransact.
 */
package com.cytaren.app.control.fragment.custom.plan;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.data.web.detail.JsonParse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FragmentPlanValidation extends BaseFragment implements View.OnClickListener {

	// + Item View
	private TextView textTitle;
	private TextView textIntroduce1;
	private TextView textIntroduce2;
	private EditText editNumber;
	private EditText editValidation;
	private Button buttonObtain;
	private Button buttonValidation;
	private Button buttonCancel;

	// + Item Parse
	private String returnCode;
	/**
	 * Together with returnCode, this is written by obtainData and read by obtainEnd for the same
	 * type. description falls back to a fixed message when the reply is not JSON or has no
	 * "description" key.
	 */
	private String description;

	// + Item Result
	private AuthToken authToken;

	// ==========================================================================================
	// 参数同步
	// ==========================================================================================

	private String callNumber;
	/**
	 * callNumber and verifyCode are captured in onClick only after the regex check passes, so
	 * obtainData always sends the values that were validated at click time.
	 */
	private String verifyCode;

	// ==========================================================================================
	// 重载方法
	// ==========================================================================================

	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.custom_plan_validation, null);
	}

	@Override
	public void viewBindId(View viewGroup) {
		this.textTitle = (TextView) viewGroup.findViewById(R.id.planvalidation_text_title);
		this.textIntroduce1 = (TextView) viewGroup.findViewById(R.id.planvalidation_text_introduce1);
		this.textIntroduce2 = (TextView) viewGroup.findViewById(R.id.planvalidation_text_introduce2);
		this.editNumber = (EditText) viewGroup.findViewById(R.id.planvalidation_edit_number);
		this.editValidation = (EditText) viewGroup.findViewById(R.id.planvalidation_edit_validation);
		this.buttonObtain = (Button) viewGroup.findViewById(R.id.planvalidation_button_obtain);
		this.buttonValidation = (Button) viewGroup.findViewById(R.id.planvalidation_button_validation);
		this.buttonCancel = (Button) viewGroup.findViewById(R.id.planvalidation_button_cancel);
	}

	@Override
	public void viewBindListener() {
		this.buttonObtain.setOnClickListener(this);
		this.buttonValidation.setOnClickListener(this);
		this.buttonCancel.setOnClickListener(this);
	}

	@Override
	public void resourcesInit(Bundle bundle) {
		// Prefills the number saved by an earlier successful verification. It is null on first
		// use.
		this.editNumber.setText(WebPlan.getPhone());
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		if (this.getActivity() instanceof DetailActivity) {
			((DetailActivity) this.getActivity()).textTitle.setText("流量包月畅听验证");
		}
		// The span range 11 to 12 covers exactly one character, the '8' in the price, which is
		// drawn red at 2.5 times the size. Changing the text means moving these indices.
		SpannableString ss = new SpannableString("开通沃你听-包流量畅听8元/月, 次月自动续费");
		ss.setSpan(new ForegroundColorSpan(Color.RED), 11, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new RelativeSizeSpan(2.5f), 11, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.textTitle.setText(ss);
	}

	@Override
	public void resourcesRecycle() {
		// 暂不需要
	}

	@Override
	public void obtainRefresh(int type, Bundle bundle) {
		// 暂不需要
	}

	@Override
	public void obtainStart(int type) {
		// 暂不需要
	}

	@Override
	public void obtainData(int type) throws Exception {
		// Type 6 is the "send code" request that the obtain button starts.
		if (type == 6) {
			String result = WebPlan.sendLoginCode(this.getActivity(), this.callNumber);
			returnCode = JsonParse.parseCode(result);
			try {
				// A null or non-JSON result throws here, and the catch supplies the fallback
				// description.
				JSONObject root_obj = new JSONObject(result);
				if (root_obj != null) {
					description = root_obj.getString("description");
				}
			} catch (Exception e) {
				description = "验证码发送失败";
			}
		} else if (type == 3) {
			String result = WebPlan.codeAuthToken(this.getActivity(), this.callNumber, this.verifyCode);
			returnCode = JsonParse.parseCode(result);
			try {
				JSONObject root_obj = new JSONObject(result);
				if (root_obj != null) {
					description = root_obj.getString("description");
				}
			} catch (Exception e) {
				description = "验证码错误或已过时";
			}
			// The token is read only for code "000000". If "token" or any of its keys is missing,
			// authToken is set to null so that obtainEnd treats the reply as a failure.
			if (returnCode.equals("000000")) {
				try {
					JSONObject token_obj = new JSONObject(result).getJSONObject("token");
					this.authToken = new AuthToken();
					this.authToken.callNumber = token_obj.getString("callNumber");
					this.authToken.access_token = token_obj.getString("access_token");
					this.authToken.expires_in = token_obj.getString("expires_in");
				} catch (Exception e) {
					this.authToken = null;
				}
			}
		}
	}

	@Override
	public void obtainEnd(int type) {
		if (type == 6) {
			if (returnCode.equals("000000")) {
				// Locks the number field once a code has been sent, so the code is later checked
				// against the same number. A failed send unlocks it again.
				this.editNumber.setFocusable(false);
				Toast.makeText(this.getActivity(), "验证码发送成功, 请查收!", Toast.LENGTH_SHORT).show();
			} else {
				this.editNumber.setFocusable(true);
				Toast.makeText(this.getActivity(), this.description + "!", Toast.LENGTH_SHORT).show();
			}
		} else if (type == 3) {
			// Both conditions are needed because a success code with an unparseable token leaves
			// authToken null. The stored token and phone are then read by WebPlan.getToken and
			// getPhone, and this activity closes after opening the transact screen.
			if (returnCode.equals("000000") && this.authToken != null) {
				WebPlan.setToken(authToken.access_token);
				WebPlan.setPhone(authToken.callNumber);
				FragmentPlanTransact.jumpFragmentPlanTransact(this.getActivity(), 2);
				this.getActivity().finish();
			} else {
				Toast.makeText(this.getActivity(), this.description + "!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// ==========================================================================================
	// 自定义方法
	// ==========================================================================================

	// 用户点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.planvalidation_button_obtain:
				this.callNumber = this.editNumber.getText().toString();
				// Accepts exactly 11 digits starting with 1: "13800000000" matches, while
				// "23800000000" or a 10-digit number shows the error toast.
				Pattern p = Pattern.compile("^[1][0-9]{10}$");
				Matcher m = p.matcher(callNumber);
				if (m.matches()) {
					submitData(6, true, "正在发送验证码");
				} else {
					Toast.makeText(this.getActivity(), "请输入十一位手机号!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.planvalidation_button_validation:
				this.verifyCode = this.editValidation.getText().toString();
				// Requires exactly six digits, so "12345" or "12345a" is rejected before any
				// request is made.
				Pattern p2 = Pattern.compile("^[0-9]{6}$");
				Matcher m2 = p2.matcher(this.verifyCode);
				if (m2.matches()) {
					submitData(3, true, "正在验证");
				} else {
					Toast.makeText(this.getActivity(), "请输入六位验证码!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.planvalidation_button_cancel:
				this.getActivity().finish();
				break;
		}
	}

}
