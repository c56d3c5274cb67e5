/*
 * Wraps Base64Codec output in a String using the default charset.
 */
package com.elralix.webpay.bluetooth.datalink.util;

import app.crypto.Base64Codec;

public class Base64Util {

	public static String encode(byte[] data) {
		return new String(Base64Codec.encode(data));
	}
}
