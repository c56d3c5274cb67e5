/*
 * Plain holder for a success flag, false by default, and a message, null until set; neither setter
 * checks its input.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

/**
 * 订单状态通知(1004)结果, message 为服务器的提示信息
 */
public class CashNotifyResult {
	private boolean success = false;
	private String message = null;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
