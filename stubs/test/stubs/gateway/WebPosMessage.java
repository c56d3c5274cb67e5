/*
 * Stand-in for the payment gateway's binary POS message coding: the 69-byte ASCII header and the
 * body carried as hex in TransDataReq / TransDataRsp (3000, 3001, 1023, 9001, 9002). Part of the
 * local replacement gateway (GatewayServer); tests only.
 */
package stubs.gateway;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

final class WebPosMessage {
	static final int HEADER_LENGTH = 69;
	static final Charset ASCII = Charset.forName("US-ASCII");
	static final Charset GBK = Charset.forName("GBK");
	static final Charset GB2312 = Charset.forName("GB2312");

	String plainLength;
	String seq;
	String msgType;
	String date;
	String ret;
	byte[] body;

	/**
	 * Reads a request; null when the hex or the header is malformed.
	 */
	static WebPosMessage parse(String hex) {
		byte[] bin = unhex(hex);
		if (bin == null || bin.length < HEADER_LENGTH) {
			return null;
		}
		WebPosMessage m = new WebPosMessage();
		try {
			if (Integer.parseInt(new String(bin, 0, 4, ASCII)) <= 0) {
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		m.plainLength = new String(bin, 4, 4, ASCII);
		m.seq = new String(bin, 8, 24, ASCII);
		m.msgType = new String(bin, 32, 4, ASCII);
		m.date = new String(bin, 36, 14, ASCII);
		m.ret = new String(bin, 50, 3, ASCII);
		m.body = Arrays.copyOfRange(bin, HEADER_LENGTH, bin.length);
		return m;
	}

	/**
	 * Builds a reply as upper-case hex. plainLength below 0 writes the total length into both
	 * length fields; error is GB2312 text cut or zero-padded to 16 bytes.
	 */
	static String build(String msgType, String seq, String ret, String error, int plainLength, byte[] body) {
		int total = HEADER_LENGTH - 4 + body.length;
		StringBuilder head = new StringBuilder();
		head.append(String.format("%04d", total));
		head.append(String.format("%04d", plainLength < 0 ? total : plainLength));
		head.append(fit(seq, 24, '0'));
		head.append(msgType);
		head.append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		head.append(ret);
		byte[] h = head.toString().getBytes(ASCII);
		byte[] err = new byte[16];
		if (error != null) {
			byte[] e = error.getBytes(GB2312);
			System.arraycopy(e, 0, err, 0, Math.min(16, e.length));
		}
		byte[] out = new byte[h.length + 16 + body.length];
		System.arraycopy(h, 0, out, 0, h.length);
		System.arraycopy(err, 0, out, h.length, 16);
		System.arraycopy(body, 0, out, h.length + 16, body.length);
		return hex(out);
	}

	static String fit(String s, int len, char pad) {
		if (s == null) {
			s = "";
		}
		if (s.length() >= len) {
			return s.substring(0, len);
		}
		StringBuilder b = new StringBuilder(s);
		while (b.length() < len) {
			b.append(pad);
		}
		return b.toString();
	}

	static String leftPad(String s, int len, char pad) {
		if (s == null) {
			s = "";
		}
		StringBuilder b = new StringBuilder();
		while (b.length() + s.length() < len) {
			b.append(pad);
		}
		return b.append(s).toString();
	}

	static String hex(byte[] data) {
		StringBuilder b = new StringBuilder();
		for (byte x : data) {
			b.append(String.format("%02X", x & 0xff));
		}
		return b.toString();
	}

	static byte[] unhex(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			out[i] = (byte) (hi * 16 + lo);
		}
		return out;
	}

	/**
	 * The plain transaction record the POS prints from. Positions are 1-based and inclusive, as
	 * the receipt tokens name them (|C016023 = bytes 16 to 23 = the terminal id).
	 */
	static final class Record {
		private final byte[] data;

		Record(int length) {
			data = new byte[length];
			Arrays.fill(data, (byte) ' ');
		}

		Record put(int from, int to, String value) {
			byte[] v = (value == null ? "" : value).getBytes(GBK);
			int len = to - from + 1;
			System.arraycopy(v, 0, data, from - 1, Math.min(len, v.length));
			return this;
		}

		byte[] bytes() {
			return data;
		}
	}
}
