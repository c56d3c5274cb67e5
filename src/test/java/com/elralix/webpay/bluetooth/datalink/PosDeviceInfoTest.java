package com.elralix.webpay.bluetooth.datalink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;

import com.elralix.webpay.bluetooth.datalink.posterminal.response.DeviceInfoResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.pos.PosTerminal;

/**
 * Connect and device info (POS 1001 → 1304) over the SPP socket to the stand-in terminal, through
 * the application's posConnection as the connect service and the pay flow use it.
 */
@RunWith(RobolectricTestRunner.class)
public class PosDeviceInfoTest {

	@Test
	public void getDeviceInfoConnectsAndReadsTheTerminal() {
		PosTerminal pos = PosTerminal.attach("00:11:22:33:AA:BB");
		pos.setCanPrint(false);

		DeviceInfoResponse info = WebpayPluginApplication.posConnection.getDeviceInfo(
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB"));

		assertNotNull(info);
		assertEquals(0, info.getIoResult().getResult());
		assertEquals("10000001", info.getTerminalId());
		assertEquals(1, info.supportIC());
		assertEquals(0, WebpayPluginApplication.posConnection.canPrint());
		assertTrue(WebpayPluginApplication.posConnection.isConnected());
		assertEquals(Arrays.asList("1001"), pos.getRequests());
	}
}
