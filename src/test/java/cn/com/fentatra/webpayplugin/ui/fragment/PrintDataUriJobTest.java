/*
 * Drives MainActivity through a VIEW Intent whose webpayplugin URI carries print data in its data
 * query parameter. Each test gets its gateway from JobHost and stops it afterwards. The
 * well-formed case builds the parameter from the gateway's print data for a fresh order plus a
 * time and a trailing field. It then checks that the content fragment is a BianliduoFragment
 * showing the order, and that the merchant number and name land in UserPrefs. The malformed case
 * checks that the activity finishes with an error toast.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.MERCH;
import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.btsettings.UserPrefs;
import cn.com.fentatra.webpayplugin.ui.JobHost;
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

import java.net.URLEncoder;

import stubs.gateway.GatewayServer;

/** J10: MainActivity opened by a VIEW Intent carrying print data → BianliduoFragment. */
@RunWith(RobolectricTestRunner.class)
public class PrintDataUriJobTest {
	private GatewayServer gateway;

	@Before
	public void setUp() throws Exception {
		gateway = JobHost.gateway();
	}

	@After
	public void tearDown() {
		gateway.stop();
	}

	@Test
	public void printDataShowsOrder() throws Exception {
		String orderNo = gateway.createOrder(MERCH, 1234, "商品");
		// The time appended here is what the screen must echo back in tv_orderTime, so the two
		// strings have to stay in step.
		String value = gateway.getPrintData(orderNo) + "|2016-12-16 10:20:30|01";
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("webpayplugin://pay?data=" + URLEncoder.encode(value, "GBK")));
		intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Runs pending work before the asserts read the content fragment and its views.
		PosJobHost.idle();

		Fragment f = content(activity);
		assertTrue(String.valueOf(f), f instanceof BianliduoFragment);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_content).getVisibility());
		assertEquals(orderNo, text(activity, R.id.tv_orderNo));
		// The integer amount 1234 given to createOrder comes back with two decimal places, 1234 /
		// 100 = 12.34.
		assertEquals("12.34", text(activity, R.id.tv_amount));
		assertEquals("商户名称:示例商户", text(activity, R.id.tv_merchname));
		assertEquals("2016-12-16 10:20:30", text(activity, R.id.tv_orderTime));
		UserPrefs prefs = new UserPrefs(activity);
		assertEquals(MERCH, prefs.getHkMerchNo());
		assertEquals("示例商户", prefs.getMerchName());
		// the pay-way list of this screen is an empty literal: no pay button is offered
		RadioGroup group = (RadioGroup) activity.findViewById(R.id.paygroup);
		for (int i = 0; i < group.getChildCount(); i++) {
			assertTrue(group.getChildAt(i).getVisibility() != View.VISIBLE);
		}
	}

	@Test
	public void malformedPrintDataEndsTheScreen() throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("webpayplugin://pay?data=abc"));
		intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals("打印数据错误", ShadowToast.getTextOfLatestToast());
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
