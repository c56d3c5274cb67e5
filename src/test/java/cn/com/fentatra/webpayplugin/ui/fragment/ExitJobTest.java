/*
 * Presses the back key on the pay screen and confirms the exit dialog. The test checks the
 * activity finishes with pay_result "cancel" and that the order stays unpaid at the gateway. The
 * gateway and merchant are set up inside the test and stopped after it.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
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

/** J18: the back key on the pay screen asks to give up; confirming returns pay_result=cancel. */
@RunWith(RobolectricTestRunner.class)
public class ExitJobTest {
	private static final String MERCHANT = "000000000000001";
	private GatewayServer gateway;

	@After
	public void stopGateway() {
		gateway.stop();
	}

	@Test
	public void backKeyCancelsThePayment() throws Exception {
		gateway = new GatewayServer().start();
		// Channel list and PayAuthority only need to reach the order screen here; no payment is
		// made.
		gateway.addMerchant(MERCHANT, "测试商户", "9;6");
		String orderNo = gateway.createOrder(MERCHANT, 100, "商品");
		MainActivity activity = JobHost.payEntry(gateway.getUrl(), MERCHANT, "测试商户", orderNo, "1|2").get();
		waitFor(activity, OrderInformationFragment.class);

		// Both the down and up events are sent, as a real key press delivers both.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The exit dialog is shown through the looper, so it must be idled before the dialog can
		// be read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals("交易尚未完成,确定放弃?", ((TextView) exit.findViewById(R.id.tv_content)).getText().toString());

		exit.findViewById(R.id.submit_button).performClick();
		assertTrue(activity.isFinishing());
		// Cancelling still reports RESULT_OK; the caller tells cancel from success only by the
		// pay_result extra.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("cancel", shadowOf(activity).getResultIntent().getStringExtra("pay_result"));
		// Status "0" shows that confirming the exit made no payment.
		assertEquals("0", gateway.getOrderStatus(orderNo));
	}
}
