/*
 * Checks that a saved POS is reconnected. Before each test a PosTerminal is attached at ADDRESS
 * and the same device name and address are saved in UserPrefs. One test opens the balance entry of
 * MainActivity, catches the service Intent it starts and runs POSConnectIntentService with it by
 * hand. The other sends the auto-connect broadcast and waits for its toast. Both require the
 * application's posConnection to be connected and the terminal to have seen exactly one request,
 * 1001.
 */
package cn.com.fentatra.webpayplugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.btsettings.UserPrefs;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.receiver.POSAutoConnectReceiver;
import cn.com.fentatra.webpayplugin.service.POSConnectIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.pos.PosTerminal;

/**
 * J17: the saved POS is connected again (POS 1001) when MainActivity resumes without a connection
 * (PluginStarter → connect broadcast → POSConnectIntentService), and on the auto-connect broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class PosAutoReconnectJobTest {
	private static final String ADDRESS = "00:11:22:33:77:88";
	private final Application app = RuntimeEnvironment.getApplication();
	private PosTerminal pos;

	@Before
	public void savedPos() {
		// The terminal is attached before the prefs name its address, so a connect to the saved
		// address finds it.
		pos = PosTerminal.attach(ADDRESS);
		new UserPrefs(app).setDeviceName("POS 77:88").setDeviceAddress(ADDRESS).save();
	}

	@Test
	public void resumeReconnectsSavedPos() throws Exception {
		JobHost.balanceEntry();

		Intent started = null;
		// Polls like settle, but for a started service: at most 1000 rounds of idle plus 20 ms.
		for (int i = 0; i < 1000 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(app).getNextStartedService();
			Thread.sleep(20);
		}
		assertNotNull(started);
		// The captured Intent is copied with its class set to POSConnectIntentService, so
		// buildIntentService can run it and handleIntent processes it.
		Intent explicit = new Intent(started).setClass(app, POSConnectIntentService.class);
		Robolectric.buildIntentService(POSConnectIntentService.class, explicit).create().handleIntent().destroy();

		assertTrue(WebpayPluginApplication.posConnection.isConnected());
		// Exactly one request, "1001", so the connect ran once and sent nothing else.
		assertEquals(Arrays.asList("1001"), pos.getRequests());
	}

	@Test
	public void autoConnectBroadcastReconnectsSavedPos() throws Exception {
		app.sendBroadcast(new Intent(app, POSAutoConnectReceiver.class));
		// Waits for any toast. The text check below tells success from another message.
		JobHost.settle(1000, 20, () -> ShadowToast.getLatestToast() != null);
		assertEquals("蓝牙自动连接成功", ShadowToast.getTextOfLatestToast());
		assertTrue(WebpayPluginApplication.posConnection.isConnected());
		assertEquals(Arrays.asList("1001"), pos.getRequests());
	}
}
