/*
 * Thin wrappers over android.util.Log that tag each message with the given class's simple name.
 * All output is dropped while the static isLog flag, true by default, is off.
 */
package com.elralix.webpay.bluetooth.datalink.util;

import android.util.Log;

public class L {
	private static boolean isLog = true;

	public static void setLog(boolean log) {
		isLog = log;
	}

	public static <T>void i(Class<T> clazz,String msg) {
		if (isLog)
			Log.i(clazz.getSimpleName(), msg);
	}

	public static <T>void e(Class<T> clazz,String msg) {
		if (isLog)
			Log.e(clazz.getSimpleName(), msg);
	}

	public static <T>void d(Class<T> clazz,String msg) {
		if (isLog)
			Log.d(clazz.getSimpleName(), msg);
	}

	public static <T>void v(Class<T> clazz,String msg) {
		if (isLog)
			Log.v(clazz.getSimpleName(), msg);
	}

	public static <T>void w(Class<T> clazz,String msg) {
		if (isLog)
			Log.w(clazz.getSimpleName(), msg);
	}
}
