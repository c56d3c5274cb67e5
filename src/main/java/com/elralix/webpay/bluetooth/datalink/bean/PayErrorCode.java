/*
 * Holds two fixed lookup tables that turn payment response codes into Chinese messages, both
 * filled once in the static block when the class loads. CODE is keyed by three-character codes and
 * RETCODE by two-character codes. Apart from one entry, each RETCODE key with a leading "0" is a
 * CODE key with the same message. A caller uses the table that matches the width of its code, and
 * HashMap.get returns null for any code not listed.
 */
package com.elralix.webpay.bluetooth.datalink.bean;

import java.util.HashMap;

public class PayErrorCode {

	/**
	 * Three-character keys: "051" gives the insufficient-balance message, while the two-character
	 * "51" is not a key here and gets null.
	 */
	public static final HashMap<String, String> CODE;

	/**
	 * Two-character keys; this table has one more entry than CODE, "50", which has no "050"
	 * counterpart.
	 */
	public static final HashMap<String, String> RETCODE;
	static {
		CODE = new HashMap<String, String>();
		// Many codes share the same text, so a message alone does not identify its code; "002" and
		// "005" both map to the contact-the-issuer text.
		CODE.put("001", "交易失败，前置返回01");
		CODE.put("002", "交易失败，请联系发卡");
		CODE.put("003", "商户未登记");
		CODE.put("004", "没收卡，请联系收单");
		CODE.put("005", "交易失败，请联系发卡");
		CODE.put("006", "交易失败，请联系发卡");
		CODE.put("007", "没收卡，请联系收单");
		CODE.put("009", "交易失败，请重试");
		CODE.put("012", "无效交易");
		CODE.put("013", "交易额超过每笔的最大值");
		CODE.put("014", "您目前使用的是非借记卡，请使用有效的借记卡进行付款！");
		CODE.put("015", "此卡不能受理");
		CODE.put("019", "交易失败，请联系发卡");
		CODE.put("020", "交易失败，请联系发卡");
		CODE.put("021", "交易失败，请联系发卡");
		CODE.put("022", "操作有误，请重试");
		CODE.put("023", "交易失败，请联系发卡");
		CODE.put("025", "交易失败，请联系发卡");
		CODE.put("030", "交易失败，请重试");
		CODE.put("031", "此卡不能受理");
		CODE.put("033", "过期卡，请联系发卡");
		CODE.put("034", "没收卡，请联系收单");
		CODE.put("035", "没收卡，请联系收单");
		CODE.put("036", "此卡有误，请换卡重试");
		CODE.put("037", "没收卡，请联系收单");
		CODE.put("038", "密码错误次数超限");
		CODE.put("039", "交易失败，请联系发卡");
		CODE.put("040", "交易失败，请联系发卡");
		CODE.put("041", "没收卡，请联系收单");
		CODE.put("042", "交易失败，请联系发卡方");
		CODE.put("043", "没收卡，请联系收单");
		CODE.put("044", "交易失败，请联系发卡");
		CODE.put("051", "余额不足，请查询");
		CODE.put("052", "交易失败，请联系发卡");
		CODE.put("053", "交易失败，请联系发卡");
		CODE.put("054", "过期卡，请联系发卡");
		CODE.put("055", "密码错误");
		CODE.put("056", "交易失败，请联系发卡");
		CODE.put("057", "交易失败，请联系发卡");
		CODE.put("058", "终端无效，请联系收单行或银联");
		CODE.put("059", "交易失败，请联系发卡");
		CODE.put("060", "交易失败，请联系发卡");
		CODE.put("061", "金额太大");
		CODE.put("062", "交易失败，请联系发卡");
		CODE.put("063", "交易失败，请联系发卡");
		CODE.put("064", "交易失败，请联系发卡");
		CODE.put("065", "超出取款次数限制");
		CODE.put("066", "交易失败，请联系收单行或银联");
		CODE.put("067", "没收卡");
		CODE.put("068", "交易超时，请重试");
		CODE.put("075", "密码错误次数超限");
		CODE.put("077", "请向网络中心签到");
		CODE.put("079", "POS终端重传脱机数据");
		CODE.put("090", "交易失败，请稍后重试");
		CODE.put("091", "交易失败，请稍后重试");
		CODE.put("092", "交易失败，请稍后重试");
		CODE.put("093", "交易失败，请联系发卡");
		CODE.put("094", "交易失败，请稍后重试");
		CODE.put("095", "交易失败，请稍后重试");
		CODE.put("096", "交易失败，请稍后重试");
		CODE.put("097", "终端未登记，请联系收单行或银联");
		CODE.put("098", "交易超时，请重试");
		CODE.put("099", "校验错，请重新签到");
		// Keys are not only digits, and matching is exact and case-sensitive, so "0eb" finds
		// nothing while "0EB" does.
		CODE.put("0EB", "不支持信用卡");
		CODE.put("0EC", "请用已选卡号支付");
		CODE.put("0C6", "重复订单");
		CODE.put("0F0", "重复终端流水号");
		CODE.put("0A0", "MAC校验错");

		// Filled after CODE in the same static block, so both tables are complete once the class
		// has loaded.
		RETCODE = new HashMap<String, String>();

		RETCODE.put("01", "交易失败，前置返回01");
		RETCODE.put("02", "交易失败，请联系发卡");
		RETCODE.put("03", "商户未登记");
		RETCODE.put("04", "没收卡，请联系收单");
		RETCODE.put("05", "交易失败，请联系发卡");
		RETCODE.put("06", "交易失败，请联系发卡");
		RETCODE.put("07", "没收卡，请联系收单");
		RETCODE.put("09", "交易失败，请重试");
		RETCODE.put("12", "无效交易");
		RETCODE.put("13", "交易额超过每笔的最大值");
		RETCODE.put("14", "您目前使用的是非借记卡，请使用有效的借记卡进行付款！");
		RETCODE.put("15", "此卡不能受理");
		RETCODE.put("19", "交易失败，请联系发卡");
		RETCODE.put("20", "交易失败，请联系发卡");
		RETCODE.put("21", "交易失败，请联系发卡");
		RETCODE.put("22", "操作有误，请重试");
		RETCODE.put("23", "交易失败，请联系发卡");
		RETCODE.put("25", "交易失败，请联系发卡");
		RETCODE.put("30", "交易失败，请重试");
		RETCODE.put("31", "此卡不能受理");
		RETCODE.put("33", "过期卡，请联系发卡");
		RETCODE.put("34", "没收卡，请联系收单");
		RETCODE.put("35", "没收卡，请联系收单");
		RETCODE.put("36", "此卡有误，请换卡重试");
		RETCODE.put("37", "没收卡，请联系收单");
		RETCODE.put("38", "密码错误次数超限");
		RETCODE.put("39", "交易失败，请联系发卡");
		RETCODE.put("40", "交易失败，请联系发卡");
		RETCODE.put("41", "没收卡，请联系收单");
		RETCODE.put("42", "交易失败，请联系发卡方");
		RETCODE.put("43", "没收卡，请联系收单");
		RETCODE.put("44", "交易失败，请联系发卡");
		// This entry exists only in RETCODE; looking up "050" in CODE returns null.
		RETCODE.put("50", "身份证验证错误");
		RETCODE.put("51", "余额不足，请查询");
		RETCODE.put("52", "交易失败，请联系发卡");
		RETCODE.put("53", "交易失败，请联系发卡");
		RETCODE.put("54", "过期卡，请联系发卡");
		RETCODE.put("55", "密码错误");
		RETCODE.put("56", "交易失败，请联系发卡");
		RETCODE.put("57", "交易失败，请联系发卡");
		RETCODE.put("58", "终端无效，请联系收单行或银联");
		RETCODE.put("59", "交易失败，请联系发卡");
		RETCODE.put("60", "交易失败，请联系发卡");
		RETCODE.put("61", "金额太大");
		RETCODE.put("62", "交易失败，请联系发卡");
		RETCODE.put("63", "交易失败，请联系发卡");
		RETCODE.put("64", "交易失败，请联系发卡");
		RETCODE.put("65", "超出取款次数限制");
		RETCODE.put("66", "交易失败，请联系收单行或银联");
		RETCODE.put("67", "没收卡");
		RETCODE.put("68", "交易超时，请重试");
		RETCODE.put("75", "密码错误次数超限");
		RETCODE.put("77", "请向网络中心签到");
		RETCODE.put("79", "POS终端重传脱机数据");
		RETCODE.put("90", "交易失败，请稍后重试");
		RETCODE.put("91", "交易失败，请稍后重试");
		RETCODE.put("92", "交易失败，请稍后重试");
		RETCODE.put("93", "交易失败，请联系发卡");
		RETCODE.put("94", "交易失败，请稍后重试");
		RETCODE.put("95", "交易失败，请稍后重试");
		RETCODE.put("96", "交易失败，请稍后重试");
		RETCODE.put("97", "终端未登记，请联系收单行或银联");
		RETCODE.put("98", "交易超时，请重试");
		RETCODE.put("99", "校验错，请重新签到");
		// These letter codes match CODE's "0EB", "0EC", "0C6", "0F0" and "0A0" without the leading
		// "0".
		RETCODE.put("EB", "不支持信用卡");
		RETCODE.put("EC", "请用已选卡号支付");
		RETCODE.put("C6", "重复订单");
		RETCODE.put("F0", "重复终端流水号");
		RETCODE.put("A0", "MAC校验错");
	}

}
