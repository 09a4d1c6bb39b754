/*
 * Drives the monthly data plan screens from the home page's plan button, each opened as a
 * DetailActivity whose fragment_type tells which screen it is. OpenPlatformProvider, the billing
 * side, refuses requests unless a paid number is set. The tests therefore cover three cases: a
 * number with no payment, a paid number going through verification, order and cancel, and a paid
 * number that gets a trial. WebPlan keeps the plan state (ordered flag, token, phone, trial end
 * time) behind static setters and getters, which is why it is cleared both before and after each
 * test.
 */
package com.cytaren.app.control.fragment.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ailk.openplatform.entitys.OpenPlatformProvider;
import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.fragment.custom.plan.WebPlan;
import com.cytaren.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 流量包月：计费平台默认拒绝；只有测试自己设为付费时才能开通 */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
	/**
	 * Eleven digits, the length the validation screen accepts. A ten-digit variant is also typed
	 * to hit the length check.
	 */
	private static final String PHONE = "13012345678";
	/**
	 * The toast shown whenever the billing stub refuses a call.
	 */
	private static final String REFUSED = "计费平台拒绝了请求!";

	@Before
	@After
	public void clearPlan() {
		StubServer.reset();
		OpenPlatformProvider.setPaidNumber(null);
		WebPlan.setTransact(false);
		WebPlan.setToken(null);
		WebPlan.setPhone(null);
		WebPlan.setTime(null);
	}

	private static MainActivity home() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestRun.waitFor(() -> ((ListView) main.findViewById(R.id.home_list_home)).getCount() > 0);
		return main;
	}

	/**
	 * Takes the application's next started activity, checks its fragment_type, and builds it. In
	 * these tests the types are: 20 the detail screen while not ordered, 21 the detail screen once
	 * ordered, 22 validation, 23 order or cancel, 28 introduction, and 29 number lookup.
	 */
	private static DetailActivity next(int type) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type, intent.getIntExtra("fragment_type", 0));
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		TestRun.waitFor(() -> true);
		return detail;
	}

	private static String text(DetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * Waits for the toast instead of checking it once, for toasts that appear only after
	 * background work.
	 */
	private static void toast(String text) throws Exception {
		TestRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void planScreensAreRefusedWithoutPayment() throws Exception {
		home().findViewById(R.id.home_image_plan).performClick();
		DetailActivity detail = next(20);
		assertEquals("开通状态：未开通", text(detail, R.id.plandetail_text_isTransact));
		detail.findViewById(R.id.plandetail_text_introduce3).performClick();
		assertTrue(text(next(28), R.id.plandetail_text_introduce).startsWith("业务说明："));
		detail.findViewById(R.id.plandetail_button_transact).performClick();
		// The transact button closes the detail screen and opens validation (22).
		assertTrue(detail.isFinishing());
		DetailActivity check = next(22);
		EditText number = (EditText) check.findViewById(R.id.planvalidation_edit_number);
		EditText code = (EditText) check.findViewById(R.id.planvalidation_edit_validation);
		// A ten-digit number is refused at once by the length check, as the immediate toast
		// assertion shows.
		number.setText("1301234567");
		check.findViewById(R.id.planvalidation_button_obtain).performClick();
		assertEquals("请输入十一位手机号!", ShadowToast.getTextOfLatestToast());
		number.setText(PHONE);
		check.findViewById(R.id.planvalidation_button_obtain).performClick();
		// A valid number but no paid number set, so the billing stub refuses the code request.
		toast(REFUSED);
		code.setText("12345");
		check.findViewById(R.id.planvalidation_button_validation).performClick();
		assertEquals("请输入六位验证码!", ShadowToast.getTextOfLatestToast());
		code.setText("123456");
		// Clears the earlier refusal toast, so that the wait below can only pass on a new one.
		ShadowToast.reset();
		check.findViewById(R.id.planvalidation_button_validation).performClick();
		toast(REFUSED);
		assertFalse(check.isFinishing());
		// A refused validation must leave the screen open and record neither an order nor a token.
		assertFalse(WebPlan.isTransact());
		assertNull(WebPlan.getToken());
	}

	@Test
	public void paidOrderAndCancelRecordThePlanAsWebPlanDoes() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.home_image_plan).performClick();
		next(20).findViewById(R.id.plandetail_button_transact).performClick();
		DetailActivity check = next(22);
		// Setting the paid number only now keeps this flow on the validation screen (22). When it
		// is set before the plan button is tapped, as in the trial test, the number lookup screen
		// (29) opens instead.
		OpenPlatformProvider.setPaidNumber(PHONE);
		((EditText) check.findViewById(R.id.planvalidation_edit_number)).setText(PHONE);
		check.findViewById(R.id.planvalidation_button_obtain).performClick();
		toast("验证码发送成功, 请查收!");
		((EditText) check.findViewById(R.id.planvalidation_edit_validation)).setText("246810");
		check.findViewById(R.id.planvalidation_button_validation).performClick();
		TestRun.waitFor(() -> check.isFinishing());
		// A successful validation stores the phone in WebPlan and opens the order screen (23),
		// which shows that phone.
		assertEquals(PHONE, WebPlan.getPhone());
		DetailActivity order = next(23);
		assertEquals("流量包月畅听订购", order.textTitle.getText().toString());
		assertEquals(PHONE, text(order, R.id.plantransact_text_phone));
		order.findViewById(R.id.plantransact_button_transact).performClick();
		confirm();
		TestRun.waitFor(() -> order.isFinishing());
		assertEquals("订购成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(WebPlan.isTransact());

		// With the plan ordered, the same button now opens detail type 21, which reports the plan
		// as open.
		main.findViewById(R.id.home_image_plan).performClick();
		DetailActivity detail = next(21);
		assertEquals("开通状态：已开通", text(detail, R.id.plandetail_text_isTransact));
		detail.findViewById(R.id.plandetail_button_transact).performClick();
		DetailActivity kept = next(23);
		// Cancel on the order screen only closes it, and the plan stays ordered.
		kept.findViewById(R.id.plantransact_button_cancel).performClick();
		assertTrue(kept.isFinishing() && WebPlan.isTransact());
		main.findViewById(R.id.home_image_plan).performClick();
		next(21).findViewById(R.id.plandetail_button_transact).performClick();
		DetailActivity cancel = next(23);
		// The same screen type 23 now carries the unsubscribe title. Confirming it clears the
		// order, the token and the phone.
		assertEquals("流量包月畅听退订", cancel.textTitle.getText().toString());
		cancel.findViewById(R.id.plantransact_button_transact).performClick();
		confirm();
		TestRun.waitFor(() -> cancel.isFinishing());
		assertEquals("退订成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(WebPlan.isTransact());
		assertNull(WebPlan.getToken());
		assertNull(WebPlan.getPhone());
	}

	@Test
	public void paidNumberLookupOffersTrialAndHomeOrdersWhenItEnds() throws Exception {
		OpenPlatformProvider.setPaidNumber(PHONE);
		home().findViewById(R.id.home_image_plan).performClick();
		next(20).findViewById(R.id.plandetail_button_transact).performClick();
		// With the paid number set beforehand, transact opens screen 29, which already shows the
		// number.
		DetailActivity net = next(29);
		assertEquals(PHONE, text(net, R.id.plantransact_text_phone));
		net.findViewById(R.id.plantransact_button_transact).performClick();
		confirm();
		TestRun.waitFor(() -> WebPlan.getTime() != null);
		long end = Long.parseLong(WebPlan.getTime());
		// WebPlan's time holds the trial end in epoch milliseconds. It must lie more than 71 hours
		// ahead, while the plan itself stays unordered.
		assertTrue(WebPlan.isTrial() && end - System.currentTimeMillis() > 71 * 3600 * 1000L);
		assertFalse(WebPlan.isTransact());
		net.findViewById(R.id.plantransact_button_cancel).performClick();
		assertTrue(net.isFinishing());
		// 试用期已过：首页向计费平台订购
		WebPlan.setTime(String.valueOf(end - 73 * 3600 * 1000L));
		// Building a new main activity runs the home check, which must then order the plan.
		home();
		TestRun.waitFor(() -> WebPlan.isTransact());
	}

	@Test
	public void homeCheckAfterTrialIsRefusedByTheCarrier() throws Exception {
		// A trial end of 1 millisecond after the epoch is long past, so the home page asks the
		// carrier, which refuses.
		WebPlan.setTime("1");
		MainActivity main = home();
		Object fragment = main.getSupportFragmentManager().findFragmentById(R.id.main_frame_main);
		// returnCode is read by reflection from the home fragment and stays null until the check
		// finishes.
		TestRun.waitFor(() -> ReflectionHelpers.getField(fragment, "returnCode") != null);
		assertEquals("999999", ReflectionHelpers.getField(fragment, "returnCode"));
		assertFalse(WebPlan.isTransact());
	}
}
