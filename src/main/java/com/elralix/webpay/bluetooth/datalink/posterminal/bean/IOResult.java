/*
 * Holder for one integer result code, zero by default, whose toString prints it as IOResult
 * [result=n].
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.bean;

/**
 * 蓝牙收发结果: 0成功 1无效的请求参数 2蓝牙异常 4蓝牙已经取消 5无效的返回参数
 */
public class IOResult {
	private int result = 0;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "IOResult [result=" + result + "]";
	}
}
