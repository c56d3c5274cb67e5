/*
 * Builds the text request for a payment whose payType defaults to "000100": the pay type and
 * length-prefixed fields, then an MD5 checksum of them, with a type and a four-digit total length
 * put in front. Callers fill fields through the setters and then call build(), which reads them
 * all and returns the finished message. totalLength is recomputed on every call.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.MD5Util;
import com.elralix.webpay.bluetooth.datalink.util.StringUtil;

public class ZFBCodeRequest {
	private int     totalLength;
	private String  type        = "2000";
	private String  payType     = "000100";
	private String  hkMerchNo   = "";
	private String  terminalNo   = "";
	private String  orderNo     = "";
	private String  money       = "";
	private String  ip          = "";
	private String  describe    = "";
	private String  note        = "";

	/**
	 * Each variable field goes out as a zero-padded four-digit length from StringUtil.length
	 * followed by the value, so hkMerchNo "M01" becomes "0003M01" and an empty field becomes
	 * "0000". The slot after the merchant number always carries a zero-length value.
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
		builder.append(String.format("%04d",StringUtil.length(ip)));
		builder.append(ip);
		builder.append(String.format("%04d",StringUtil.length(describe)));
		builder.append(describe);
		builder.append(String.format("%04d",StringUtil.length(note)));
		builder.append(note);

		System.out.println(builder.toString()+"123");

		// The checksum covers only the pay type and the fields. The fixed suffix "123" is appended
		// before hashing but is not sent.
		String md5 = MD5Util.md5(builder.toString()+"123");

		System.out.println(md5);

		builder.append(md5);
		// Type is inserted after hashing, so it is outside the checksum. The length is measured
		// next, so the four-digit prefix counts type, body and checksum but not itself.
		builder.insert(0, type);
		totalLength = StringUtil.length(builder.toString());
		builder.insert(0, String.format("%04d",totalLength));

		return builder.toString();
	}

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
	
	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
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
}
