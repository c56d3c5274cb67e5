/*
 * Follows the UnionPay choice on the order screen to the UnionPay plugin activity and back.
 * startPay opens the pay entry for a gateway order, waits for OrderInformationFragment, picks
 * UnionPay and presses pay. waitForPlugin then returns the activity that was started for a result.
 * runPlugin builds that plugin from the very Intent it was started with, taps one of its buttons
 * and returns its result Intent, which the test feeds to MainActivity through receiveResult. The
 * merchant's channel string decides whether the plugin is reached at all.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.content;
import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.text;
import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.uppay.UppayPayActivity;
import cn.com.fentatra.webpayplugin.ui.JobHost;
import cn.com.fentatra.webpayplugin.ui.MainActivity;
import cn.com.fentatra.webpaypluginapi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.gateway.GatewayServer;

/**
 * J4: UnionPay button → 0011 order → tn → UnionPay plugin (stand-in) → its pay_result → SuccessFragment type 3.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionPayJobTest {
	private static final String MERCHANT = "000000000000004";
	private GatewayServer gateway;

	@Before
	public void startGateway() throws Exception {
		gateway = new GatewayServer().start();
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	@Test
	public void pluginSuccessShowsSuccessPage() throws Exception {
		gateway.addMerchant(MERCHANT, "测试商户", "9;11");
		String orderNo = gateway.createOrder(MERCHANT, 2550, "商品");
		MainActivity activity = startPay(orderNo);
		ShadowActivity.IntentForResult plugin = waitForPlugin(activity);
		// The start Intent must carry a non-empty tn extra obtained for this order.
		assertTrue(plugin.intent.getStringExtra("tn").length() > 0);

		Intent result = runPlugin(plugin, 1);
		// Results are not passed between activities here on their own, so the plugin's result
		// Intent is routed back to MainActivity with RESULT_OK.
		shadowOf(activity).receiveResult(plugin.intent, Activity.RESULT_OK, result);
		View success = waitFor(activity, SuccessFragment.class).getView();
		assertEquals(orderNo, text(success, R.id.text_order));
		// The 2550 given to createOrder shows as 25.50.
		assertEquals("25.50", text(success, R.id.text_amount));
		assertEquals(View.VISIBLE, success.findViewById(R.id.btn_message).getVisibility());
	}

	@Test
	public void pluginCancelKeepsPayScreen() throws Exception {
		gateway.addMerchant(MERCHANT, "测试商户", "9;11");
		MainActivity activity = startPay(gateway.createOrder(MERCHANT, 100, "商品"));
		ShadowActivity.IntentForResult plugin = waitForPlugin(activity);
		shadowOf(activity).receiveResult(plugin.intent, Activity.RESULT_OK, runPlugin(plugin, 3));
		// Drains the main looper so any reaction to the cancel result has run before the screen is
		// checked as unchanged.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content(activity) instanceof OrderInformationFragment);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void merchantWithoutUnionPayChannelIsRefused() throws Exception {
		// This channel string differs from the 9;11 used above, and pressing pay ends at a
		// ConfirmDialog with no plugin started.
		gateway.addMerchant(MERCHANT, "测试商户", "9;6");
		MainActivity activity = startPay(gateway.createOrder(MERCHANT, 100, "商品"));
		JobHost.settle(1000, 10, () -> ShadowDialog.getLatestDialog() instanceof app.dialog.ConfirmDialog);
		assertEquals("该商户没有银联在线支付权限",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
	}

	private MainActivity startPay(String orderNo) throws Exception {
		MainActivity activity = JobHost.payEntry(gateway.getUrl(), MERCHANT, "测试商户", orderNo, "1|3").get();
		waitFor(activity, OrderInformationFragment.class);
		activity.findViewById(R.id.radio_unionpay).performClick();
		activity.findViewById(R.id.btn_pay).performClick();
		return activity;
	}

	/** The plugin screen as the host starts it; taps its button number (1 success, 2 fail, 3 cancel). */
	private static Intent runPlugin(ShadowActivity.IntentForResult plugin, int button) {
		// Building the plugin from plugin.intent gives it the same extras the host sent, tn
		// included.
		UppayPayActivity pay = Robolectric.buildActivity(UppayPayActivity.class, plugin.intent).setup().get();
		// The first child of the content frame is the plugin's layout root, whose children are
		// picked by the button number.
		ViewGroup content = (ViewGroup) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
		content.getChildAt(button).performClick();
		// The tap must finish the plugin so that its result Intent is set.
		assertTrue(pay.isFinishing());
		return shadowOf(pay).getResultIntent();
	}

	private static ShadowActivity.IntentForResult waitForPlugin(MainActivity activity) throws Exception {
		return PosJobHost.waitForStarted(activity, UppayPayActivity.class);
	}
}
