package cn.com.fentatra.webpayplugin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.fentatra.webpayplugin.ui.MainActivity;
import cn.com.fentatra.webpaypluginapi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("HKMerchNo", MERCHANT);
		intent.putExtra("HKMerchName", "测试商户");
		intent.putExtra("HKOrderNo", orderNo);
		intent.putExtra("UserName", "operator001");
		intent.putExtra("SERVER_URL", gateway.getUrl());
		intent.putExtra("PayAuthority", payAuthority);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void orderIsShownWithAllowedPayWays() throws Exception {
		String orderNo = gateway.createOrder(MERCHANT, 1234, "商品");
		MainActivity activity = start(orderNo, "1|200");
		View v = waitFor(activity, OrderInformationFragment.class).getView();
		assertEquals(orderNo, text(v, R.id.tv_orderNo));
		assertEquals("测试商户", text(v, R.id.tv_merchname));
		assertEquals("12.34", text(v, R.id.tv_amount));
		assertTrue(text(v, R.id.tv_orderTime), text(v, R.id.tv_orderTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, v.findViewById(R.id.radio_cash).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.radio_wxpay).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.radio_bank).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.radio_unionpay).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.radio_alipay).getVisibility());
		assertTrue(((RadioButton) v.findViewById(R.id.radio_cash)).isChecked());
	}

	@Test
	public void paidOrderIsRefused() throws Exception {
		String orderNo = gateway.createOrder(MERCHANT, 500, "商品");
		gateway.cardPaid(orderNo, "6222020200112233445", "12345678");
		MainActivity activity = start(orderNo, "1|2");
		for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(activity.isFinishing());
		assertEquals("该订单已经付款", ShadowToast.getTextOfLatestToast());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static Fragment waitFor(MainActivity activity, Class<?> type) throws InterruptedException {
		Fragment f = null;
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			f = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
			if (type.isInstance(f)) {
				return f;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("still " + f + ", expected " + type.getSimpleName());
	}
}
