/*
 * Stand-in for the payment gateway's WeChat (wx001) and Alipay (AL001) text message coding:
 * total4 + type4 + payType6 + (len4 + value)... + MD5(32), carried as hex in TransDataReq /
 * TransDataRsp. Part of the local replacement gateway (GatewayServer); tests only.
 */
package stubs.gateway;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

final class TextMessage {
	private static final Charset GBK = Charset.forName("GBK");
	private static final Charset UTF8 = Charset.forName("UTF-8");

	String type;
	String payType;
	final List<String> fields = new ArrayList<String>();
	boolean signatureValid;

	/**
	 * Reads a request; lengths count GBK bytes. null when the layout is broken.
	 */
	static TextMessage parse(String hex) {
		byte[] bin = WebPosMessage.unhex(hex);
		if (bin == null || bin.length < 14 + 32) {
			return null;
		}
		TextMessage m = new TextMessage();
		try {
			int total = Integer.parseInt(new String(bin, 0, 4, GBK));
			if (total != bin.length - 4) {
				return null;
			}
			m.type = new String(bin, 4, 4, GBK);
			m.payType = new String(bin, 8, 6, GBK);
			int pos = 14;
			int end = bin.length - 32;
			while (pos < end) {
				if (pos + 4 > end) {
					return null;
				}
				int len = Integer.parseInt(new String(bin, pos, 4, GBK));
				pos += 4;
				if (len < 0 || pos + len > end) {
					return null;
				}
				m.fields.add(new String(bin, pos, len, GBK));
				pos += len;
			}
			String md5 = new String(bin, end, 32, GBK);
			String signed = new String(bin, 8, end - 8, GBK) + "123";
			m.signatureValid = md5.equalsIgnoreCase(md5(signed, GBK)) || md5.equalsIgnoreCase(md5(signed, UTF8));
		} catch (NumberFormatException e) {
			return null;
		}
		return m;
	}

	String field(int i) {
		return i < fields.size() ? fields.get(i) : "";
	}

	/**
	 * Builds a reply as upper-case hex of its GB2312 bytes, lengths in bytes. With sign false
	 * the reply ends after the last field (the short form the app accepts without MD5).
	 */
	static String build(String type, String payType, boolean sign, String... values) {
		StringBuilder body = new StringBuilder(payType);
		for (String v : values) {
			String s = v == null ? "" : v;
			body.append(String.format("%04d", s.getBytes(GBK).length)).append(s);
		}
		if (sign) {
			body.append(md5(body.toString() + "123", GBK));
		}
		String text = type + body;
		byte[] bytes = text.getBytes(GBK);
		String all = String.format("%04d", bytes.length) + text;
		return WebPosMessage.hex(all.getBytes(GBK));
	}

	static String md5(String text, Charset charset) {
		try {
			return WebPosMessage.hex(MessageDigest.getInstance("MD5").digest(text.getBytes(charset)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
