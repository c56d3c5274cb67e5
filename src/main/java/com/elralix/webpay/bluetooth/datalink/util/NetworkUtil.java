/*
 * Reads the carrier name and the active network type from system services and turns every missing
 * service, network or name into a string, never null.
 */
package com.elralix.webpay.bluetooth.datalink.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

	/**
	 * 运营商名称
	 */
	public static String getOperatorName(Context context) {
		TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager and a null operator name both end as the empty string.
		String name = mgr == null ? null : mgr.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	/**
	 * 当前网络类型(WIFI/MOBILE...), 无网络时为NONE
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is still connecting also counts as NONE.
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		String typeName = info.getTypeName();
		return typeName == null ? "" : typeName;
	}
}
