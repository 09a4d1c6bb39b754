/*
 * Introduction page for the monthly data plan. viewInit fills the texts and button label from
 * WebPlan.isTransact(). The button either opens FragmentPlanTransact in unsubscribe mode, or
 * queries the user's mobile and opens detail page 29 or 22; the FAQ link opens page 28. The
 * layout-backed fields are filled in viewBindId, so that must run before viewBindListener and
 * viewInit use them. The obtain hooks are empty, so this page loads no data of its own.
 */
package com.cytaren.app.control.fragment.custom.plan;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class FragmentPlanDetail extends BaseFragment {

	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		// Inflated without a parent, so the root layout's parent-dependent attributes are not
		// applied here.
		return inflater.inflate(R.layout.custom_plan_detail, null);
	}

	@Override
	public void resourcesInit(Bundle savedInstanceState) {

	}

	private TextView textTitle;
	private TextView textIntroduce1;
	private TextView textIntroduce2;
	private TextView textIntroduce3;
	private Button buttonTransact;
	private TextView textIsTransact;

	@Override
	public void viewBindId(View view) {
		textTitle = (TextView) view.findViewById(R.id.plandetail_text_title);
		textIntroduce1 = (TextView) view
				.findViewById(R.id.plandetail_text_introduce1);
		textIntroduce2 = (TextView) view
				.findViewById(R.id.plandetail_text_introduce2);
		textIntroduce3 = (TextView) view
				.findViewById(R.id.plandetail_text_introduce3);
		textIntroduce2.setClickable(true);
		buttonTransact = (Button) view
				.findViewById(R.id.plandetail_button_transact);
		textIsTransact = (TextView) view
				.findViewById(R.id.plandetail_text_isTransact);
	}

	@Override
	public void viewBindListener() {
		buttonTransact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A subscribed user goes straight to the unsubscribe confirmation.
				if (WebPlan.isTransact()) {
					FragmentPlanTransact
							.jumpFragmentPlanTransact(
									getActivity(),
									FragmentPlanTransact.PLAN_TRANSACT_CANCEL);
				} else {
					// getUserMobile returns JSON text whose returnCode and mobile fields are read
					// below.
					String returnC = WebPlan.getUserMobile(getActivity());
					String returnCode = null;
					String mobile = null;
					HashMap<String, String> hashMap = new HashMap<String, String>();
					try {
						JSONObject jsonObj = new JSONObject(returnC);
						returnCode = jsonObj.getString("returnCode");
						mobile = jsonObj.getString("mobile");
						hashMap.put("returnCode", returnCode);
						hashMap.put("mobile", mobile);
					} catch (Exception e) {}
					// Putting the constant first makes a null returnCode fall through to page 22.
					if ("000000".equals(returnCode)) {
						ActivityUtil.jumpDetail(getActivity(), 29, hashMap);
					} else {
						ActivityUtil.jumpDetail(getActivity(), 22, null);
					}
				}
				// Finishes this activity after either jump, so this page is not left underneath
				// the new one.
				getActivity().finish();

			}
		});
		textIntroduce3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.jumpDetail(getActivity(), 28, null);
			}
		});
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		if (getActivity() instanceof DetailActivity) {
			((DetailActivity) getActivity()).textTitle.setText("流量包月畅听介绍");
		}
		SpannableString spannable;
		if (WebPlan.isTransact()) {
			String spanString = "恭喜您已经开通沃你听-包流量畅听";
			spannable = new SpannableString(spanString);
			// Colours indexes 0 to 3, the three characters of 恭喜您, red.
			spannable.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			String spanString = "开通沃你听-包流量畅听8元/月, 次月自动续费";
			spannable = new SpannableString(spanString);
			// Index 11 is the 8 in 8元/月, so only that digit turns red and, below, 2.5 times
			// larger.
			spannable.setSpan(new ForegroundColorSpan(0xFFFF0000), 11, 12,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new RelativeSizeSpan(2.5F), 11, 12,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textTitle.setText(spannable);

		textIntroduce1.setText("在2G/3G/4G网络下使用你听客户端联网在线歌曲畅听/下载等产生的数据流量免费");

		SpannableString spannableService = new SpannableString(
				"服务须知：\n1.业务开通后立即生效，每月月初自动续费；\n2.联通沃3G预付费20元卡不支持开通此业务；\n3.2G/3G用户上网流量上限为6G，当月流量超出上限后，联通将自动关闭上网功能，下月自动开通；4G用户开通后包含6G定向流量包，超出部分按照用户所选套餐标准收取流量费。");
		// Enlarges 服务须知, characters 0 to 3, by 1.3; the colon at index 4 keeps its normal size.
		spannableService.setSpan(new RelativeSizeSpan(1.3F), 0, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textIntroduce2.setText(spannableService);

		textIntroduce3.setText("常见问题");
		// ORs the underline flag in so that the paint's existing flags are kept.
		textIntroduce3.getPaint().setFlags(textIntroduce3.getPaint().getFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		textIsTransact.setText("开通状态："
				+ (WebPlan.isTransact() ? "已开通" : "未开通"));

		buttonTransact.setText(WebPlan.isTransact() ? "取消开通" : "开通");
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

	@Override
	public void obtainData(int obtainIndex) throws Exception {

	}

	@Override
	public void obtainEnd(int obtainIndex) {

	}

}
