/*
 * Pays an order by bank card from the plugin pay screen, using the gateway and POS that PosJobHost
 * attaches for each test. payByCard opens MainActivity with PayAuthority "1|2", waits until the
 * pay button is shown, picks the bank radio and presses pay. Tests then check the screen reached,
 * the order status at the gateway, and what the POS printed, showed or was asked. Scripted POS
 * answers and gateway limits steer the flow into the decline, identity-check, no-printer and
 * print-failure paths. Status "4" is what every successful path here expects; "0" is what the
 * refused ones leave.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.btsettings.UserPrefs;
import cn.com.fentatra.webpayplugin.ui.MainActivity;
import cn.com.fentatra.webpaypluginapi.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** J3: bank-card payment on the POS from the plugin pay screen. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentJobTest {
	@Rule
	public final PosJobHost host = new PosJobHost();

	private MainActivity payByCard(String orderNo) throws Exception {
		final MainActivity activity = host.start("1|2", orderNo);
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				// The null check comes first because the button is absent until the order screen
				// is inflated.
				return activity.findViewById(R.id.btn_pay) != null && activity.findViewById(R.id.btn_pay).isShown();
			}
		});
		((CompoundButton) activity.findViewById(R.id.radio_bank)).setChecked(true);
		activity.findViewById(R.id.btn_pay).performClick();
		return activity;
	}

	@Test
	public void cardPaymentPrintsSlipAndShowsSuccess() throws Exception {
		String orderNo = host.gateway.createOrder(PosJobHost.MERCH, 1234, "商品");
		final MainActivity activity = payByCard(orderNo);
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				return PosJobHost.content(activity) instanceof SuccessFragment;
			}
		});
		assertEquals("4", host.gateway.getOrderStatus(orderNo));
		View v = PosJobHost.content(activity).getView();
		// 1234 cents shows as "12.34".
		assertEquals("12.34", ((TextView) v.findViewById(R.id.text_amount)).getText().toString());
		String slip = host.pos.getPrinted().get(0);
		// The 19-digit card is masked to its first 6 and last 4 digits with 9 asterisks between
		// them.
		assertTrue(slip, slip.contains("卡号:622202*********0123") && slip.contains("金额:RMB 12.34"));
		// Only the first seven requests are compared, so any requests the POS receives after
		// "1113" do not affect this test.
		assertEquals(Arrays.asList("1001", "1103", "1017", "1155", "1107", "1159", "1113"),
				host.pos.getRequests().subList(0, 7));
	}

	@Test
	public void posWithoutPrinterShowsSaleSlip() throws Exception {
		// Without a printer the flow ends on SaleFragment instead of SuccessFragment, but the
		// payment itself still completes with status "4".
		host.pos.setCanPrint(false);
		String orderNo = host.gateway.createOrder(PosJobHost.MERCH, 500, "商品");
		final MainActivity activity = payByCard(orderNo);
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				return PosJobHost.content(activity) instanceof SaleFragment;
			}
		});
		assertEquals("4", host.gateway.getOrderStatus(orderNo));
		// the slip still to be signed and uploaded is remembered for the next start (J11)
		assertEquals(orderNo, new UserPrefs(activity).getOrdernoFail());
	}

	private void awaitDialog() throws Exception {
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				return PosJobHost.dialogText() != null;
			}
		});
	}

	@Test
	public void declinedCardShowsServerError() throws Exception {
		// above the card's balance (10000.00), below the merchant's limit
		String orderNo = host.gateway.createOrder(PosJobHost.MERCH, 2000000, "商品");
		payByCard(orderNo);
		awaitDialog();
		assertEquals("余额不足", PosJobHost.dialogText());
		assertTrue(host.pos.getShown().contains("余额不足"));
		assertEquals("0", host.gateway.getOrderStatus(orderNo));
	}

	@Test
	public void amountAtLimitAsksCardholderIdentity() throws Exception {
		// Limit "10" against a 20.00 order (2000 cents) puts the amount at or above the limit,
		// which must add request "1132" to the POS exchange.
		host.gateway.setLimitAmount(PosJobHost.MERCH, "10");
		String orderNo = host.gateway.createOrder(PosJobHost.MERCH, 2000, "商品");
		final MainActivity activity = payByCard(orderNo);
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				return PosJobHost.content(activity) instanceof SuccessFragment;
			}
		});
		assertTrue(host.pos.getRequests().contains("1132"));
		assertEquals("4", host.gateway.getOrderStatus(orderNo));
	}

	@Test
	public void printFailureReversesPayment() throws Exception {
		// Answer "07" to "1113" must trigger request "1165" and leave the order unpaid at "0".
		host.pos.setAnswer("1113", "07");
		String orderNo = host.gateway.createOrder(PosJobHost.MERCH, 300, "商品");
		payByCard(orderNo);
		awaitDialog();
		assertTrue(host.pos.getRequests().contains("1165"));
		assertEquals("0", host.gateway.getOrderStatus(orderNo));
	}
}
