/*
 * Parses a type "1096" reply made of a 4-byte message type, a 2-byte result and an 8-byte terminal
 * number, which getTerminal_Number then returns.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class MainkeyNewResponse extends Response {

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
		byte[] Result_bytes = new byte[2];
		byte[] TirminalNumber_bytes = new byte[8];
		
		try {
			stream.read(MessageType_bytes);
			stream.read(Result_bytes);
			stream.read(TirminalNumber_bytes);

			message_type = new String(MessageType_bytes);
			result = new String(Result_bytes);
			Terminal_Number = new String(TirminalNumber_bytes);

			return valid();
		} catch (IOException e) {
			
		}	
		
		return false;
	}

	protected boolean valid() {
		// Besides a matching type and a two-character result, the terminal number must not be
		// empty; the value of the result itself is not checked.
		if (result == null || result.length() != 2 || Terminal_Number == null || Terminal_Number.length() <= 0 
				|| message_type == null || !message_type.equals("1096"))
			return false;
		
		return true;
	}

}
