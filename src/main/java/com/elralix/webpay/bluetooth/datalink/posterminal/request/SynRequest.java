/*
 * Builds the type "1103" message from the message type bytes followed by a 48-byte key;
 * buildSubmitData returns null until such a key is set.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

public final class SynRequest extends Request {
	
	private byte[] key = null;
	
	public SynRequest() {
		setMessageType("1103");
	}

	@Override
	protected boolean valid() {
		// The key must be exactly 48 bytes, so a 32-byte key leaves valid false.
		if (! super.valid() || key == null || key.length != 48)
			return false;
		
		return true;
	}

	@Override
	public byte[] buildSubmitData() {
		if (! valid())
			return null;

		MessageBuff =  new byte[MessageTypeBuff.length + key.length];
		System.arraycopy(MessageTypeBuff, 0, MessageBuff, 0, MessageTypeBuff.length);
		System.arraycopy(key, 0, MessageBuff, MessageTypeBuff.length, key.length);
	
		return super.buildSubmitData();
	}

	/**
	 * Null or empty keys are ignored and any earlier key is kept; other keys are copied, so later
	 * changes to the caller's array do not reach the message.
	 */
	public void setKey(byte[] key) {
		if (key == null || key.length == 0)
			return;
		
		this.key = new byte[key.length]; 
		System.arraycopy(key, 0, this.key, 0, this.key.length);
	}

}
