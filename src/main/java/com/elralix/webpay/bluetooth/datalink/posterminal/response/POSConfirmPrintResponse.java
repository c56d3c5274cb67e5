/*
 * Decodes a print-confirmation reply from just a 4-byte message type and a 2-byte result, ignoring
 * any further bytes. It succeeds when Valid() sees a two-character result and type "1016".
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class POSConfirmPrintResponse extends Response {
	/**
	 * Returns a boxed Boolean, which parse() unboxes in its if-test.
	 */
	protected Boolean Valid() {
		if (result == null || result.length() != 2) {
			return false;
		}

		if (message_type == null || !message_type.equals("1016")) {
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

			message_type = new String(bytes_message_type);
			result = new String(bytes_result);

			if (Valid())
				return true;

		} catch (IOException e) {
		}

		return false;
	}

}
