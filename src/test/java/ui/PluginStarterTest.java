/*
 * Saves a POS name and address in UserPrefs, starts the app's entry through JobHost.balanceEntry,
 * then polls for the connect broadcast. It checks that the broadcast carries the saved address as
 * its device extra and is addressed to this app's package.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.btsettings.UserPrefs;
import cn.com.fentatra.webpayplugin.ui.JobHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J17: MainActivity.onResume with no POS connected reconnects the saved POS through the connect
 * broadcast, addressed to this app.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginStarterTest {

	@Test
	public void resumeReconnectsSavedPos() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The preferences are saved before the entry starts, because the reconnect uses the saved
		// address.
		new UserPrefs(app).setDeviceName("POS-1").setDeviceAddress("00:11:22:33:44:55").save();
		JobHost.balanceEntry();

		Intent connect = null;
		// Polls up to 300 rounds, each idling the main looper and then sleeping 10 ms, for roughly
		// 3 s in all. The loop stops in the round that finds the broadcast. If none arrives,
		// connect stays null and the next line throws a NullPointerException.
		for (int i = 0; i < 300 && connect == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				if ("cn.com.fentatra.webpaypluginapi.action.POSConnectReceiver".equals(sent.getAction())) {
					connect = sent;
				}
			}
			Thread.sleep(10);
		}
		assertEquals("00:11:22:33:44:55", connect.getStringExtra("cn.com.fentatra.webpayplugin.pos.extra.DEVICE"));
		assertEquals(app.getPackageName(), connect.getPackage());
	}
}
