/*
 * Hashes the GBK bytes through String2Hex; a null src throws inside the try and so also returns
 * null.
 */
package com.elralix.webpay.bluetooth.datalink.util;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * 32位十六进制MD5(GBK编码), 失败时返回null
	 */
	public static String md5(String src) {
		try {
			MessageDigest instance = MessageDigest.getInstance("MD5");
			return String2Hex.Bin2Hex(instance.digest(src.getBytes("GBK")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
