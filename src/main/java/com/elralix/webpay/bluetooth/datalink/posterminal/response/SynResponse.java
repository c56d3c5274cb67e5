/*
 * Decodes a sync reply: parse() reads a 4-byte message type and a 2-byte result and ignores the
 * rest. It succeeds only when valid() sees a two-character result and type "1104".
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class SynResponse extends Response {

	protected boolean valid() {
		if (result == null || result.length() != 2) {
			return false;
		}

		if (message_type == null || !message_type.equals("1104")) {
			return false;
		}

		return true;
	}

	@Override
	public boolean parse(byte[] data) {

		ByteArrayInputStream io = new ByteArrayInputStream(data);
		byte[] bytes_message_type = new byte[4];
		byte[] bytes_result = new byte[2];

		try {
			io.read(bytes_message_type);
			io.read(bytes_result);
			// Both fields are set before validation, so GetResult() holds the code even when
			// parse() returns false.
			message_type = new String(bytes_message_type);
			result = new String(bytes_result);
			if (valid())
				return true;

		} catch (IOException e) {
		}


		return false;
	}

}
