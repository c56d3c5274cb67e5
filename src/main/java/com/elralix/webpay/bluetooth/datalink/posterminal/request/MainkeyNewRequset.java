/*
 * Builds command "1085", whose payload is only the message type; no validation runs before the
 * base build.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

public class MainkeyNewRequset extends Request {

	public MainkeyNewRequset() {
        //Request命令
		setMessageType("1085");
	}
	
	@Override
    public byte[] buildSubmitData() {
		MessageBuff = new byte[MessageTypeBuff.length];
		//填写上固定数据
		System.arraycopy(MessageTypeBuff, 0, MessageBuff, 0, MessageTypeBuff.length);
		return super.buildSubmitData();
	}
}
