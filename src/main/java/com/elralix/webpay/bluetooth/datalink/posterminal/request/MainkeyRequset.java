/*
 * Builds command "1095" carrying only the message type, copied into MessageBuff with no validation
 * before the base build.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

public class MainkeyRequset extends Request {

	public MainkeyRequset() {
        //Request命令
		setMessageType("1095");
	}
	
	@Override
    public byte[] buildSubmitData() {
		MessageBuff = new byte[MessageTypeBuff.length];
		//填写上固定数据
		System.arraycopy(MessageTypeBuff, 0, MessageBuff, 0, MessageTypeBuff.length);
		return super.buildSubmitData();
	}
	
}
