/*
 * Checks the framing of CardChekRequest.buildByte: the first four bytes hold, as decimal digits,
 * the length in bytes of everything after them. For example, a 96-byte message must begin with
 * "0092".
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardChekRequestTest {

	@Test
	public void totalLengthCountsTheWholeMessageAfterIt() {
		CardChekRequest request = new CardChekRequest();
		request.setMerchnumner("100000000000001");
		request.SetSeqNumber("123456");
		request.SetTerminalID("00000001");
		request.setName("张三");
		request.setCard("6222021234567890123");
		request.setCredentialsNo("110101199001011234");
		request.setPhone("13800000000");
		byte[] message = request.buildByte();
		// The prefix is parsed as text and compared with the byte count that follows, so
		// multi-byte characters in the name count by their bytes.
		assertEquals(message.length - 4, Integer.parseInt(new String(message, 0, 4)));
	}
}
