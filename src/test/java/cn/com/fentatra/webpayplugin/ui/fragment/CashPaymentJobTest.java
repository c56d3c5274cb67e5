/*
 * Pays an order in cash from MainActivity and checks the result handed back to the caller. Each
 * test starts its own gateway inside payByCash with a given channel list, and stopGateway closes
 * it after the test. The flow selects cash, presses pay, and waits for a confirmation dialog.
 * Confirming leads to the success screen, whose close button finishes the activity with pay_result
 * "success". With channel list "6;11" the merchant is refused instead and the order stays at "0".
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.com.fentatra.webpayplugin.ui.JobHost;
import cn.com.fentatra.webpayplugin.ui.MainActivity;
import cn.com.fentatra.webpaypluginapi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.gateway.GatewayServer;

/**
 * J2: cash on the order screen → confirm → pay authority (7025) → cash notice (1004) → success
 * screen; closing it returns pay_result=success. A merchant without the cash channel is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CashPaymentJobTest {
	private static final String MERCHANT = "000000000000001";
	private GatewayServer gateway;
	private String orderNo;

	private MainActivity payByCash(String payCanal) throws Exception {
		// The gateway is assigned before anything can fail, so stopGateway always has a server to
		// stop.
		gateway = new GatewayServer().start();
		gateway.addMerchant(MERCHANT, "测试商户", payCanal);
		// 880 cents, shown on the success screen as "8.80".
		orderNo = gateway.createOrder(MERCHANT, 880, "商品");
		MainActivity activity = JobHost.payEntry(gateway.getUrl(), MERCHANT, "测试商户", orderNo, "2|1").get();
		waitFor(activity, OrderInformationFragment.class);
		activity.findViewById(R.id.radio_cash).performClick();
		activity.findViewById(R.id.btn_pay).performClick();
		return activity;
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	@Test
	public void cashPaymentReturnsSuccess() throws Exception {
		// Channel list "9;6" lets this merchant pay in cash; "6;11" in the other test does not.
		MainActivity activity = payByCash("9;6");
		Dialog confirm = waitForDialog("确认使用现金支付？");
		confirm.findViewById(R.id.submit_button).performClick();
		View success = waitFor(activity, SuccessFragment.class).getView();
		assertEquals(orderNo, ((TextView) success.findViewById(R.id.text_order)).getText().toString());
		assertEquals("8.80", ((TextView) success.findViewById(R.id.text_amount)).getText().toString());
		assertEquals("4", gateway.getOrderStatus(orderNo));

		success.findViewById(R.id.btn_close).performClick();
		// RESULT_OK is set on success; the outcome itself travels in the pay_result extra.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("success", shadowOf(activity).getResultIntent().getStringExtra("pay_result"));
	}

	@Test
	public void merchantWithoutCashChannelIsRefused() throws Exception {
		payByCash("6;11");
		waitForDialog("该商户没有现金支付权限");
		assertEquals("0", gateway.getOrderStatus(orderNo));
	}

	private static Dialog waitForDialog(final String message) throws Exception {
		// The lambda returns null until the showing dialog has this exact text, which keeps
		// waitUntil polling; after 1000 tries of 10 ms it throws an AssertionError.
		return PosJobHost.waitUntil(() -> message.equals(PosJobHost.dialogText()) ? ShadowDialog.getLatestDialog() : null);
	}
}
