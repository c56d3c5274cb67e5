/*
 * Builds a length-prefixed text frame for a query request, using the same layout and MD5 rule as
 * the scan-pay builder but with only three variable fields. build can run whenever the setters
 * have been called, and fields left unset go out as "0000" with no data.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.MD5Util;
import com.elralix.webpay.bluetooth.datalink.util.StringUtil;

public class WXScanSearchRequest {

	private int totalLength;
	private String type = "1000";
	private String payType = "000300"; //固定值
	private String hkMerchNo = ""; 	//商户号
	private String wxOrderNo = ""; //微信订单号
	private String orderNo = ""; //商户订单号

	/**
	 * Example: with hkMerchNo "12345", wxOrderNo "" and orderNo "ABC", the body is "000300" +
	 * "0005" + "12345" + "0000" + "0003" + "ABC", which is 26 characters. With a 32-character
	 * digest and type, the header is then "0062", provided StringUtil.length counts each of these
	 * characters as one.
	 */
	public String build() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(payType);//支付类型
		stringBuilder.append(String.format("%04d", StringUtil.length(hkMerchNo)));//商户号
		stringBuilder.append(hkMerchNo);
		stringBuilder.append(String.format("%04d", StringUtil.length(wxOrderNo)));//微信订单号
		stringBuilder.append(wxOrderNo);
		stringBuilder.append(String.format("%04d", StringUtil.length(orderNo)));//商户订单号
		stringBuilder.append(orderNo);
		// The digest is taken before type and the length header are inserted, so neither is
		// covered by it.
		stringBuilder.append(MD5Util.md5(stringBuilder.toString() + "123"));//md5

		stringBuilder.insert(0, type);
		totalLength = StringUtil.length(stringBuilder.toString());
		stringBuilder.insert(0, String.format("%04d", totalLength));
		return stringBuilder.toString();
	}

	public String getHkMerchNo() {
		return hkMerchNo;
	}

	public void setHkMerchNo(String hkMerchNo) {
		this.hkMerchNo = hkMerchNo;
	}

	public String getWxOrderNo() {
		return wxOrderNo;
	}

	public void setWxOrderNo(String wxOrderNo) {
		this.wxOrderNo = wxOrderNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
