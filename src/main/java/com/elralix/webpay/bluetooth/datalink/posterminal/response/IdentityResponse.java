/*
 * Parses a type "1133" reply made of a 4-byte message type followed by a 2-byte result code, both
 * decoded with the platform default charset.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class IdentityResponse extends Response {

	protected boolean valid() {
		// Only the length of the result is checked, not its value, so a non-zero result code still
		// passes.
		if (result == null || result.length() != 2 || message_type == null || !message_type.equals("1133"))
				return false;
		
		return true;
	}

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

}
