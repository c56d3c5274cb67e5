/*
 * Checks that an order left as UserPrefs orderno_fail is fetched again at the next pay entry.
 * setUp creates a 3000 order on a fresh gateway and saves its number as orderno_fail. Each test
 * then opens a pay entry for a second new order of 100. With a card payment recorded for the
 * pending order, MainActivity must switch to SaleFragment with a line "订单号:" plus that order and
 * show the upload toast. Without one, the reload dialog appears, and cancelling finishes the
 * activity.
 */
package cn.com.fentatra.webpayplugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import app.btsettings.UserPrefs;
import cn.com.fentatra.webpayplugin.ui.fragment.SaleFragment;
import cn.com.fentatra.webpaypluginapi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.gateway.GatewayServer;

/**
 * J11: a slip left unsent (UserPrefs orderno_fail) is fetched again (1002 through
 * ServerConnection) at the next pay entry and shown on SaleFragment; without a card record the
 * fetch fails and a reload is offered.
 */
@RunWith(RobolectricTestRunner.class)
public class UnfinishedSlipJobTest {
	private static final String MERCHANT = "000000000000001";
	private GatewayServer gateway;
	/**
	 * The order saved as unsent in setUp. Tests compare the slip lines against it.
	 */
	private String pending;

	@Before
	public void startGateway() throws Exception {
		gateway = new GatewayServer().start();
		gateway.addMerchant(MERCHANT, "测试商户", "9;6");
		pending = gateway.createOrder(MERCHANT, 3000, "商品");
		// Saved before any pay entry starts, so startNextPayment's MainActivity finds it at
		// start-up.
		new UserPrefs(RuntimeEnvironment.getApplication()).setOrdernoFail(pending).save();
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	private MainActivity startNextPayment() {
		// Each call creates a further order of 100 on the gateway, separate from the pending one.
		return JobHost.payEntry(gateway.getUrl(), MERCHANT, "测试商户", gateway.createOrder(MERCHANT, 100, "商品"), "1|2").get();
	}

	@Test
	public void pendingSlipIsShownAgain() throws Exception {
		// Records a card payment for the pending order, so the fetch has a card record. The other
		// test leaves this out.
		gateway.cardPaid(pending, "6222020200112233445", "12345678");
		MainActivity activity = startNextPayment();
		Fragment f = null;
		// Polls up to 1000 rounds of 10 ms until the content fragment is a SaleFragment.
		for (int i = 0; i < 1000 && !(f instanceof SaleFragment); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			f = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
			Thread.sleep(10);
		}
		assertTrue(String.valueOf(f), f instanceof SaleFragment);
		ViewGroup lines = (ViewGroup) f.getView().findViewById(R.id.fl_print1);
		boolean shown = false;
		for (int i = 0; i < lines.getChildCount(); i++) {
			// Any child line may carry the order number. Every child of fl_print1 is cast to
			// TextView.
			shown |= ("订单号:" + pending).equals(((TextView) lines.getChildAt(i)).getText().toString());
		}
		assertTrue(shown);
		assertEquals("请上传支付成功的签购单", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void slipWithoutCardRecordOffersReload() throws Exception {
		MainActivity activity = startNextPayment();
		Dialog d = null;
		// Waits until the latest dialog exists and is showing.
		for (int i = 0; i < 1000 && (d == null || !d.isShowing()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			d = ShadowDialog.getLatestDialog();
			Thread.sleep(10);
		}
		assertEquals("获取签购单失败\n是否重新加载？", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		// Cancelling the reload question finishes MainActivity.
		d.findViewById(R.id.cancel_button).performClick();
		assertTrue(activity.isFinishing());
	}
}
