/*
 * Parses a type "1096" reply whose 4-byte message type is followed by 8 bytes that serve as both
 * the result and the terminal number.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class MainkeyResponse extends Response {
	
	/**
	 * Terminal_Number: 设备编号
	 */
	private String Terminal_Number = null;

	public String getTerminal_Number() {
		return Terminal_Number;
	}

	@Override
	public boolean parse(byte[] data) {
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		
		byte[] MessageType_bytes = new byte[4];
		byte[] Result_bytes = new byte[8];
		
		try {
			stream.read(MessageType_bytes);
			stream.read(Result_bytes);

			message_type = new String(MessageType_bytes);
			result = new String(Result_bytes);
			// Terminal_Number is the same string as result, so both getters return the 8
			// characters read.
			Terminal_Number = result;

			return valid();
		} catch (IOException e) {
			
		}	
		
		return false;
	}

	protected boolean valid() {
		// The result must be 8 characters here, not 2 as in MainkeyNewResponse, even though both
		// classes accept type "1096".
		if (result == null || result.length() != 8 || message_type == null || !message_type.equals("1096"))
			return false;
		
		return true;
	}

}
