/*
 * Reads this app's version code and name from the package manager, checks SIM readiness, and
 * builds a short device description string.
 */
package com.elralix.webpay.bluetooth.datalink.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class AndroidUtil {
	/**
	 * 得到软件的版本号
	 */
	public static String getVersionCode(Context context) {
		String versionCode = null;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// The integer version code becomes text, e.g. 42 gives "42"; if the package lookup
			// fails the method returns null.
			versionCode=pi.versionCode+"";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	/**
	 * 得到软件的版本名称
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static boolean isCanUseSim(Context context) {
		boolean result = false;
		try {
			TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Only SIM_STATE_READY counts; absent, locked or unknown states and any exception give
			// false.
			if (TelephonyManager.SIM_STATE_READY == mgr.getSimState()) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	public static String getSystemInfo() {
		StringBuilder sb = new StringBuilder();
		// Each value is followed by a pipe, so the result ends with one, e.g. "MODEL|30|11|".
		sb.append(android.os.Build.MODEL).append("|");
		sb.append(android.os.Build.VERSION.SDK_INT).append("|");
		sb.append(android.os.Build.VERSION.RELEASE).append("|");
		return sb.toString();
	}

}
