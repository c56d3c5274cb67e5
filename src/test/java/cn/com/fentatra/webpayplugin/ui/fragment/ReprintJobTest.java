/*
 * Runs reprint jobs through PosJobHost, a JUnit rule that holds the gateway and the POS link for
 * each test. reprint starts MainActivity with the reprint authority and waits until the POS print
 * screen is up and the POS has received request 1001. It then presses print. The tests wait on the
 * POS's printed slips, on the content fragment or on the dialog text. One test skips the activity
 * and checks PrintData's template filling on a hand-built CUPData.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.fentatra.webpayplugin.ui.MainActivity;
import cn.com.fentatra.webpaypluginapi.R;
import com.elralix.webpay.bluetooth.datalink.remote.bean.CUPData;
import com.elralix.webpay.bluetooth.datalink.remote.bean.PrintData;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** J8: reprint of a card slip from MainActivity with PayAuthority=reprint. */
@RunWith(RobolectricTestRunner.class)
public class ReprintJobTest {
	@Rule
	public final PosJobHost host = new PosJobHost();

	private MainActivity reprint(String orderNo) throws Exception {
		final MainActivity activity = host.start("reprint", orderNo);
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				// Print is pressed only once the screen is shown and the POS has seen request
				// 1001, so the click lands on a ready screen.
				return PosJobHost.content(activity) instanceof POSPrintFragment
						&& host.pos.getRequests().contains("1001");
			}
		});
		activity.findViewById(R.id.btn_posprint).performClick();
		return activity;
	}

	@Test
	public void printingPosReprintsSlip() throws Exception {
		String orderNo = host.gateway.createOrder(PosJobHost.MERCH, 880, "商品");
		host.gateway.cardPaid(orderNo, "6222021234567890123", "10000001");
		reprint(orderNo);
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				return !host.pos.getPrinted().isEmpty() && PosJobHost.dialogText() != null;
			}
		});
		String slip = host.pos.getPrinted().get(0);
		// The 880 given to createOrder prints as RMB 8.80.
		assertTrue(slip, slip.contains("订单号:" + orderNo) && slip.contains("金额:RMB 8.80"));
		assertTrue(host.pos.getRequests().contains("1019"));
	}

	@Test
	public void reprintTextFillsTheCardOwner() throws Exception {
		JSONObject json = new JSONObject();
		// Every listed CUPData field is present but empty, so only the amount and the card owner's
		// name carry values into the slip.
		for (String key : new String[] { "CUPRetCode", "CUPRefNo", "CUPSettleDate", "CUPMerchNo", "CUPTermNo",
				"CUPIssueInst", "CUPRecvInst", "CUPCardExpDate", "CUPTermSerial", "CupHKTermNo", "CUPOrderNo",
				"CUPVoidOrderNo", "CUPVoidTermSerial", "CUPAuth", "CUPCardNo", "CUPTime", "CUPBatchNo" }) {
			json.put(key, "");
		}
		json.put("CUPAmount", "880");
		json.put("CUPUserName", "张三");
		CUPData cupData = new CUPData();
		cupData.Parse(new JSONObject().put("CUPData", json));
		// The template's %cardowner% placeholder is replaced by CUPUserName, and the line is
		// returned with a trailing newline.
		String text = new PrintData("持卡人:%cardowner%", "").GetConfirmPrintData(cupData);
		assertEquals("持卡人:张三\n", text);
	}

	@Test
	public void posWithoutPrinterShowsFetchedSlip() throws Exception {
		// With printing switched off on the POS, the flow ends on SaleFragment and nothing reaches
		// the printed list.
		host.pos.setCanPrint(false);
		String orderNo = host.gateway.createOrder(PosJobHost.MERCH, 880, "商品");
		host.gateway.cardPaid(orderNo, "6222021234567890123", "10000001");
		final MainActivity activity = reprint(orderNo);
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				return PosJobHost.content(activity) instanceof SaleFragment;
			}
		});
		assertEquals(0, host.pos.getPrinted().size());
	}

	@Test
	public void orderWithoutCardDataIsNotReprinted() throws Exception {
		String orderNo = host.gateway.createOrder(PosJobHost.MERCH, 880, "商品");
		reprint(orderNo);
		host.await(new Callable<Boolean>() {
			public Boolean call() {
				return PosJobHost.dialogText() != null;
			}
		});
		assertEquals("重打印数据获取有误", PosJobHost.dialogText());
		assertTrue(host.pos.getPrinted().isEmpty());
	}
}
