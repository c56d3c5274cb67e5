/*
 * Drives a card-payment void from start to finish. An order is created and marked card-paid at the
 * gateway, MainActivity is opened with PayAuthority "backout", and the void screen's button is
 * pressed. PosJobHost supplies the gateway and the attached POS for each test, and its await runs
 * the looper and started services until a condition holds.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import cn.com.fentatra.webpayplugin.ui.MainActivity;
import cn.com.fentatra.webpaypluginapi.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J7: backout (void) of a card payment from MainActivity with PayAuthority=backout. */
@RunWith(RobolectricTestRunner.class)
public class BackoutJobTest {
	@Rule
	public final PosJobHost host = new PosJobHost();

	/**
	 * The trailing key and value strings pass through PosJobHost.start into JobHost.payEntry
	 * unchanged. The button is clicked only once the content fragment is a BackoutFragment, so the
	 * click lands on the void screen.
	 */
	private MainActivity backout(String orderNo) throws Exception {
		final MainActivity activity = host.start("backout", orderNo, "ReckMerch", PosJobHost.MERCH,
				"PayNoticeUrl", "http://127.0.0.1/notice");
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				return PosJobHost.content(activity) instanceof BackoutFragment;
			}
		});
		activity.findViewById(R.id.btn_backout).performClick();
		return activity;
	}

	@Test
	public void cardPaymentIsVoidedAndSlipPrinted() throws Exception {
		// Amounts are in cents: 2500 becomes the "25.00" asserted on the success screen and in the
		// slip.
		String orderNo = host.gateway.createOrder(PosJobHost.MERCH, 2500, "商品");
		host.gateway.cardPaid(orderNo, "6222021234567890123", "10000001");
		final MainActivity activity = backout(orderNo);
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				return PosJobHost.content(activity) instanceof SuccessFragment;
			}
		});
		View v = PosJobHost.content(activity).getView();
		assertEquals("消费撤销成功", ((TextView) v.findViewById(R.id.result_title)).getText().toString());
		assertEquals("25.00", ((TextView) v.findViewById(R.id.text_amount)).getText().toString());
		String slip = host.pos.getPrinted().get(0);
		assertTrue(slip, slip.contains("交易类型:消费撤销") && slip.contains("原订单号:" + orderNo)
				&& slip.contains("金额:RMB 25.00"));
	}

	@Test
	public void otherCardIsRefused() throws Exception {
		String orderNo = host.gateway.createOrder(PosJobHost.MERCH, 2500, "商品");
		host.gateway.cardPaid(orderNo, "6222021234567890123", "10000001");
		// The POS now presents a card other than the one recorded at payment, so the void must
		// stop with a dialog and print nothing.
		host.pos.setCard("6228481234567890", "123456");
		backout(orderNo);
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				return PosJobHost.dialogText() != null;
			}
		});
		assertEquals("请用原卡撤销", PosJobHost.dialogText());
		assertTrue(host.pos.getPrinted().isEmpty());
	}

	@Test
	public void unknownOrderEndsWithMessage() throws Exception {
		// This order number is never created at the gateway, so no void screen is expected. The
		// test waits for the activity to finish with the order_empty toast instead of using the
		// helper.
		final MainActivity activity = host.start("backout", "2099010100000009", "ReckMerch", PosJobHost.MERCH,
				"PayNoticeUrl", "http://127.0.0.1/notice");
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals(activity.getString(R.string.order_empty), ShadowToast.getTextOfLatestToast());
	}
}
