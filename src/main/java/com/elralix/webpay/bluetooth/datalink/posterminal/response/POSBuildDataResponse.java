/*
 * Decodes a build-data reply made of a 4-byte message type, a 2-byte result, a 4-character length
 * field kept as text, and the remaining bytes kept raw as the message. parse() fills these fields
 * and then lets valid() decide success, and a subclass overrides valid() to accept another message
 * type.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class POSBuildDataResponse extends Response {
	private String message_length = null;
	private byte[] message = null;

	protected boolean valid() {
		if (result == null || result.length() != 2) {
			return false;
		}

		if (message_type == null || !message_type.equals("1110")) {
			return false;
		}

		return true;
	}

	@Override
	public boolean parse(byte[] data) {
		ByteArrayInputStream io = new ByteArrayInputStream(data);
		byte[] bytes_message_type = new byte[4];
		byte[] bytes_result = new byte[2];
		byte[] bytes_message_length = new byte[4];
		// The payload size comes from the total length, not from the length field: a 20-byte reply
		// yields a 10-byte message.
		int len_message = data.length - bytes_message_type.length
				- bytes_result.length - bytes_message_length.length;

		if (len_message > 0)
			message = new byte[len_message];

		try {
			io.read(bytes_message_type);
			io.read(bytes_result);
			io.read(bytes_message_length);
			// On a fresh object, a reply of ten bytes or fewer leaves message null and nothing
			// more is read.
			if (message != null && message.length > 0)
				io.read(message);

			message_type = new String(bytes_message_type);
			result = new String(bytes_result);
			// Stored only as text; nothing here checks it against the payload size.
			message_length = new String(bytes_message_length);

			if (valid())
				return true;

		} catch (IOException e) {
		}

		return false;
	}

	public String getMessageLength() {
		return message_length;
	}

	public void setMessage_length(String message_length) {
		this.message_length = message_length;
	}

	public byte[] getMessage() {
		return message;
	}

	public void setMessage(byte[] message) {
		this.message = message;
	}

}
