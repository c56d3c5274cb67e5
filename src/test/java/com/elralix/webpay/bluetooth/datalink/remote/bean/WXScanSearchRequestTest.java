/*
 * Checks WXScanSearchRequest.build. The frame is a four-digit length prefix, fixed header text, a
 * series of fields each led by its four-digit length, and finally a 32-character MD5 hex digest.
 * The comparison ignores case.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXScanSearchRequestTest {

	@Test
	public void buildEndsWithMd5HexOfBodyAndKey() {
		WXScanSearchRequest request = new WXScanSearchRequest();
		request.setHkMerchNo("123456789012345");
		request.setWxOrderNo("WX01");
		request.setOrderNo("ORDER01");
		String frame = request.build();
		// Each field is its four-digit length followed by the value: 15 digits give "0015…", and
		// "WX01" gives "0004WX01". The body is 6+19+8+11 = 44 characters.
		String body = "000300" + "0015123456789012345" + "0004WX01" + "0007ORDER01";
		// md5(body + "123") computed outside the project
		assertTrue(frame.equalsIgnoreCase("0080" + "1000" + body + "27fad8fc4895c5bbf1e5a5c60aad2427"));
		// 84 is the 4-character prefix plus 80, and 80 = 4 ("1000") + 44 (body) + 32 (digest),
		// which matches the prefix "0080".
		assertEquals(84, frame.length());
	}
}
