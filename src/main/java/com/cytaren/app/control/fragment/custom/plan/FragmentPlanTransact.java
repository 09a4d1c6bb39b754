/*
 * Confirmation page for a plan trial, subscription or unsubscription, whose mode sits in the
 * static PLAN_STATUS set by jumpFragmentPlanTransact before page 23 opens. setShow turns that mode
 * into the verb used in the title, button, toasts and progress text. Pressing the action button
 * shows a confirm dialog. onSubmitListener then either only changes WebPlan's trial time or calls
 * submitData with index 3. obtainData and obtainEnd handle index 3 by calling WebPlan.product,
 * reporting the result, updating WebPlan's state and finishing the activity.
 */
package com.cytaren.app.control.fragment.custom.plan;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.data.web.detail.JsonParse;
import com.cytaren.app.model.dialog.DialogUtil;
import com.cytaren.app.model.dialog.SubmitListener;

import org.json.JSONObject;

public class FragmentPlanTransact extends BaseFragment implements
		View.OnClickListener, SubmitListener {

	/**
	 * Modes 0 and 1 only change the trial time; modes 2 and 3 send a product request.
	 */
	public static final int PLAN_TRIAL = 0;

	public static final int PLAN_TRIAL_CANCEL = 1;

	public static final int PLAN_TRANSACT = 2;

	public static final int PLAN_TRANSACT_CANCEL = 3;

	/**
	 * Static, so it outlives instances and holds whatever the last jump set; it is 0, meaning
	 * trial, until then.
	 */
	private static int PLAN_STATUS = 0;

	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.custom_plan_transact, null);
	}

	@Override
	public void resourcesInit(Bundle savedInstanceState) {

	}

	private TextView textTitle;
	private TextView textPhone;
	private EditText editCancel;
	private Button buttonTransact;
	private Button buttonCancel;

	@Override
	public void viewBindId(View view) {
		textTitle = (TextView) view.findViewById(R.id.plantransact_text_title);
		textPhone = (TextView) view.findViewById(R.id.plantransact_text_phone);
		editCancel = (EditText) view.findViewById(R.id.plan_transact_cancel);
		buttonTransact = (Button) view
				.findViewById(R.id.plantransact_button_transact);
		buttonCancel = (Button) view
				.findViewById(R.id.plantransact_button_cancel);
	}

	@Override
	public void viewBindListener() {
		buttonTransact.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
	}

	@Override
	public void viewInit(LayoutInflater inflater) {

		if (getActivity() instanceof DetailActivity) {
			((DetailActivity) getActivity()).textTitle.setText("流量包月畅听"
					+ setShow());
		}

		// editCancel stays visible in every mode except subscribe.
		if (PLAN_STATUS == PLAN_TRANSACT) {
			editCancel.setVisibility(View.GONE);
		}

		String spanString = "开通沃你听-包流量畅听8元/月, 次月自动续费";
		SpannableString spannable = new SpannableString(spanString);
		// Index 11 is the 8 of 8元/月, coloured red and enlarged 2.5 times.
		spannable.setSpan(new ForegroundColorSpan(0xFFFF0000), 11, 12,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new RelativeSizeSpan(2.5F), 11, 12,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textTitle.setText(spannable);

		textPhone.setText(WebPlan.getPhone());
		
		buttonTransact.setText(setShow());
	}

	@Override
	public void resourcesRecycle() {

	}

	@Override
	public void obtainRefresh(int fragmentIndex, Bundle obtainData) {

	}

	@Override
	public void obtainStart(int obtainIndex) {

	}

	/**
	 * Both are filled by obtainData and read by obtainEnd for index 3.
	 */
	private String description;

	private String returnCode;

	@Override
	public void obtainData(int obtainIndex) throws Exception {
		if (obtainIndex == 3) {
			// The flag is false only when subscribing, so mode 3 sends true; the token and phone
			// come from WebPlan.
			String result = WebPlan.product(getActivity(),
					(PLAN_STATUS != PLAN_TRANSACT), WebPlan.getToken(),
					WebPlan.getPhone());
			returnCode = JsonParse.parseCode(result);
			try {
				JSONObject root_obj = new JSONObject(result);
				if (root_obj != null) {
					description = root_obj.getString("description");
				}
			} catch (Exception e) {
				// A result that is not JSON or has no description gets this fallback text, e.g.
				// 退订失败 in mode 3.
				description = setShow() + "失败";
			}
		}
	}

	@Override
	public void obtainEnd(int obtainIndex) {
		if (obtainIndex == 3) {
			if (returnCode.equals("000000")) {
				Toast.makeText(getActivity(), setShow() + "成功!",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), description + "!",
						Toast.LENGTH_SHORT).show();
			}
			// Besides 000000, code 803009 also marks the plan active, and 803022 also clears it
			// along with the stored token and phone.
			if (PLAN_STATUS == PLAN_TRANSACT) {
				if (returnCode.equals("000000")
						|| returnCode.equals("803009")) {
					WebPlan.setTransact(true);
				}
			} else {
				if (returnCode.equals("000000")
						|| returnCode.equals("803022")) {
					WebPlan.setTransact(false);
					WebPlan.setToken(null);
					WebPlan.setPhone(null);
				}
			}
			getActivity().finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plantransact_button_transact:
			// No request is sent here; this fragment is passed as the dialog's SubmitListener, and
			// onSubmitListener ignores its which argument.
			DialogUtil.showChooseDialog(getActivity(), "是否确认" + setShow()
					+ "包流量畅听业务?", null, this);
			break;
		case R.id.plantransact_button_cancel:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSubmitListener(int which) {
		switch (PLAN_STATUS) {
		case PLAN_TRIAL:
			// 1000*60*60*72 is 259,200,000 ms, 72 hours from now, small enough for int arithmetic
			// before the long addition.
			WebPlan.setTime(String.valueOf(
					System.currentTimeMillis() + 1000 * 60 * 60 * 72));
			break;
		case PLAN_TRIAL_CANCEL:
			WebPlan.setTime(String.valueOf(0));
			break;
		default:
			submitData(3, true, "正在" + setShow());
			break;
		}
	}

	public static void jumpFragmentPlanTransact(Activity activity, int status) {
		// Must be set before the jump, since the new page reads this static mode.
		PLAN_STATUS = status;
		ActivityUtil.jumpDetail(activity, 23, null);
	}

	/**
	 * Mode 3 gives 退订, mode 2 gives 订购, and 0, 1 or any other value gives 试用.
	 */
	private String setShow() {
		String show;
		switch (PLAN_STATUS) {
		case PLAN_TRANSACT_CANCEL:
			show = "退订";
			break;
		case PLAN_TRANSACT:
			show = "订购";
			break;
		default:
			show = "试用";
			break;
		}
		return show;
	}

}
