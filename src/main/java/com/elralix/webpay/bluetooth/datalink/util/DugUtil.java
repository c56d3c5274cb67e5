/*
 * Formats bytes as uppercase two-digit hex, each followed by a space, e.g. {0x0A, -1} gives "0A FF
 * ", and sends it to both logs.
 */
package com.elralix.webpay.bluetooth.datalink.util;

public class DugUtil {
	public static void printHexString(byte[] b) {  
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < b.length; i++) {  
			String hex = Integer.toHexString(b[i] & 0xFF);  
			if (hex.length() == 1) {  
			  hex = '0' + hex;  
			}  

			buffer.append(hex.toUpperCase()+" ");
		}  
		L.d(DugUtil.class, buffer.toString());
		LogHelper.getInstance().addLog(buffer.toString());
	}  

}
