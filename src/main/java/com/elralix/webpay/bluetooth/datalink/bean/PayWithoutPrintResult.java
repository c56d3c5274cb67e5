/*
 * Mutable result holder that pairs a success flag, false until set, with order data, null until
 * set, through plain getters and setters.
 */
package com.elralix.webpay.bluetooth.datalink.bean;

import com.elralix.webpay.bluetooth.datalink.remote.bean.OrderDataSupport;

/**
 * 报文交易不打印小票的结果
 */
public class PayWithoutPrintResult {
	private boolean success = false;
	private OrderDataSupport orderDataSupport;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public OrderDataSupport getOrderDataSupport() {
		return orderDataSupport;
	}

	public void setOrderDataSupport(OrderDataSupport orderDataSupport) {
		this.orderDataSupport = orderDataSupport;
	}
}
