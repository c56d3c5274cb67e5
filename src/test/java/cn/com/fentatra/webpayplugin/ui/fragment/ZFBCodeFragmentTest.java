/*
 * Drives the Alipay QR mode with an agreement already set for the merchant. Choosing Alipay and
 * the QR option on the order screen leads to ZFBCodeFragment with a QR image. One test marks the
 * order paid at the gateway and searches, expecting the success screen. The other starts a search
 * on the unpaid order and tears the activity down while that query may still be running.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.text;
import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.com.fentatra.webpayplugin.ui.JobHost;
import cn.com.fentatra.webpayplugin.ui.MainActivity;
import cn.com.fentatra.webpaypluginapi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.gateway.GatewayServer;

/**
 * J6 QR mode: Alipay + 收银 on the order screen → zfbCode → ZFBCodeFragment shows the QR; once the
 * customer has paid, its search (zfbSearch) leads to the success screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ZFBCodeFragmentTest {
	private static final String MERCHANT = "000000000000001";
	private GatewayServer gateway;

	@Before
	public void startGateway() throws Exception {
		gateway = new GatewayServer().start();
		gateway.addMerchant(MERCHANT, "测试商户", "9;17");
		gateway.setAgreement(MERCHANT, "6", "1");
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	@Test
	public void alipayQrCodeIsShownAndPaid() throws Exception {
		String orderNo = gateway.createOrder(MERCHANT, 1234, "商品");
		MainActivity activity = JobHost.payEntry(gateway.getUrl(), MERCHANT, "测试商户", orderNo, "100").get();
		// Waits until the order screen is loaded before its radio buttons are clicked.
		waitFor(activity, OrderInformationFragment.class);

		activity.findViewById(R.id.radio_alipay).performClick();
		activity.findViewById(R.id.rb_shouyin_zfb).performClick();
		activity.findViewById(R.id.btn_pay).performClick();
		View code = waitFor(activity, ZFBCodeFragment.class).getView();
		assertNotNull(((ImageView) code.findViewById(R.id.iv_wx_code)).getDrawable());

		// Paying first lets the search find the order paid.
		assertTrue(gateway.customerPays(orderNo));
		code.findViewById(com.elralix.webpay.bluetooth.R.id.btn_search).performClick();
		View success = waitFor(activity, SuccessFragment.class).getView();
		assertEquals(orderNo, text(success, R.id.text_order));
		assertEquals("4", gateway.getOrderStatus(orderNo));
	}

	@Test
	public void leavingWhileAnUnpaidQueryRunsDoesNotCrash() throws Exception {
		String orderNo = gateway.createOrder(MERCHANT, 1234, "商品");
		ActivityController<MainActivity> controller = JobHost.payEntry(gateway.getUrl(), MERCHANT, "测试商户", orderNo, "100");
		MainActivity activity = controller.get();
		waitFor(activity, OrderInformationFragment.class);
		activity.findViewById(R.id.radio_alipay).performClick();
		activity.findViewById(R.id.rb_shouyin_zfb).performClick();
		activity.findViewById(R.id.btn_pay).performClick();
		View code = waitFor(activity, ZFBCodeFragment.class).getView();
		code.findViewById(com.elralix.webpay.bluetooth.R.id.btn_search).performClick();
		// The activity is paused, stopped and destroyed right after the search is pressed, while
		// the query for the unpaid order is still pending.
		controller.pause().stop().destroy();
		// Idling the main looper 100 times with 20 ms sleeps gives the query about two seconds to
		// return and post to the destroyed activity; the test passes if none of that throws.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
