/*
 * Binds a POS over Bluetooth from the settings screen and checks it ends up connected and saved.
 * openSetting reaches SettingPosFragment1 through the balance entry's setting icon. A search lists
 * the POS, and tapping its row leads to a started connect service. runConnectService resolves that
 * service and runs it synchronously, and the test then reads the result dialog. The tests cover a
 * POS that answers at once, one that stays silent, and one that only comes back after a delay, and
 * check the saved address and the requests the POS received.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.content;
import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.btsettings.UserPrefs;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.service.POSConnectIntentService;
import cn.com.fentatra.webpayplugin.ui.JobHost;
import cn.com.fentatra.webpayplugin.ui.MainActivity;
import cn.com.fentatra.webpaypluginapi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubs.pos.PosTerminal;

/**
 * J16: head icon → SettingPosFragment1 → search lists a discovered POS → tap bonds it → the bond
 * sends the connect broadcast → POSConnectReceiver starts POSConnectIntentService → getDeviceInfo
 * (POS 1001) → device saved and the result shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PosBindingJobTest {
	private static final String ADDRESS = "00:11:22:33:66:77";
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void discoveredPosIsBondedConnectedAndSaved() {
		// The POS is attached with false; the test relies on the search to discover it and on the
		// row tap to bond it.
		PosTerminal pos = PosTerminal.attach(ADDRESS, false);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		View setting = openSetting();

		setting.findViewById(com.elralix.webpay.bluetooth.R.id.btn_search).performClick();
		// Discovery is running right after the click, and ends once the looper is idled.
		assertTrue(adapter.isDiscovering());
		idle();
		ListView list = (ListView) setting.findViewById(com.elralix.webpay.bluetooth.R.id.lvDevices);
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(adapter.isDiscovering());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		runConnectService();

		assertEquals("连接设备成功", dialogText());
		// On success the address is saved, and the shared posConnection reports a connection.
		assertEquals(ADDRESS, new UserPrefs(app).getDeviceAddress());
		assertTrue(WebpayPluginApplication.posConnection.isConnected());
		// Exactly one request reaches the POS during binding.
		assertEquals(Arrays.asList("1001"), pos.getRequests());
	}

	@Test
	public void silentPosIsReportedAndNotSaved() {
		// The terminal is attached and at once detached, so the device can be found but never
		// answers. Binding fails and the saved address stays empty.
		PosTerminal.attach(ADDRESS).detach();
		View setting = openSetting();
		setting.findViewById(com.elralix.webpay.bluetooth.R.id.btn_search).performClick();
		ListView list = (ListView) setting.findViewById(com.elralix.webpay.bluetooth.R.id.lvDevices);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		runConnectService();

		assertEquals("机具连接失败，请重新进行配对或连接", dialogText());
		assertEquals("", new UserPrefs(app).getDeviceAddress());
	}

	@Test
	public void posThatAnswersOnARetryIsConnected() throws Exception {
		PosTerminal.attach(ADDRESS).detach();
		View setting = openSetting();
		setting.findViewById(com.elralix.webpay.bluetooth.R.id.btn_search).performClick();
		ListView list = (ListView) setting.findViewById(com.elralix.webpay.bluetooth.R.id.lvDevices);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// A one-element array lets the lambda, which can capture only effectively final locals,
		// hand the terminal back to the test.
		final PosTerminal[] back = new PosTerminal[1];
		Thread comesBack = new Thread(() -> {
			try {
				// The POS reappears 1.5 s into the service run, so the test passes only if the
				// service keeps trying at least that long.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				return;
			}
			back[0] = PosTerminal.attach(ADDRESS);
		});
		comesBack.start();
		runConnectService();
		// join makes the write to back[0] visible before it is read, and ensures the terminal was
		// attached before the asserts.
		comesBack.join();

		assertEquals("连接设备成功", dialogText());
		assertEquals(Arrays.asList("1001"), back[0].getRequests());
	}

	private View openSetting() {
		// The balance entry is used only because its screen carries the setting icon.
		MainActivity activity = JobHost.balanceEntry().get();
		idle();
		activity.findViewById(R.id.iv_setting_pos).performClick();
		idle();
		return content(activity).getView();
	}

	// the host starts the service the receiver asked for
	private void runConnectService() {
		idle();
		// The started intent has no component; the package manager resolves which service class
		// handles it.
		Intent started = shadowOf(app).getNextStartedService();
		Intent explicit = new Intent(started).setComponent(
				app.getPackageManager().resolveService(started, 0).getComponentInfo().getComponentName());
		assertEquals(POSConnectIntentService.class.getName(), explicit.getComponent().getClassName());
		// The intent service is created, handles the intent on this thread and is destroyed, so
		// the connection attempt has finished before the next idle delivers its result to the
		// screen.
		Robolectric.buildIntentService(POSConnectIntentService.class, explicit).create().handleIntent().destroy();
		idle();
	}

	private static String dialogText() {
		// Fails with a NullPointerException if no dialog has been shown.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
	}
}
