/*
 * Builds a length-prefixed text frame for a scan-pay request from the values set through its
 * setters. build appends the 6-character payType, then each field as a 4-digit zero-padded length
 * followed by the field itself. It appends an MD5 of that body plus a fixed suffix, puts type in
 * front, and finally puts in front a 4-digit total length of everything after it. Every field
 * defaults to an empty string, so an unset field is sent as the prefix "0000" with no data.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.MD5Util;
import com.elralix.webpay.bluetooth.datalink.util.StringUtil;

public class WXScanPayRequest {

	private int totalLength;
	private String type = "1000";
	/**
	 * Sent first in the hashed body and can be changed through setPayType.
	 */
	private String payType = "000200"; //固定值
	private String hkMerchNo = ""; 	//商户号
	private String orderNo = ""; //订单号
	private String money = ""; //金额
	private String ip = "";//ip
	private String payTag = ""; //扫码用户标识(微信出示二维码上条形码)
	private String userTag = ""; //用户标识
	private String describe = "";//商品描述
	private String goodsDetail = "";//商品详情
	private String authorization = "";//授权码
	private String terminalNo = "";//设备号
	private String note = "";//备注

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

	public String getPayTag() {
		return payTag;
	}

	public void setPayTag(String payTag) {
		this.payTag = payTag;
	}

	public String getUserTag() {
		return userTag;
	}

	public void setUserTag(String userTag) {
		this.userTag = userTag;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getGoodsDetail() {
		return goodsDetail;
	}

	public void setGoodsDetail(String goodsDetail) {
		this.goodsDetail = goodsDetail;
	}

	public String getAuthorization() {
		return authorization;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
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
	 * Field order here fixes the wire layout, so reordering these appends changes the frame and
	 * its MD5. Each call rebuilds the frame from the current field values and also overwrites
	 * totalLength.
	 */
	public String build() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(payType);//支付类型
		// %04d zero-pads lengths, so 7 becomes "0007". A length above 9999 prints five digits and
		// is not truncated.
		stringBuilder.append(String.format("%04d", StringUtil.length(hkMerchNo)));//商户号
		stringBuilder.append(hkMerchNo);
		stringBuilder.append(String.format("%04d", StringUtil.length(orderNo)));//订单号
		stringBuilder.append(orderNo);
		stringBuilder.append(String.format("%04d", StringUtil.length(money)));//金额
		stringBuilder.append(money);
		stringBuilder.append(String.format("%04d", StringUtil.length(ip)));//ip
		stringBuilder.append(ip);
		stringBuilder.append(String.format("%04d", StringUtil.length(payTag)));//扫码用户标识(微信出示二维码上条形码)
		stringBuilder.append(payTag);
		stringBuilder.append(String.format("%04d", StringUtil.length(userTag)));//用户标识
		stringBuilder.append(userTag);
		stringBuilder.append(String.format("%04d", StringUtil.length(describe)));//商品描述
		stringBuilder.append(describe);
		stringBuilder.append(String.format("%04d", StringUtil.length(goodsDetail)));//商品详情
		stringBuilder.append(goodsDetail);
		stringBuilder.append(String.format("%04d", StringUtil.length(authorization)));//授权码
		stringBuilder.append(authorization);
		stringBuilder.append(String.format("%04d", StringUtil.length(terminalNo)));//设备号
		stringBuilder.append(terminalNo);
		stringBuilder.append(String.format("%04d", StringUtil.length(note)));//备注
		stringBuilder.append(note);
		// The digest covers payType through note plus "123", but not type or the length header,
		// because both are inserted only after this line.
		stringBuilder.append(MD5Util.md5(stringBuilder.toString() + "123"));//md5

		// Inserted after hashing so type sits outside the digest while still being counted in
		// totalLength.
		stringBuilder.insert(0, type);
		totalLength = StringUtil.length(stringBuilder.toString());
		// totalLength counts type, body and MD5 but not these four digits themselves.
		stringBuilder.insert(0, String.format("%04d", totalLength));
		return stringBuilder.toString();
	}

}
