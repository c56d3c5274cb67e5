/*
 * Checks TradeData.parse on '|'-separated text. Fields must map to getters by position, and input
 * with fewer than 22 fields must give null.
 */
package com.elralix.webpay.bluetooth.datalink.remote.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TradeDataTest {

	/**
	 * Each value names its own position, so a wrong mapping shows in the assertion. For example,
	 * fields(3) is "f0|f1|f2".
	 */
	private static String fields(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append('|');
			}
			sb.append("f").append(i);
		}
		return sb.toString();
	}

	@Test
	public void parseMapsTheFieldsByPosition() {
		TradeData trade = TradeData.parse(fields(22));
		assertEquals("f0", trade.GetAccount());
		assertEquals("f1", trade.GetOrderNo());
		// Positions 17, 19 and 21 are checked; 21 is the last of the 22 fields.
		assertEquals("f17", trade.GetNote());
		assertEquals("f19", trade.GetNewPrintModel());
		assertEquals("f21", trade.GetElralixMac());
	}

	@Test
	public void parseRejectsFewerThan22Fields() {
		// 21 fields is one short of the minimum, so parse must return null.
		assertNull(TradeData.parse(fields(21)));
	}
}
