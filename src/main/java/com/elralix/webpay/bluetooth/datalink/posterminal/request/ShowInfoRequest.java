/*
 * Builds the outgoing type "1013" message from the message type bytes, then the timeout bytes,
 * then the message text encoded as GBK, joined in that order. Both setTimeout and setMsg must be
 * called before buildSubmitData, which reads the lengths of both.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class ShowInfoRequest extends Request {

	private byte[] timeout = null;
	private byte[] msg = null;
	
	public ShowInfoRequest() {
		setMessageType("1013");
	}
	
	@Override
	public byte[] buildSubmitData() {
		if (! valid())
			return null;
		
		// The buffer is the exact sum of the three parts, so each arraycopy starts right where the
		// previous one ended at index.
		MessageBuff = new byte[MessageTypeBuff.length + timeout.length + msg.length];
		int index = 0;
		System.arraycopy(MessageTypeBuff, 0, MessageBuff, index, MessageTypeBuff.length);
		index += MessageTypeBuff.length;
		System.arraycopy(timeout, 0, MessageBuff, index, timeout.length);
		index += timeout.length;
		System.arraycopy(msg, 0, MessageBuff, index, msg.length);
		
		return super.buildSubmitData();
	}
	
	public byte[] getTimeout() {
		return timeout;
	}
	/**
	 * A one-character timeout is zero-padded through DecimalFormat "00", so "5" becomes "05";
	 * longer strings are used unchanged.
	 */
	public void setTimeout(String timeout) {
		if (timeout.length() < 2) {
			DecimalFormat format = new DecimalFormat("00");
			timeout = format.format(Double.valueOf(timeout));
		}
		this.timeout = changeToBytes(timeout);
	}
	public byte[] getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		try {
			// If GBK is unsupported, the exception is printed and msg keeps its previous value.
			this.msg = msg.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
