/*
 * Runs the demo MainActivity against a local gateway server and an attached POS terminal. A search
 * lists the terminal, and a tap on its row logs in through the gateway; only when the login
 * succeeds is one request sent to the POS. Each test starts its own gateway, set as the proxy with
 * a single merchant, and stops it afterwards. The two tests differ only in whether a user is
 * added, and that decides which toast appears and whether the POS is contacted.
 */
package com.elralix.webpay.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fentatra.webpayplugin.ui.JobHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubs.gateway.GatewayServer;
import stubs.pos.PosTerminal;

/**
 * J23: the demo Bluetooth screen lists the discovered POS in lvDevices; a tap binds and logs in the
 * demo client (8000/8011, its own address reached through the proxy setting) and reads the device
 * info (POS 1001).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDemoJobTest {
	/**
	 * The last two bytes of this address appear in the listed row's name, "POS 88:99".
	 */
	private static final String ADDRESS = "00:11:22:33:88:99";
	private static final String MERCH_NO = "000000000000001";
	private GatewayServer gateway;
	private PosTerminal pos;

	@Before
	public void setUp() throws Exception {
		gateway = new GatewayServer().start();
		gateway.useAsProxy();
		gateway.addMerchant(MERCH_NO, "演示商户", "9;6;11;17;16");
		pos = PosTerminal.attach(ADDRESS);
	}

	@After
	public void tearDown() {
		gateway.stop();
	}

	@Test
	public void searchListsPosAndTapConnectsIt() throws Exception {
		// Adds a login for the merchant. The next test adds none, and its login is refused.
		gateway.addUser(MERCH_NO, "demo_user", "YOUR_PASSWORD");
		tapDiscoveredPos();
		assertEquals("连接设备成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("1001"), pos.getRequests());
	}

	@Test
	public void refusedLoginLeavesPosAlone() throws Exception {
		// No user exists here, so the network-failure toast is expected and the POS must receive
		// no request.
		tapDiscoveredPos();
		assertEquals("机具连接失败，请检查网络连接状态", ShadowToast.getTextOfLatestToast());
		assertTrue(pos.getRequests().isEmpty());
	}

	private void tapDiscoveredPos() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View search = activity.findViewById(R.id.btn_search);
		ListView list = (ListView) activity.findViewById(R.id.lvDevices);
		assertTrue(search.isShown() && list.isShown());
		search.performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// The list is read only after the main looper is idled, so work posted by the search has
		// already run.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getAdapter().getView(0, null, list);
		// Exactly one row is expected: the single attached terminal.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(((TextView) row.findViewById(R.id.tv_name)).getText().toString().contains("POS 88:99"));

		list.performItemClick(row, 0, 0);
		// The condition passed to JobHost.settle is that some toast exists, and both tests then
		// read that latest toast.
		JobHost.settle(1000, 20, () -> ShadowToast.getLatestToast() != null);
	}
}
