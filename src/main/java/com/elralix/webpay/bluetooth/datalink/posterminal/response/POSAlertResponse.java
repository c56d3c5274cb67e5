/*
 * Decodes an alert reply laid out as a 4-byte message type, a 2-byte result code and optional
 * trailing text. parse() fills these fields and succeeds only if valid() accepts them, so
 * subclasses can reuse parse() and override valid() to demand another message type.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class POSAlertResponse extends Response {
	private String message = null;

	/**
	 * Accepts only a two-character result with message type "1116"; parse() calls this after
	 * setting both fields.
	 */
	protected boolean valid() {
		if (result == null || result.length() != 2) {
			return false;
		}

		if (message_type == null || !message_type.equals("1116")) {
			return false;
		}

		return true;
	}

	@Override
	public boolean parse(byte[] data) {
		ByteArrayInputStream io = new ByteArrayInputStream(data);
		byte[] bytes_message_type = new byte[4];
		byte[] bytes_result = new byte[2];
		byte[] bytes_message = null;
		// Everything after the first six bytes becomes message text: a 10-byte reply gives 4
		// bytes, while six bytes or fewer leave message null.
		int len_message = data.length - bytes_message_type.length
				-bytes_result.length;

		if (len_message > 0)
			bytes_message = new byte[len_message];

		try {
			io.read(bytes_message_type);
			io.read(bytes_result);
			if (bytes_message != null)
				io.read(bytes_message);

			message_type = new String(bytes_message_type);
			result = new String(bytes_result);
			if (bytes_message != null)
				message = new String(bytes_message);
			if (valid())
				return true;

		} catch (IOException e) {
		}

		return false;
	}

	public String GetMessage() {
		return message;
	}

}
