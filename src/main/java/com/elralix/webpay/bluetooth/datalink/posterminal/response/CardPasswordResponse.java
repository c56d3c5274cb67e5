/*
 * Parses a type "1108" reply made of a 4-byte message type and a 2-byte result code, both decoded
 * with the platform default charset.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class CardPasswordResponse extends Response {

	@Override
	public boolean parse(byte[] data) {
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		
		byte[] MessageType_bytes = new byte[4];
		byte[] Result_bytes = new byte[2];
		
		try {
			stream.read(MessageType_bytes);
			stream.read(Result_bytes);

			message_type = new String(MessageType_bytes);
			result = new String(Result_bytes);

			return valid();
		} catch (IOException e) {
			
		}
		
		return false;
	}

	protected boolean valid() {
		// The value of the result is not checked here, only that it has two characters and that
		// the type matches.
		if (result == null || result.length() != 2 || message_type == null || !message_type.equals("1108"))
			return false;
		
		return true;
	}

}
