/*
 * Runs PayRequestBuilder against a GatewayServer stub. The stub is started before each test, with
 * UserPrefs pointed at its URL and merchant number, and stopped afterwards. One test checks that
 * an order query returns the order's fields and print data that can be parsed. The other sends a
 * cash notice, then queries again to read the changed status.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import app.btsettings.UserPrefs;

import cn.com.fentatra.webpayplugin.bean.OrderDataSupport;

import com.elralix.webpay.bluetooth.datalink.remote.parser.TradeData;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class PayRequestBuilderTest {
	private static final String MERCH = "898310048990001";
	private GatewayServer gateway;
	private Context context;

	@Before
	public void setUp() throws IOException {
		gateway = new GatewayServer().start();
		gateway.addMerchant(MERCH, "测试商户", "9;6;16");
		context = RuntimeEnvironment.getApplication();
		new UserPrefs(context).setUrl(gateway.getUrl()).setHkMerchNo(MERCH).save();
	}

	@After
	public void tearDown() {
		gateway.stop();
	}

	@Test
	public void orderQueryReadsTheGatewayOrder() {
		String orderNo = gateway.createOrder(MERCH, 1234, "咖啡");

		OrderDataSupport order = new PayRequestBuilder(context).queryOrderData(orderNo, "1");

		assertEquals("00", order.getRetCode());
		// A fresh order reads status 0; after the cash notice in the other test it reads 4.
		assertEquals("0", order.getOdderTransStatus());
		assertEquals("1234", order.getGoodsData().getTotalPrice());
		assertEquals("咖啡", order.getGoodsData().getGoodsList().get(0).getGoodsName());
		// The print data must parse and carry the same order number the gateway issued.
		TradeData print = TradeData.parse(order.getPrintData());
		assertNotNull(print);
		assertEquals(orderNo, print.GetOrderNo());
	}

	@Test
	public void cashNoticeMarksTheOrderPaid() {
		String orderNo = gateway.createOrder(MERCH, 500, "茶");

		// The return value is ignored; the effect is checked through a second query.
		new PayRequestBuilder(context).queryTransStatus(orderNo, "500", "01", "", "", "");

		assertEquals("4", new PayRequestBuilder(context).queryOrderData(orderNo, "1").getOdderTransStatus());
	}
}
