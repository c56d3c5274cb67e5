/*
 * Extends BaseResponse with seven string values of an online payment reply: merchant and order
 * numbers, order date and time, price, currency and TransDataRsp. Nothing is parsed or converted,
 * so OrderPrice, the date and the time stay in whatever text form they were set.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

public class OnlinePay extends BaseResponse {
	private String HKMerchNo;
	private String HKOrderNo;
	private String OrderDate;
	private String OrderTime;
	private String OrderPrice;
	private String Currency;
	private String TransDataRsp;
	
	public String getHKMerchNo() {
		return this.HKMerchNo;
	}
	
	public void setHKMerchNo(String value) {
		this.HKMerchNo = value;
	}
	
	public String getHKOrderNo() {
		return this.HKOrderNo;
	}
	
	public void setHKOrderNo(String value) {
		this.HKOrderNo = value;
	}
	
	public String getOrderDate() {
		return this.OrderDate;
	}
	
	public void setOrderDate(String value) {
		this.OrderDate = value;
	}
	
	public String getOrderTime() {
		return this.OrderTime;
	}
	
	public void setOrderTime(String value) {
		this.OrderTime = value;
	}
	
	public String getOrderPrice() {
		return this.OrderPrice;
	}
	
	public void setOrderPrice(String value) {
		this.OrderPrice = value;
	}
	
	public String getCurrency() {
		return this.Currency;
	}
	
	public void setCurrency(String value) {
		this.Currency = value;
	}
	
	public String getTransDataRsp() {
		return this.TransDataRsp;
	}
	
	public void setTransDataRsp(String value) {
		this.TransDataRsp = value;
	}
	
	/**
	 * Shows only the seven fields declared here and does not call super.toString, so values
	 * inherited from BaseResponse are left out.
	 */
	@Override
	public String toString() {
		return "OnlinePay [HKMerchNo=" + HKMerchNo + ", HKOrderNo="
				+ HKOrderNo + ", OrderDate=" + OrderDate + ", OrderTime="
				+ OrderTime + ", OrderPrice=" + OrderPrice + ", Currency="
				+ Currency + ", TransDataRsp=" + TransDataRsp + "]";
	}

}
