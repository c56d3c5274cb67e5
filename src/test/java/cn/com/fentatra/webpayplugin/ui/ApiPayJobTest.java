/*
 * Drives a third-party pay request from SplashActivity (type 0) under Robolectric. Each test
 * registers an API app on a fresh GatewayServer and starts SplashActivity through
 * JobHost.startSplash with an info query and one key pair. It then polls the main looper with
 * settle until the expected screen, dialog or request appears. The success path goes on into
 * APIActivity3, built from the Intent that SplashActivity started for result, pays cash, and hands
 * APIActivity3's result back to SplashActivity's shadow. The other tests change one input
 * (callback URL, pay ways, app id, amount) and check what is shown or sent instead.
 */
package cn.com.fentatra.webpayplugin.ui;

import static cn.com.fentatra.webpayplugin.ui.JobHost.MERCH;
import static cn.com.fentatra.webpayplugin.ui.JobHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import cn.com.fentatra.webpaypluginapi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;

import stubs.gateway.GatewayServer;

/** J13: third-party API pay from SplashActivity (type 0) to the result relayed to the caller. */
@RunWith(RobolectricTestRunner.class)
public class ApiPayJobTest {
	/**
	 * A new server from JobHost.gateway() for each test, so it is also set as the HTTP proxy and
	 * already holds the example merchant.
	 */
	private GatewayServer gateway;
	private KeyPair keys;

	@Before
	public void setUp() throws Exception {
		gateway = JobHost.gateway();
		keys = JobHost.rsaKeys();
		// The gateway gets the private half of the same pair that startSplash later puts into
		// every start Intent, so both sides use keys from one pair.
		gateway.setVerifyKey(JobHost.base64(keys.getPrivate()));
	}

	@After
	public void tearDown() {
		// Stopped after every test, so the next setUp starts a server with no apps or orders left
		// over.
		gateway.stop();
	}

	/** The caller's Intent: pay of orderAmount fen by the app CERT0001/APP0000001. */
	private SplashActivity startSplash(String orderAmount) {
		// orderAmount is in fen: "1234" is shown as "12.34". The merch field comes last and
		// carries MERCH.
		String info = "version=1&orgcerid=CERT0001&organNo=1&cashier=operator001&organId=1&settleNo=1"
				+ "&transType=24&orderAmount=" + orderAmount + "&currCode=156&outorder=OUT0001"
				+ "&callBackUrl=http://127.0.0.1/cb&merch=" + MERCH;
		// The trailing "" and MERCH are read by startSplash as one extra: name "" with value
		// MERCH.
		return JobHost.startSplash(0, gateway.getUrl(), info, keys, "", MERCH);
	}

	@Test
	public void cashPayResultReachesCaller() throws Exception {
		// The cert and app ids match those startSplash always puts in the Intent, so verification
		// passes.
		gateway.addApiApp(MERCH, "CERT0001", "APP0000001", "24|00|21");
		SplashActivity splash = startSplash("1234");
		final ShadowActivity ss = shadowOf(splash);
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// The array lets the lambda keep the Intent it polled for. settle never fails on its own,
		// so the assertNotNull below is what catches a timeout.
		settle(() -> (started[0] = ss.getNextStartedActivityForResult()) != null);
		assertNotNull(started[0]);
		// setup() runs the lifecycle up to resume, and the idle runs whatever work the screen
		// posted before its views are read.
		final APIActivity3 api = Robolectric.buildActivity(APIActivity3.class, started[0].intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String orderNo = ((TextView) api.findViewById(R.id.tv_orderNo)).getText().toString();
		// The order number is read from the screen. Its gateway status is "0" here and must turn
		// to "4" once cash is paid.
		assertEquals("0", gateway.getOrderStatus(orderNo));
		assertEquals("12.34", ((TextView) api.findViewById(R.id.tv_amount)).getText().toString());

		api.findViewById(R.id.radio_cash).performClick();
		api.findViewById(R.id.btn_pay).performClick();
		// The confirm dialog is recognised by having a submit_button, not by its class.
		settle(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.submit_button) != null);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.submit_button).performClick();
		// btn_close only exists once the result view is in place, so this wait also orders the
		// status check after the payment.
		settle(() -> api.findViewById(R.id.btn_close) != null);
		assertEquals("4", gateway.getOrderStatus(orderNo));
		api.findViewById(R.id.btn_close).performClick();
		assertTrue(api.isFinishing());

		// The result is handed over by hand: APIActivity3's code and Intent are given to
		// SplashActivity's shadow against the Intent it started.
		ss.receiveResult(started[0].intent, shadowOf(api).getResultCode(), shadowOf(api).getResultIntent());
		assertEquals(Activity.RESULT_OK, ss.getResultCode());
		assertEquals("success", ss.getResultIntent().getStringExtra("pay_result"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void callBackUrlWithItsOwnQueryReachesTheOrder() throws Exception {
		gateway.addApiApp(MERCH, "CERT0001", "APP0000001", "24|00|21");
		String info = "version=1&orgcerid=CERT0001&organNo=1&cashier=operator001&organId=1&settleNo=1"
				+ "&transType=24&orderAmount=1234&currCode=156&outorder=OUT0001"
				+ "&callBackUrl=http://127.0.0.1/cb?shop=7&merch=" + MERCH;
		JobHost.startSplash(0, gateway.getUrl(), info, keys, "", MERCH);
		// Waits for any exchange with TransType 1024. The next check looks over every recorded
		// exchange for the URL value ending at "cb?shop=7" followed by a closing quote.
		settle(() -> gateway.getExchanges().stream().anyMatch(e -> e.contains("\"TransType\":\"1024\"")));
		assertTrue(gateway.getExchanges().stream().anyMatch(e -> e.contains("cb?shop=7\"")));
	}

	@Test
	public void payWithoutAShownPayWayIsRefused() throws Exception {
		// Pay-way list "99" only, so the screen shows no pay way and btn_pay is clicked with
		// nothing chosen.
		gateway.addApiApp(MERCH, "CERT0001", "APP0000001", "99");
		final ShadowActivity ss = shadowOf(startSplash("1234"));
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		settle(() -> (started[0] = ss.getNextStartedActivityForResult()) != null);
		APIActivity3 api = Robolectric.buildActivity(APIActivity3.class, started[0].intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		api.findViewById(R.id.btn_pay).performClick();
		assertEquals("没有支付权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedVerifyShowsServerMessage() throws Exception {
		// Registers APP0000009 while startSplash always sends APP0000001, so the gateway refuses
		// the app.
		gateway.addApiApp(MERCH, "CERT0001", "APP0000009", "24|00|21");
		SplashActivity splash = startSplash("1234");
		// ProgressDialog is an AlertDialog, so this waits until the loading dialog is replaced. A
		// null latest alert also ends the wait.
		settle(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("应用未登记", shadowOf(dialog).getMessage().toString());
		// Refusal keeps SplashActivity open and starts nothing for result.
		assertFalse(splash.isFinishing());
		assertEquals(null, shadowOf(splash).getNextStartedActivityForResult());
	}

	@Test
	public void refusedOrderShowsServerMessage() throws Exception {
		gateway.addApiApp(MERCH, "CERT0001", "APP0000001", "24|00|21");
		// Amount "0" makes the gateway refuse the order. The message comes in a custom dialog's
		// tv_content, not in an AlertDialog.
		SplashActivity splash = startSplash("0");
		settle(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
		assertEquals("订单金额有误", message.getText().toString());
		assertEquals(null, shadowOf(splash).getNextStartedActivityForResult());
	}
}
