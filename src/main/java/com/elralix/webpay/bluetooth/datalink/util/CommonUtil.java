/*
 * Derives login and auth strings with GA3DES, recovers a key from a 32-character string, and
 * stores one pending print notification in SharedPreferences as a comma-joined record that can be
 * read back and deleted.
 */
package com.elralix.webpay.bluetooth.datalink.util;

import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtil {
	public static String getLoginPassword(String user, byte[] tmk) {
		String password = null;
		MessageDigest instance;
		try {
			instance = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return password;
		}
		// The MD5 digest of the user name is 16 bytes; each 8-byte half is encrypted with tmk and
		// the two results are joined.
		instance.update(user.getBytes());
		byte[] digest = instance.digest();

		byte[] head = new byte[8];
		byte[] foot = new byte[8];

		System.arraycopy(digest, 0, head, 0, head.length);
		System.arraycopy(digest, 8, foot, 0, foot.length);

		password = GA3DES.GetEnc(tmk, head) + GA3DES.GetEnc(tmk, foot);

		return password;
	}


	public static String getHKCleintAuthCodeHASH(String currentUoid, byte[] session) {
		StringBuilder sb = new StringBuilder();
		// Runs twice, for characters 0-7 and 8-15; a shorter id makes substring throw, which
		// returns null.
		for (int i = 0; i < 16; i += 8) {
			try {
				sb.append(GA3DES.getEnc(session, currentUoid.substring(i, i + 8)));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return sb.toString();
	}

	public static byte[] getTMK(String sourceTmk, byte[] session) {
		// Anything but 32 characters returns null; each 16-character half is decrypted separately.
		if (sourceTmk.length() != 32) {
			return null;
		}
		String tmkh = sourceTmk.substring(0, 16);
		String tmkf = sourceTmk.substring(16, 32);

		String result = GA3DES.getDec(session, tmkh) + GA3DES.getDec(session, tmkf);
		byte[] source = String2Hex.Hex2Bin(result);
		return source;
	}


	public static void savePrintNotifyInfo(SharedPreferences sp, String orderNo,
			String token, String printLog) {
		if (!valid(orderNo, token, printLog)) {
			L.d(CommonUtil.class,"保存打印上送数据有问题");
			LogHelper.getInstance().addLog("保存打印上送数据有问题");
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(orderNo).append(",").append(token).append(",").append(printLog);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("printNotifyOrderNo", sb.toString());
		editor.commit();
	}

	private static boolean valid(String... datas) {
		boolean result = true;
		for (String data : datas) {
			if (data == null || "".equals(data)) {
				result = false;
				break;
			}
		}
		return result;
	}

	public static String[] getPrintNotifyInfo(SharedPreferences sp) {
		String result = sp.getString("printNotifyOrderNo", "");
		if (result.contains(",")) {
			// Limit 3 keeps commas in the log text: "A1,t9,x,y" gives ["A1", "t9", "x,y"]; a
			// stored value without a comma, including the missing-key default, returns null.
			String params[] = result.split(",", 3);
			return params;
		}
		return null;
	}

	public static void deletePrintNotifyInfo(SharedPreferences sp) {
		sp.edit().remove("printNotifyOrderNo").commit();
	}
}
