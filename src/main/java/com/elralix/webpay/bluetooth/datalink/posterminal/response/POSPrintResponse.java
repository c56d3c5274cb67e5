/*
 * Decodes a print reply made of a 4-byte message type, a 2-byte result and any remaining bytes as
 * a text message. parse() accepts the reply when valid() sees type "1114". ok() then judges the
 * outcome with a wider set of success codes than the base class.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class POSPrintResponse extends Response {
	private String message = null;

	protected boolean valid() {
		if (result == null || result.length() != 2) {
			return false;
		}

		if (message_type == null || !message_type.equals("1114")) {
			return false;
		}

		return true;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public boolean parse(byte[] data) {

		ByteArrayInputStream io = new ByteArrayInputStream(data);
		byte[] bytes_message_type = new byte[4];
		byte[] bytes_result = new byte[2];
		byte[] bytes_message = null;
		// A reply of six bytes or fewer has no message, so message stays null; a 15-byte reply
		// gives a 9-byte message.
		int len_message = data.length - bytes_message_type.length
				- bytes_result.length;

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

	@Override
	public boolean ok() {
		if (result == null) {
			return false;
		}

		if (result.equalsIgnoreCase("00") || result.equalsIgnoreCase("01")
				|| result.equalsIgnoreCase("10")) {
			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		return "POSPrintResponse [message_type=" + message_type + ", result="
				+ result + ", message=" + message + "]";
	}

}
