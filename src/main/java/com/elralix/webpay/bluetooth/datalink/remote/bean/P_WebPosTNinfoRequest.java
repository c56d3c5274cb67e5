/*
 * Builds the query request text: the merchant number, the inherited terminal ID and a 12-digit
 * amount form the body, and message type "0030" and the lengths go into the header that is put in
 * front of it.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import java.text.DecimalFormat;

public class P_WebPosTNinfoRequest extends P_WebPosHeader {
	private String merchnumner;
	private String transamount;

	public String getMerchnumner() {
		return merchnumner;
	}

	public void setMerchnumner(String merchnumner) {
		this.merchnumner = merchnumner;
	}

	public String getTransamount() {
		return transamount;
	}

	public void setTransamount(String transamount) {
		// Rounds the amount to a whole number with "#", then zero-pads it to 12 digits, so "123.6"
		// becomes "124" and then "000000000124". A value that is already 13 digits long stays 13
		// digits, and text that is not a number makes Double.valueOf throw.
		DecimalFormat valueIn = new DecimalFormat("#");
		String amount = "";
		amount = valueIn.format(Double.valueOf(transamount));
		if (amount.length() != 12) {
			DecimalFormat full = new DecimalFormat("000000000000");
			amount = full.format(Double.valueOf(amount));
		}

		this.transamount = amount;
	}

	public String Build() {
		StringBuilder sbBody = new StringBuilder();

		sbBody.append(merchnumner);
		sbBody.append(m_TerminalID);
		sbBody.append(transamount);
		SetPlainTextMessageLength(null);
		SetTotalLength(sbBody.length() + GetHeaderLength() - 4);
		SetMessageType("0030");

		sbBody.insert(0, super.Build());

		return sbBody.toString();
	}
}
