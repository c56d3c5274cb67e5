/*
 * Builds command "1099": message type, a constant length field from hex string "10", then the main
 * key converted from ASCII to BCD by setMainKey.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

import com.elralix.webpay.bluetooth.datalink.util.DataTransUtil;

public class MainkeyPosRequset extends Request {

    //密钥长度
	private byte[] length = null;
    //Main Key
	private byte[] main_key = null;
	public MainkeyPosRequset() {
        //Request命令
		setMessageType("1099");
		//密钥长度
		length = DataTransUtil.hexStringToBytes("10");
	}
	
	public void setMainKey(String key) {
		// key.length() is passed as the length argument of the conversion.
		main_key = DataTransUtil.ASCII_To_BCD(key.getBytes(), key.length());
	}
	
	@Override
    public byte[] buildSubmitData() {
		// No validation runs, so setMainKey must be called first or main_key.length throws
		// NullPointerException.
		MessageBuff = new byte[MessageTypeBuff.length + length.length + main_key.length];
		//填写上固定数据
		System.arraycopy(MessageTypeBuff, 0, MessageBuff, 0, MessageTypeBuff.length);
		//长度
		System.arraycopy(length, 0, MessageBuff, MessageTypeBuff.length, length.length);
		//Main Key
		System.arraycopy(main_key, 0, MessageBuff, MessageTypeBuff.length+length.length, main_key.length);
		return super.buildSubmitData();
	}
	
}
