/*
 * Builds the text of a scan-pay order query. It writes the payment type, the length-prefixed
 * merchant and order numbers with an empty terminal field, and an MD5 over that body plus "123",
 * then puts the transaction type and a four-digit total length in front.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.MD5Util;
import com.elralix.webpay.bluetooth.datalink.util.StringUtil;

public class ZFBScanSearchRequest {
	
	private String type = "2000";//交易类型
	private String payType = "000300";//支付方式
	private String hkMerchNo = "";//商户号
	private String terminalNo = "";//终端号
	private String orderNo = "";//订单号
	private int totalLength;
	
	public String build(){
		StringBuilder req = new StringBuilder();		
		req.append(payType);//支付方式
		// A merchant number of "M1" is written as "0002M1".
		req.append(String.format("%04d", StringUtil.length(hkMerchNo)));//商户号长度
		req.append(hkMerchNo);//商户号
		req.append("0000");//终端号长度
		req.append("");//终端号（为空）
		req.append(String.format("%04d", StringUtil.length(orderNo)));//订单号长度
		req.append(orderNo);//订单号
		// The signature covers only the body, so the type and total length have to be inserted
		// after it.
		req.append(MD5Util.md5(req.toString() + "123"));//签名位
		
		req.insert(0, type);//交易类型
		// The count covers the type, body and signature but not the four-digit prefix itself.
		totalLength = StringUtil.length(req.toString());
		req.insert(0, String.format("%04d", totalLength));
		
		return req.toString();
	}
	
	
	public String getHkMerchNo() {
		return hkMerchNo;
	}
	public void setHkMerchNo(String hkMerchNo) {
		this.hkMerchNo = hkMerchNo;
	}
	public String getTerminalNo() {
		return terminalNo;
	}
	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

}
