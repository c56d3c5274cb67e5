/*
 * Decodes a hex-encoded reply frame into its fields and checks the frame's MD5 trailer. parse
 * converts the body to bytes, then walks them with the buff_pos cursor: a 4-digit total length, a
 * 4-byte type, a 6-byte payType, then a run of fields that each carry a 4-digit decimal length
 * prefix. A frame that stops right after orderNo is accepted as a short reply with no checksum.
 * Otherwise the remaining fields and a 32-character MD5 follow, and the MD5 is recomputed and
 * compared. The getters expose the decoded values; they stay null until parse reaches them.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.MD5Util;
import com.elralix.webpay.bluetooth.datalink.util.String2Hex;

public class WXCodeResponse {

	/**
	 * Read from the first four bytes and logged; parse never compares it with bin.length, so a
	 * wrong header value does not by itself reject a frame.
	 */
	private int totalLength;
	/**
	 * Overwritten by parse with the four bytes that follow the total-length header.
	 */
	private String type = "1000";
	private String payType;
	private String code;
	private String msg;
	private String hkMerchNo;
	private String orderNo;
	private String money;
	private String payTag;
	private String result;
	private String errorCode;
	private String errorMsg;
	private String note;
	private String code_QR;
	private String md5;
	
	/**
	 * Width of the total-length header and of every per-field length prefix; each prefix is four
	 * ASCII digits, e.g. "0012" for a 12-byte field.
	 */
	private final int GENERAL_LENGTH = 4;
	/**
	 * Text of the most recently read length prefix; it is reused for every field, so it only
	 * reflects the last prefix parsed.
	 */
	private String lengthTamp;
	/**
	 * Decoded value of lengthTamp, used to size the next field's buffer.
	 */
	private int length;
	/**
	 * Read cursor into bin. It starts at 0 only when the object is built; parse advances it and
	 * never resets it, so a second parse call on the same instance continues from where the first
	 * one stopped.
	 */
	protected int buff_pos = 0;
	protected byte[] bin = null;


	public WXCodeResponse() {

	}

    public String getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    public String getCode_QR() {
        return code_QR;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
    
	/**
	 * Returns true only when every read stays inside bin and either the frame ends right after
	 * orderNo or the MD5 trailer matches. Each field is copied out of bin and decoded as gb2312;
	 * any failure returns false. Fields decoded before a failure keep their values.
	 */
	public boolean parse(String requestBody) {
		boolean ret = false;
		L.d(WXCodeResponse.class, "WXScanSearchResponse-->" + requestBody);
		// bin keeps whatever String2Hex.Hex2Bin returns for the body; every later bounds check and
		// the MD5 step read from it.
		bin = String2Hex.Hex2Bin(requestBody);

		try {
			byte[] buff = null;

			buff = new byte[GENERAL_LENGTH];
			// The check is written as pos > length - size rather than pos + size > length, so the
			// sum cannot overflow. For empty input, 0 > 0 - 4 is true, and parse returns false at
			// once.
			if (buff_pos > bin.length - buff.length) {
				return false;
			}
			System.arraycopy(bin, buff_pos, buff, 0, buff.length);
			String temp = new String(buff, "gb2312");
			try {
				// parseInt rejects spaces, so a header such as " 120" fails and returns false;
				// "0120" gives 120.
				totalLength = Integer.parseInt(temp);
				L.d(WXCodeResponse.class, "totalLength:" + totalLength);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return false;
			}
			buff_pos += buff.length;

			// type
			buff = new byte[4];
			// type is a fixed four bytes with no length prefix.
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				type = new String(buff, "gb2312");
				L.d(WXCodeResponse.class, "type:" + type);
				buff_pos += buff.length;
			} else {
				return false;
			}
			// payType
			buff = new byte[6];
			// payType is a fixed six bytes with no length prefix.
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				payType = new String(buff, "gb2312");
				L.d(WXCodeResponse.class, "payType:" + payType);
				buff_pos += buff.length;
			} else {
				return false;
			}
			//code
			buff = new byte[GENERAL_LENGTH];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				lengthTamp = new String(buff, "gb2312");
				try {
					// A prefix such as "-012" parses as -12 here. The following new byte[length]
					// then throws NegativeArraySizeException, which the outer catch turns into
					// false.
					length = Integer.parseInt(lengthTamp);
					L.d(WXCodeResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
				buff_pos += buff.length;
			} else {
				return false;
			}
			// A prefix of "0000" gives an empty buffer, so the field becomes an empty string
			// without moving buff_pos.
			buff = new byte[length];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				code = new String(buff, "gb2312");
				L.d(WXCodeResponse.class, "code:" + code);
				buff_pos += buff.length;
			} else {
				return false;
			}
			// msg
			buff = new byte[GENERAL_LENGTH];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				lengthTamp = new String(buff, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXCodeResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
				buff_pos += buff.length;
			} else {
				return false;
			}
			buff = new byte[length];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				msg = new String(buff, "gb2312");
				L.d(WXCodeResponse.class, "msg:" + msg);
				buff_pos += buff.length;
			} else {
				return false;
			}
			// hkMerchNo
			buff = new byte[GENERAL_LENGTH];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				lengthTamp = new String(buff, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXCodeResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
				buff_pos += buff.length;
			} else {
				return false;
			}
			buff = new byte[length];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				hkMerchNo = new String(buff, "gb2312");
				L.d(WXCodeResponse.class, "hkMerchNo:" + hkMerchNo);
				buff_pos += buff.length;
			} else {
				return false;
			}
			// orderNo
			buff = new byte[GENERAL_LENGTH];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				lengthTamp = new String(buff, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXCodeResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
				buff_pos += buff.length;
			} else {
				return false;
			}
			buff = new byte[length];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				orderNo = new String(buff, "gb2312");
				L.d(WXCodeResponse.class, "orderNo:" + orderNo);
				buff_pos += buff.length;
			} else {
				return false;
			}
			
			// Short form: when nothing follows orderNo, the reply is accepted as it is. money
			// through code_QR stay null, and no MD5 check is done.
			if (buff_pos == bin.length) {
				return true;
			}
			
			// money
			buff = new byte[GENERAL_LENGTH];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				lengthTamp = new String(buff, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXCodeResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
				buff_pos += buff.length;
			} else {
				return false;
			}
			buff = new byte[length];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				money = new String(buff, "gb2312");
				L.d(WXCodeResponse.class, "money:" + money);
				buff_pos += buff.length;
			} else {
				return false;
			}
			// payTag
			buff = new byte[GENERAL_LENGTH];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				lengthTamp = new String(buff, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXCodeResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
				buff_pos += buff.length;
			} else {
				return false;
			}
			buff = new byte[length];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				payTag = new String(buff, "gb2312");
				L.d(WXCodeResponse.class, "payTag:" + payTag);
				buff_pos += buff.length;
			} else {
				return false;
			}
			// result
			buff = new byte[GENERAL_LENGTH];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				lengthTamp = new String(buff, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXCodeResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
				buff_pos += buff.length;
			} else {
				return false;
			}
			buff = new byte[length];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				result = new String(buff, "gb2312");
				L.d(WXCodeResponse.class, "result:" + result);
				buff_pos += buff.length;
			} else {
				return false;
			}
			// errorCode
			buff = new byte[GENERAL_LENGTH];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				lengthTamp = new String(buff, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXCodeResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
				buff_pos += buff.length;
			} else {
				return false;
			}
			buff = new byte[length];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				errorCode = new String(buff, "gb2312");
				L.d(WXCodeResponse.class, "errorCode:" + errorCode);
				buff_pos += buff.length;
			} else {
				return false;
			}
			// errorMsg
			buff = new byte[GENERAL_LENGTH];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				lengthTamp = new String(buff, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXCodeResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
				buff_pos += buff.length;
			} else {
				return false;
			}
			buff = new byte[length];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				errorMsg = new String(buff, "gb2312");
				L.d(WXCodeResponse.class, "errorMsg:" + errorMsg);
				buff_pos += buff.length;
			} else {
				return false;
			}
			// note
			buff = new byte[GENERAL_LENGTH];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				lengthTamp = new String(buff, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXCodeResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
				buff_pos += buff.length;
			} else {
				return false;
			}
			buff = new byte[length];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				note = new String(buff, "gb2312");
				L.d(WXCodeResponse.class, "note:" + note);
				buff_pos += buff.length;
			} else {
				return false;
			}
			// code_QR
			buff = new byte[GENERAL_LENGTH];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				lengthTamp = new String(buff, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXCodeResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
				buff_pos += buff.length;
			} else {
				return false;
			}
			buff = new byte[length];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				code_QR = new String(buff, "gb2312");
				L.d(WXCodeResponse.class, "code_QR:" + code_QR);
				buff_pos += buff.length;
			} else {
				return false;
			}
			// MD5
			buff = new byte[32];
			if (buff_pos <= bin.length - buff.length) {
				System.arraycopy(bin, buff_pos, buff, 0, buff.length);
				md5 = new String(buff, "gb2312");
				L.d(WXCodeResponse.class, "md5:" + md5);
			} else {
				return false;
			}
			// The hashed text skips the first eight characters (total length and type) and the
			// last 32 (the MD5). For a 100-byte single-byte frame, that is characters 8 through
			// 67: payType up to the end of code_QR. Indices count decoded characters rather than
			// bytes.
			String smallData = new String(bin, "gb2312").substring(8, new String(bin, "gb2312").length()-32);
			// The "123" suffix matches the one the request builders append before hashing, so both
			// sides must change together.
			String computedMd5 = MD5Util.md5(smallData + "123");
			L.d(WXCodeResponse.class, "计算后md5-->" + computedMd5);
			// The comparison ignores case, so upper- or lower-case hex digests both match. A null
			// digest from MD5Util counts as a mismatch.
			if (computedMd5 == null || !computedMd5.equalsIgnoreCase(md5)) {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

}
