/*
 * Pays an order of 800 (shown as "8.00") with the Alipay scan option. scan() opens the pay entry,
 * picks radio_alipay and rb_shuaka_zfb, taps pay, and waits for CaptureActivity started with
 * request code 14. It then returns the given code as extra "result". One code leads to
 * SuccessFragment and gateway status "4". The other leads through the "paid?" question, the
 * zfbSearch query, the cancel question and a notice dialog, and ends with result "cancel" and
 * status still "0".
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.text;
import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.waitFor;
import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.com.fentatra.webpayplugin.ui.JobHost;
import cn.com.fentatra.webpayplugin.ui.MainActivity;
import cn.com.fentatra.webpaypluginapi.R;

import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.gateway.GatewayServer;

/**
 * J6 scan mode (QR mode is in ZFBCodeFragmentTest): the customer's code from CaptureActivity
 * (request 14) → zfbPay → success, or the "paid?" query (zfbSearch) and the cancel chain.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayPayJobTest {
	private static final String MERCHANT = "000000000000006";
	private GatewayServer gateway;
	private String orderNo;

	@Before
	public void startGateway() throws Exception {
		gateway = new GatewayServer().start();
		gateway.addMerchant(MERCHANT, "测试商户", "9;17");
		// Agreement values for this merchant are set before the order is created.
		gateway.setAgreement(MERCHANT, "6", "1");
		orderNo = gateway.createOrder(MERCHANT, 800, "商品");
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	@Test
	public void scannedCustomerCodePays() throws Exception {
		MainActivity activity = scan("281234567890123456");
		// waitFor returns the fragment once shown, and its view is read directly.
		View success = waitFor(activity, SuccessFragment.class).getView();
		assertEquals(orderNo, text(success, R.id.text_order));
		assertEquals("8.00", text(success, R.id.text_amount));
		// btn_message is hidden on this success screen.
		assertEquals(View.GONE, success.findViewById(R.id.btn_message).getVisibility());
		assertEquals("4", gateway.getOrderStatus(orderNo));
	}

	@Test
	public void declinedScanAsksPaidThenCancelReturnsCancel() throws Exception {
		MainActivity activity = scan("990000000000000000");
		// Yes sends the zfbSearch query. The order is not paid, so the same question comes back
		// and is answered no.
		waitForAlert("请确定用户是否支付完成?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// zfbSearch: not paid, so the same question comes again
		waitForAlert("请确定用户是否支付完成?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForAlert("请问是否取消支付?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The last dialog is a notice. Confirming it finishes MainActivity with RESULT_OK and
		// pay_result "cancel".
		waitForAlert("您如果对订单有疑惑，请联系服务热线400-000-0000。").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("cancel", shadowOf(activity).getResultIntent().getStringExtra("pay_result"));
		// Cancelling leaves the order unpaid at the gateway.
		assertEquals("0", gateway.getOrderStatus(orderNo));
	}

	/** Pays by Alipay in scan mode; the scanner returns the code as the host hands it back. */
	private MainActivity scan(String code) throws Exception {
		// PayAuthority "1|100" is passed through as the pay entry's extra.
		MainActivity activity = JobHost.payEntry(gateway.getUrl(), MERCHANT, "测试商户", orderNo, "1|100").get();
		waitFor(activity, OrderInformationFragment.class);
		activity.findViewById(R.id.radio_alipay).performClick();
		activity.findViewById(R.id.rb_shuaka_zfb).performClick();
		activity.findViewById(R.id.btn_pay).performClick();
		ShadowActivity.IntentForResult scan = PosJobHost.waitForStarted(activity, CaptureActivity.class);
		// The scanner must be started for result with request code 14, since the result is
		// delivered against that request.
		assertEquals(14, scan.requestCode);
		// The scan result is delivered straight to MainActivity's shadow. CaptureActivity itself
		// never runs.
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", code));
		return activity;
	}
}
