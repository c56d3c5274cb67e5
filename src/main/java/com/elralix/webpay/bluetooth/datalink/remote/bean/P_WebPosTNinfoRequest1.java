/*
 * Builds the same "0030" query as the simpler request but with more body fields. After the
 * merchant number, terminal ID and 12-digit amount come extradata behind a 3-digit length and then
 * two 20-character remarks. All setters must be called before Build, since a null extradata makes
 * Build throw on length().
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.String2Hex;

import java.text.DecimalFormat;

public class P_WebPosTNinfoRequest1 extends P_WebPosHeader {
	private String merchnumner;
	private String transamount;
	private String extradata;
	private String remark1;
	private String remark2;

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
		DecimalFormat valueIn = new DecimalFormat("#");
		String amount = "";
		amount = valueIn.format(Double.valueOf(transamount));
		if (amount.length() != 12) {
			DecimalFormat full = new DecimalFormat("000000000000");
			amount = full.format(Double.valueOf(amount));
		}

		this.transamount = amount;
	}

	public void setExtradata(String extradata) {
		this.extradata = extradata;
	}

	public void setRemark1(String remark1) {
		// A null remark becomes twelve zeros before LeftPadZeroString widens it to 20.
		if (remark1 == null) {
			remark1 = "000000000000";
		}
		remark1 = String2Hex.LeftPadZeroString(remark1, 20);
		this.remark1 = remark1;
	}

	public void setRemark2(String remark2) {
		if (remark2 == null) {
			remark2 = "000000000000";
		}
		remark2 = String2Hex.LeftPadZeroString(remark2, 20);
		this.remark2 = remark2;
	}

	public String Build() {
		StringBuilder builder = new StringBuilder();

		builder.append(merchnumner);
		builder.append(m_TerminalID);
		builder.append(transamount);
		
		// The prefix is the character count of extradata, so 7 characters give the text "7", which
		// is padded to width 3 as "007" ahead of the data.
		builder.append(String2Hex.LeftPadZeroString(extradata.length() + "",3));
		builder.append(extradata);
		builder.append(remark1);
		builder.append(remark2);

		SetPlainTextMessageLength(null);
		SetTotalLength(builder.length() + GetHeaderLength() - 4);
		SetMessageType("0030");
		builder.insert(0, super.Build());

		return builder.toString();
	}
}
