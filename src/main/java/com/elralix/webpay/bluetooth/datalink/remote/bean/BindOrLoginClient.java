/*
 * Adds one HuiRongYi field to the base reply, and BindClient builds on it; ok() and the other
 * inherited fields are unchanged.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

public class BindOrLoginClient extends BaseResponse{
	private HuiRongYi HuiRongYi;

	public HuiRongYi getHuiRongYi() {
		return HuiRongYi;
	}

	public void setHuiRongYi(HuiRongYi huiRongYi) {
		HuiRongYi = huiRongYi;
	}
}
