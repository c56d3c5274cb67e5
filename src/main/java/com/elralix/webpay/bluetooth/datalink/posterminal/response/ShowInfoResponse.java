/*
 * Decodes a show-info reply from its first six bytes, a 4-byte message type then a 2-byte result.
 * parse() succeeds only when valid() finds a two-character result and type "1014".
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ShowInfoResponse extends Response {
	protected boolean valid() {
		if (result == null || result.length() != 2) {
			return false;
		}

		if (message_type == null || !message_type.equals("1014")) {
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
			// Any bytes after these six are ignored.
			io.read(bytes_message_type);
			io.read(bytes_result);

			message_type = new String(bytes_message_type);
			result = new String(bytes_result);

			if (valid())
				return true;

		} catch (IOException e) {
		}

		return false;
	}

}
