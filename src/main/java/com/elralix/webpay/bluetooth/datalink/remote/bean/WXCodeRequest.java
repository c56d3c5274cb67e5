/*
 * Builds one length-prefixed text message for a payment code request. build() writes the business
 * code, then each of ten fields as a four-digit length followed by its value, appends a signature
 * computed over that body, and finally prefixes the message type and the overall length. Fields
 * start as empty strings and change only through setters, so build() must run after they are set.
 * Each call rebuilds the message from scratch and overwrites totalLength.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.MD5Util;
import com.elralix.webpay.bluetooth.datalink.util.StringUtil;

public class WXCodeRequest {
    /**
     * Set only by build(): the length of type, body and signature, not counting its own four-digit
     * prefix.
     */
    private int totalLength;//	报文长度
    private String type = "1000";//	1000	报文解析
    /**
     * Written without a length prefix, so a value of a different width passed to setPayType shifts
     * the position of every field after it.
     */
    private String payType = "000100";//	业务区分码

    private String hkMerchNo = "";//商户号
    private String orderNo = "";//订单号
    private String money = "";//金额
    private String ip = "";//	IP地址
    private String payTag = "";//	支付标签
    private String userTag = "";//	用户标签
    private String describe = "";//	业务描述
    private String goodsId = "";//	商品编号
    private String terminalNo = "";//	终端编号
    private String note = "";//	备注信息

    /**
     * Each field becomes its length padded to four digits, then its text. If StringUtil.length
     * reports 3 for hkMerchNo "M01", that field becomes "0003M01"; an unset field becomes "0000"
     * with nothing after it. A length above 9999 prints with more than four digits and breaks the
     * fixed width.
     */
    public String build() {
        StringBuilder sb = new StringBuilder();
        sb.append(payType);
        sb.append(String.format("%04d", StringUtil.length(hkMerchNo)));
        sb.append(hkMerchNo);
        sb.append(String.format("%04d", StringUtil.length(orderNo)));
        sb.append(orderNo);
        sb.append(String.format("%04d", StringUtil.length(money)));
        sb.append(money);
        sb.append(String.format("%04d", StringUtil.length(ip)));
        sb.append(ip);
        sb.append(String.format("%04d", StringUtil.length(payTag)));
        sb.append(payTag);
        sb.append(String.format("%04d", StringUtil.length(userTag)));
        sb.append(userTag);
        sb.append(String.format("%04d", StringUtil.length(describe)));
        sb.append(describe);
        sb.append(String.format("%04d", StringUtil.length(goodsId)));
        sb.append(goodsId);
        sb.append(String.format("%04d", StringUtil.length(terminalNo)));
        sb.append(terminalNo);
        sb.append(String.format("%04d", StringUtil.length(note)));
        sb.append(note);

        // signature over the body followed by the signing key
        String signtrue = MD5Util.md5(sb.toString()+"123");
        System.out.println(signtrue);
        sb.append(signtrue);
        // Type and total length are added only after signing, so the signature covers payType and
        // the ten fields but not these prefixes.
        sb.insert(0, type);
        // Measured before the length is inserted, so the prefix does not count its own four
        // characters. A total above 9999 would print with more than four digits.
        totalLength = StringUtil.length(sb.toString());
        sb.insert(0, String.format("%04d", totalLength));

        return sb.toString();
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

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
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
