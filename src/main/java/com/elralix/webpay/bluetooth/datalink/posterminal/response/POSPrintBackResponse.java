/*
 * Decodes a print-back reply by reading only the 4-byte message type and the 2-byte result and
 * checking them against type "1114". The fields message, print_data_len and print_data are read
 * only by the getters and toString(); parse() does not assign them.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class POSPrintBackResponse extends Response {
	private String message;
	private String print_data_len;
	private String print_data;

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

	public String getPrint_data() {
		return print_data;
	}

	@Override
	public boolean parse(byte[] data) {

		ByteArrayInputStream io = new ByteArrayInputStream(data);
		byte[] bytes_message_type = new byte[4];
		byte[] bytes_result = new byte[2];

		try {
			io.read(bytes_message_type);
			// Bytes after the sixth are not read.
			io.read(bytes_result);
			message_type = new String(bytes_message_type);
			result = new String(bytes_result);
			// Both fields are set before validation, so GetResult() holds the code even when
			// parse() returns false.
			if (valid())
				return true;

		} catch (IOException e) {
		}


		return false;
	}

	@Override
	public String toString() {
		return "POSPrintBackResponse [message=" + message + ", print_data_len="
				+ print_data_len + ", print_data=" + print_data + "]";
	}

}
