/*
 * Maps two-character print error codes to Chinese messages in a table filled once when the class
 * loads.
 */
package com.elralix.webpay.bluetooth.datalink.bean;

import java.util.HashMap;

/**
 * 打印错误代码
 */
public class POSERR {

	public static final HashMap<String, String> CODE;

	static {
		CODE = new HashMap<String, String>();
		CODE.put("01", "缺纸");
		CODE.put("02", "打印机故障");
		CODE.put("03", "用户取消");
		CODE.put("04", "没有找到替换代码的信息");
		CODE.put("05", "没有可打印的报文信息");
		CODE.put("06", "Mac校验错");
		// Codes not listed, such as "07", get null from HashMap.get.
		CODE.put("10", "不支持打印");
	}
}
