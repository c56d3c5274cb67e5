package com.elralix.webpay.bluetooth.datalink.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elralix.webpay.bluetooth.datalink.remote.bean.WXCodeResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.WXScanSearchResponse;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {
	private static final String MERCH = "898310048990001";
	private GatewayServer gateway;
	private ServerConnection connection;

	@Before
	public void setUp() throws IOException {
		gateway = new GatewayServer().start();
		gateway.addMerchant(MERCH, "测试商户", "6;16");
		connection = new ServerConnection(RuntimeEnvironment.getApplication(), "PTCDS");
		// The server URL and merchant number are set here, before any request, and every test
		// relies on them.
		connection.setServerUrl(gateway.getUrl());
		connection.setHKMerchNo(MERCH);
	}

	@After
	public void tearDown() {
		gateway.stop();
	}

	@Test
	public void posSignInGivesTheKeysForThePos() {
		// The POS details must be set before registerPOS. If it returns null, the connection's
		// error text becomes the assertion message.
		connection.setPOSInfo("2001", "0100", "20010001");

		byte[] keys = connection.registerPOS();

		assertNotNull(connection.getError(), keys);
		assertEquals(48, keys.length);
	}

	@Test
	public void wechatQrOrderIsPaidOnceTheCustomerPays() {
		String orderNo = gateway.createOrder(MERCH, 880, "套餐");
		// The amount "880" matches the 880 the order was created with.
		WXCodeResponse code = connection.wxCode(orderNo, "880", "", "0001", "订单号-" + orderNo);
		assertEquals("00", code.getResult());
		assertTrue(code.getCode_QR().startsWith("weixin://"));
		// The same search is repeated after the payment; only the gateway's state changes in
		// between.
		assertEquals("NOTPAY", connection.wxSearch(orderNo, "").getStatus());

		gateway.customerPays(orderNo);

		WXScanSearchResponse search = connection.wxSearch(orderNo, "");
		assertEquals("00", search.getResult());
		assertEquals("SUCCESS", search.getStatus());
	}
}
