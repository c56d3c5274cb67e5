/*
 * Opens the plugin pay entry for orders created at a gateway that startGateway runs before each
 * test and stopGateway stops after it. Each test calls start, which passes the gateway address,
 * merchant, order number and PayAuthority to JobHost.payEntry. It then checks the order screen,
 * the pay ways shown, or the refusal. The merchant is given the channel list "9;6;11;17;16", so
 * the visible buttons depend on PayAuthority alone.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.text;
import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import cn.com.fentatra.webpayplugin.ui.JobHost;
import cn.com.fentatra.webpayplugin.ui.MainActivity;
import cn.com.fentatra.webpaypluginapi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.gateway.GatewayServer;

/**
 * J1: the plugin pay entry queries the order (1002) and shows it with the pay-way buttons the
 * caller's PayAuthority allows; an order already paid is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PayEntryJobTest {
	private static final String MERCHANT = "000000000000001";
	private GatewayServer gateway;

	@Before
	public void startGateway() throws Exception {
		gateway = new GatewayServer().start();
		gateway.addMerchant(MERCHANT, "测试商户", "9;6;11;17;16");
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	private MainActivity start(String orderNo, String payAuthority) {
		return JobHost.payEntry(gateway.getUrl(), MERCHANT, "测试商户", orderNo, payAuthority).get();
	}

	@Test
	public void orderIsShownWithAllowedPayWays() throws Exception {
		String orderNo = gateway.createOrder(MERCHANT, 1234, "商品");
		// With "1|200" only cash and WeChat Pay are shown; bank card, UnionPay and Alipay are
		// hidden.
		MainActivity activity = start(orderNo, "1|200");
		View v = waitFor(activity, OrderInformationFragment.class).getView();
		assertEquals(orderNo, text(v, R.id.tv_orderNo));
		assertEquals("测试商户", text(v, R.id.tv_merchname));
		// 1234 cents shows as "12.34".
		assertEquals("12.34", text(v, R.id.tv_amount));
		// The order time must read like 2024-01-31 08:05:09: four-digit year, then two digits for
		// each other field.
		assertTrue(text(v, R.id.tv_orderTime), text(v, R.id.tv_orderTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, v.findViewById(R.id.radio_cash).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.radio_wxpay).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.radio_bank).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.radio_unionpay).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.radio_alipay).getVisibility());
		// Cash, the first visible way, is preselected, so pressing pay without choosing uses it.
		assertTrue(((RadioButton) v.findViewById(R.id.radio_cash)).isChecked());
	}

	@Test
	public void payWithoutAShownPayWayIsRefused() throws Exception {
		String orderNo = gateway.createOrder(MERCHANT, 1234, "商品");
		// "5" leaves no pay-way button visible, so pressing pay is refused with a toast.
		MainActivity activity = start(orderNo, "5");
		waitFor(activity, OrderInformationFragment.class);
		activity.findViewById(R.id.btn_pay).performClick();
		assertEquals("没有支付权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidOrderIsRefused() throws Exception {
		String orderNo = gateway.createOrder(MERCHANT, 500, "商品");
		// The order is marked paid by card before the pay screen opens.
		gateway.cardPaid(orderNo, "6222020200112233445", "12345678");
		MainActivity activity = start(orderNo, "1|2");
		// The refusal finishes the activity asynchronously after the order query, so the test
		// polls for it.
		JobHost.settle(1000, 10, () -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals("该订单已经付款", ShadowToast.getTextOfLatestToast());
	}
}
