/*
 * Builds the text request for a payment whose payType defaults to "000500" and which carries a QR
 * code value: the pay type and length-prefixed fields, then an MD5 checksum, with a type and a
 * four-digit total length put in front. Setters fill the fields and build() assembles them in a
 * fixed order.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.MD5Util;
import com.elralix.webpay.bluetooth.datalink.util.StringUtil;

public class ZFBScanPayRequest {
	private int     totalLength;
	private String  type        = "2000";
	private String  payType     = "000500";
	private String  hkMerchNo   = "";
	private String  terminalNo   = "";
	private String  orderNo     = "";
	private String  money       = "";
	private String  code_QR     = "";
	private String  ip          = "";
	private String  note       = "";

	public String getHkMerchNo() {
		return hkMerchNo;
	}

	public void setHkMerchNo(String hkMerchNo) {
		this.hkMerchNo = hkMerchNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getCode_QR() {
		return code_QR;
	}

	public void setCode_QR(String code_QR) {
		this.code_QR = code_QR;
	}
	
	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}
	
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * The layout matches the other request builder, except that code_QR sits between money and ip
	 * and there is no describe field. Each field is a four-digit zero-padded length plus its
	 * value, with a zero-length slot after the merchant number.
	 */
	public String build()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(payType);
		builder.append(String.format("%04d",StringUtil.length(hkMerchNo)));
		builder.append(hkMerchNo);
		builder.append("0000");
		builder.append("");
		builder.append(String.format("%04d",StringUtil.length(orderNo)));
		builder.append(orderNo);
		builder.append(String.format("%04d",StringUtil.length(money)));
		builder.append(money);
		builder.append(String.format("%04d",StringUtil.length(code_QR)));
		builder.append(code_QR);
		builder.append(String.format("%04d",StringUtil.length(ip)));
		builder.append(ip);
		builder.append(String.format("%04d",StringUtil.length(note)));
		builder.append(note);
		// The hash covers everything appended so far plus the unsent suffix "123". Type and total
		// length are inserted afterwards, so neither is hashed, and the length counts type, body
		// and hash.
		builder.append(MD5Util.md5(builder.toString()+"123"));
        builder.insert(0, type);
        totalLength = StringUtil.length(builder.toString());
        builder.insert(0, String.format("%04d",totalLength));

		return builder.toString();
	}
}
