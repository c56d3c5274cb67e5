/*
 * Checks the reprint path from SplashActivity (type 1) to APIActivity's POS print screen. The test
 * saves the gateway URL, merchant and cashier in UserPrefs, then creates and pays an order through
 * the app's own PayRequestBuilder before SplashActivity starts. SplashActivity, given the same
 * outorder, must start APIActivity plainly (not for result) and finish. APIActivity must show
 * POSPrintFragment for that order's HK number with its print button visible. setUp registers the
 * API app, and tearDown stops the gateway after each test.
 */
package cn.com.fentatra.webpayplugin.ui;

import static cn.com.fentatra.webpayplugin.ui.JobHost.MERCH;
import static cn.com.fentatra.webpayplugin.ui.JobHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import app.btsettings.UserPrefs;
import app.http.PayRequestBuilder;
import cn.com.fentatra.webpayplugin.bean.CreateOrderDataResponse;
import cn.com.fentatra.webpayplugin.ui.fragment.POSPrintFragment;
import cn.com.fentatra.webpaypluginapi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;

import stubs.gateway.GatewayServer;

/** J14: third-party API reprint from SplashActivity (type 1) to the POS print screen. */
@RunWith(RobolectricTestRunner.class)
public class ApiReprintJobTest {
	private GatewayServer gateway;

	@Before
	public void setUp() throws Exception {
		gateway = JobHost.gateway();
		gateway.addApiApp(MERCH, "CERT0001", "APP0000001", "24|00|21");
	}

	@After
	public void tearDown() {
		gateway.stop();
	}

	@Test
	public void reprintOpensPosPrintScreen() throws Exception {
		KeyPair pair = JobHost.rsaKeys();
		// The gateway verifies with the private half of this pair, and the same pair goes into the
		// start Intent below.
		gateway.setVerifyKey(JobHost.base64(pair.getPrivate()));
		new UserPrefs(RuntimeEnvironment.getApplication()).setUrl(gateway.getUrl()).setHkMerchNo(MERCH)
				.setUserName("operator001").save();
		// the order the caller paid before (1024 + cash notice 1004, through the app's own requests)
		PayRequestBuilder prb = new PayRequestBuilder(RuntimeEnvironment.getApplication());
		// "12.34" is given as yuan here; the queried amount below is "1234", the same sum in fen.
		CreateOrderDataResponse order = prb.createConsumeOrder("12.34", "http://127.0.0.1/cb", "operator001", "OUT0001");
		// retCode "00" confirms the order is paid before the reprint starts, so a failure here
		// points at the set-up rather than the reprint.
		assertEquals("00", prb.queryTransStatus(order.getHKOrderNo(), "1234", "01", "", "", "").getRetCode());

		// No extra names are passed, so only the fixed extras are sent. Of the info fields, only
		// outorder=OUT0001 ties the request to the order made above.
		final SplashActivity splash = JobHost.startSplash(1, gateway.getUrl(),
				"a=1&b=2&c=3&d=4&e=5&f=6&g=7&h=8&i=9&j=10&k=11&outorder=OUT0001", pair);
		final Intent[] started = new Intent[1];
		// getNextStartedActivity, not the for-result variant: the reprint entry starts APIActivity
		// without waiting for a result.
		settle(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertNotNull(started[0]);
		assertTrue(splash.isFinishing());

		APIActivity api = Robolectric.buildActivity(APIActivity.class, started[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment f = api.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		assertTrue(String.valueOf(f), f instanceof POSPrintFragment);
		// The fragment's KEY_ORDERNO argument must be the gateway's order number, which shows that
		// outorder was mapped back to the HK order.
		assertEquals(order.getHKOrderNo(), f.getArguments().getSerializable("KEY_ORDERNO"));
		assertTrue(api.findViewById(R.id.btn_posprint).isShown());
		// Entering APIActivity must leave the merchant number saved in UserPrefs unchanged.
		assertEquals(MERCH, new UserPrefs(api).getHkMerchNo());
	}
}
