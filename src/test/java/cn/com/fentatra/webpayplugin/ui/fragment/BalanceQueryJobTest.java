/*
 * Runs the card balance query through MainActivity with PayAuthority "balance" against the POS and
 * gateway that PosJobHost attaches. query() prepares the saved settings, waits for the balance
 * screen and for the POS to have seen request "1001", then presses the query button. Each test
 * scripts a different POS answer and checks the toast, the dialog, or which requests the POS
 * received.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.btsettings.UserPrefs;
import cn.com.fentatra.webpayplugin.ui.MainActivity;
import cn.com.fentatra.webpaypluginapi.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J9: card balance query from MainActivity with PayAuthority=balance; the POS shows the balance. */
@RunWith(RobolectricTestRunner.class)
public class BalanceQueryJobTest {
	@Rule
	public final PosJobHost host = new PosJobHost();

	private void query() throws Exception {
		// the balance entry saves no settings: merchant and server come from an earlier pay run
		new UserPrefs(RuntimeEnvironment.getApplication()).setHkMerchNo(PosJobHost.MERCH)
				.setUrl(host.gateway.getUrl()).save();
		// No order number: the balance entry runs without an order.
		final MainActivity activity = host.start("balance", null);
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				// Both parts must hold, so the click comes only after the POS has already received
				// its first request and not just after the screen is drawn.
				return PosJobHost.content(activity) instanceof BalanceQueryFragment
						&& host.pos.getRequests().contains("1001");
			}
		});
		activity.findViewById(R.id.btn_balancequery).performClick();
	}

	@Test
	public void posShowsCardBalance() throws Exception {
		query();
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for either a toast or a dialog ends the wait on failure too, so a failed
				// query shows up in the assertion rather than as a 30 s timeout.
				return ShadowToast.getTextOfLatestToast() != null || PosJobHost.dialogText() != null;
			}
		});
		assertEquals("余额查询成功", ShadowToast.getTextOfLatestToast());
		// The last text the POS displayed is checked, which is the final screen of the flow.
		String shown = host.pos.getShown().get(host.pos.getShown().size() - 1);
		assertTrue(shown, shown.contains("可用:10000.00"));
	}

	@Test
	public void wrongPinEndsWithMessage() throws Exception {
		// POS answers "02" to request "1107"; the flow must then stop before request "1159" is
		// ever sent.
		host.pos.setAnswer("1107", "02");
		query();
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				return PosJobHost.dialogText() != null;
			}
		});
		assertEquals("输入密码失败", PosJobHost.dialogText());
		assertTrue(host.pos.getShown().contains("密码输入错误"));
		assertFalse(host.pos.getRequests().contains("1159"));
	}

	@Test
	public void balanceShownByPosItselfNeedsNoServer() throws Exception {
		// Answer "10" to request "1155" makes the flow succeed without sending "1107".
		host.pos.setAnswer("1155", "10");
		query();
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("余额查询成功", ShadowToast.getTextOfLatestToast());
		assertFalse(host.pos.getRequests().contains("1107"));
	}
}
