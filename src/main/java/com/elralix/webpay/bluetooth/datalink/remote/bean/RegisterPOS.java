/*
 * Holds the merchant number, order number, date, time, price, currency and transaction data of a
 * POS registration result, on top of whatever BaseResponse carries. Every field is a string set
 * and read through plain accessors, with toString for display.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

/**
 * 
 * 金额POS注册
 * 
 */
public class RegisterPOS extends BaseResponse {
	private String HKMerchNo; // 商户号

	private String HKOrderNo; // 订单号

	private String OrderDate; // 订单支付日期

	private String OrderTime; // 订单支付时间

	private String OrderPrice; // 订单金额

	private String Currency; // 货币类型

	private String TransDataRsp; // 交易数据

	public String getHKMerchNo() {
		return HKMerchNo;
	}

	public void setHKMerchNo(String hKMerchNo) {
		HKMerchNo = hKMerchNo;
	}

	public String getHKOrderNo() {
		return HKOrderNo;
	}

	public void setHKOrderNo(String hKOrderNo) {
		HKOrderNo = hKOrderNo;
	}

	public String getOrderDate() {
		return OrderDate;
	}

	public void setOrderDate(String orderDate) {
		OrderDate = orderDate;
	}

	public String getOrderTime() {
		return OrderTime;
	}

	public void setOrderTime(String orderTime) {
		OrderTime = orderTime;
	}

	public String getOrderPrice() {
		return OrderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		OrderPrice = orderPrice;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		Currency = currency;
	}

	public String getTransDataRsp() {
		return TransDataRsp;
	}

	public void setTransDataRsp(String transDataRsp) {
		TransDataRsp = transDataRsp;
	}

	@Override
	public String toString() {
		// Only this class's own fields are listed; nothing inherited from BaseResponse appears. A
		// field never set prints as "null".
		return "RegisterPOS [HKMerchNo=" + HKMerchNo + ", HKOrderNo="
				+ HKOrderNo + ", OrderDate=" + OrderDate + ", OrderTime="
				+ OrderTime + ", OrderPrice=" + OrderPrice + ", Currency="
				+ Currency + ", TransDataRsp=" + TransDataRsp + "]";
	}

}
