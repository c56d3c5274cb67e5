/*
 * Checks the reply parser for this response: bytes starting with type "1166" parse and report ok,
 * while "1116" is rejected. It also checks how IOResultParser turns the response's IO result into
 * text: a new result reads "成功", and code 5 reads "无效的返回参数".
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elralix.webpay.bluetooth.datalink.posterminal.parser.IOResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class POSAlertChongzhengResponseTest {

	@Test
	public void reply1166IsParsedAndOk() {
		POSAlertChongzhengResponse response = new POSAlertChongzhengResponse();
		// Four type characters followed by "00"; with these bytes ok() must be true.
		assertTrue(response.parse("116600".getBytes()));
		assertTrue(response.ok());
	}

	@Test
	public void replyOfAnotherTypeIsRejected() {
		assertFalse(new POSAlertChongzhengResponse().parse("111600".getBytes()));
	}

	@Test
	public void freshIoResultReadsAsSuccessAndCodesMapToMessages() {
		Response response = new POSAlertChongzhengResponse();
		assertEquals("成功", IOResultParser.parseResult(response.getIoResult()));
		// Setting 5 changes the message, which shows that the value in a fresh result is not 5.
		response.getIoResult().setResult(5);
		assertEquals("无效的返回参数", IOResultParser.parseResult(response.getIoResult()));
	}
}
