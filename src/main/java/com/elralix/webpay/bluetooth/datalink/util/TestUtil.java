/*
 * Reports whether a URL string exactly equals one of the two test endpoint URLs held in the static
 * fields.
 */
package com.elralix.webpay.bluetooth.datalink.util;

public class TestUtil {
	public static String URL_TEST = "http://203.0.113.10:3480/cgi-bin/entrans";

	public static String URL_TEST_LIANHE = "http://203.0.113.10:25080/cgi-bin/entrans";

	public static boolean isTestEnvironment(String url) {
		if (URL_TEST.equals(url) || URL_TEST_LIANHE.equals(url)) {
			return true;
		}
		return false;
	}
}
