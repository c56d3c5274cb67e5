/*
 * Builds identity command "1132": the message type followed by the timeout bytes set through
 * setTimeout.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

import java.text.DecimalFormat;

public class IdentityRequest extends Request {

    //响应超时时间，单位：秒
	private byte[] timeout = null;
	
    public IdentityRequest() {
        //Request命令
        setMessageType("1132");
    }

    @Override
    public byte[] buildSubmitData() {
    	if(!valid())
    		return null;
        // setTimeout must run first; valid is only the inherited check, so a null timeout throws
        // here.
        MessageBuff = new byte[MessageTypeBuff.length + timeout.length];
        //填写上固定数据
        System.arraycopy(MessageTypeBuff, 0, MessageBuff, 0, MessageTypeBuff.length);
        //setting timeout
        System.arraycopy(timeout, 0, MessageBuff, MessageTypeBuff.length + 0, timeout.length);
        return super.buildSubmitData();
    }

	public byte[] getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		// Single-character values are padded to two digits, e.g. "5" parses to 5.0 and formats as
		// "05"; longer strings such as "120" pass unchanged, and a non-numeric single character
		// makes Double.valueOf throw NumberFormatException.
		if(timeout.length()<2){
			DecimalFormat df = new DecimalFormat("00");
			timeout = df.format(Double.valueOf(timeout));
		}
		this.timeout = changeToBytes(timeout);
	}
    
}
