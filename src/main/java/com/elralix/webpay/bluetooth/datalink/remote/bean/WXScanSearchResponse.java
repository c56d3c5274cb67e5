/*
 * Decodes a hex-encoded query reply into its text fields and reports through parse whether the
 * message was complete and, when it carries a checksum, whether that checksum matched. parse turns
 * the hex string into bytes and walks them with the shared cursor buff_pos. It first reads a fixed
 * header: a 4-digit total length, a 4-character type and a 6-character pay type. After that, each
 * field is a 4-digit decimal length followed by that many GB2312 bytes. A reply that ends right
 * after the order number is accepted as it stands; a longer one must carry twelve more such fields
 * and a 32-character MD5, which is checked against the body.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.MD5Util;
import com.elralix.webpay.bluetooth.datalink.util.String2Hex;

public class WXScanSearchResponse {

	/**
	 * Each String field that parse writes stays null until parse reaches that part of the message.
	 * The fields are declared alphabetically; the order on the wire is set only by the sequence of
	 * reads in parse.
	 */
	private String bank;

	private String  code;
	
	private String coupon;

	private String currency;
	
	private String errorCode;
	
	private String errorMsg;
	
	private String follow;
	
	private String hkMerchNo;
	/**
	 * Scratch value reused for every length prefix. Each 4-digit prefix is parsed into it, and it
	 * then sizes the byte array for the field that follows, so it only holds the last length read.
	 */
	private int length;
	/**
	 * Raw text of the most recent length prefix, kept before Integer.parseInt turns it into
	 * length.
	 */
	private String lengthTamp;
	
	private String md5;
	
	private String money;
	
	private String msg;	
	private String note;	
	private String orderNo;	
	private String payTag;	
	
	private String payTime;
	private String payType;
	private String result;
	
	private String status;
	
	private String statusDescribe;
	
	
	/**
	 * Decimal value of the first four header bytes; for example, the text "0123" gives 123.
	 */
	private int totalLength;	
	/**
	 * Starts as "1000" and is replaced by the four type bytes once parse gets past the total
	 * length.
	 */
	private String type = "1000";
	
	
	private String userTag;
	private String wxOrderNo;
	/**
	 * Width in bytes of the total-length field, the type field and every length prefix. Four
	 * decimal digits cap any single field at 9999 bytes.
	 */
	private final int GENERAL_LENGTH = 4;
	/**
	 * Read cursor into bin. It is 0 only when the object is created and parse never resets it, so
	 * a second call on the same instance begins at the offset where the previous call stopped.
	 */
	protected int buff_pos = 0;
	/**
	 * Bytes of the last payload given to parse. The MD5 check decodes all of it again, not just
	 * the part that is still unread.
	 */
	protected byte[] bin = null;
	
	/**
	 * Text of the code field, the first length-prefixed value after the header.
	 */
	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Text of the return-string field, not the success flag of parse. It is null when parse
	 * stopped before reaching it, which includes the short form that ends after the order number.
	 */
	public String getResult() {
		return result;
	}

	/**
	 * Status text from the long form of the reply; null when the message ended after the order
	 * number.
	 */
	public String getStatus() {
		return status;
	}

	public String getStatusDescribe() {
		return statusDescribe;
	}

	/**
	 * Returns true in only two cases: the bytes end exactly after the order number, or every later
	 * field is present and the computed MD5 matches the trailing one. Any short field, non-numeric
	 * length prefix or caught exception yields false, but fields read before the failure stay set
	 * on the object. Each step compares buff_pos with bin.length minus the wanted size instead of
	 * adding the two, so a large length cannot overflow the sum.
	 */
	public boolean parse(String payload) {
		boolean result = false;
		System.out.println("WXScanSearchResponse-->" + payload);

		// The hex text becomes raw bytes here, outside the try block, so anything Hex2Bin throws
		// reaches the caller instead of becoming a false result.
		bin = String2Hex.Hex2Bin(payload);
		try {
			byte[] bytes = new byte[GENERAL_LENGTH]; //报文总长度
			// For a 10-byte message at buff_pos 0, the check is 0 <= 6, so reading four bytes is
			// allowed. The same check guards every later field.
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				String str = new String(bytes, "gb2312");
				try {
					// Integer.parseInt accepts an optional sign but not spaces, so a header such
					// as " 123" lands in the catch below and parse returns false.
					totalLength = Integer.parseInt(str);
					L.d(WXScanSearchResponse.class, "totalLength:" + totalLength);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}

				buff_pos += bytes.length;
			} else
			{
				return result;
			}
	
			// Type and pay type are fixed-width and taken as text without any check: bytes 4 to 7
			// become type and bytes 8 to 13 become payType.
			bytes = new byte[GENERAL_LENGTH]; //交易类型
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				type = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "type:" + type);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}
			
			bytes = new byte[6]; //应用标示
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				payType = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "payType:" + payType);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}
			
			// From here on, each field is a length prefix followed by its value. For the bytes
			// "0003ABC", the prefix gives length 3 and buff_pos moves on by 4, then by 3 more once
			// code is set to "ABC". A prefix of "0000" gives an empty string and moves the cursor
			// by 4 only.
			bytes = new byte[GENERAL_LENGTH]; //编码长度
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				lengthTamp = new String(bytes, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanSearchResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}
				
				buff_pos += bytes.length;
			} else
			{
				return result;
			}
						
			// A negative prefix such as "-001" parses to -1, and this allocation then throws
			// NegativeArraySizeException; the outer catch turns that into false.
			bytes = new byte[length]; //编码
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				code = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "code:" + code);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}

			
			bytes = new byte[GENERAL_LENGTH]; //描述长度
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				lengthTamp = new String(bytes, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanSearchResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}
				
				buff_pos += bytes.length;
			} else
			{
				return result;
			}
						
			bytes = new byte[length]; //描述
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				msg = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "msg:" + msg);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}

			bytes = new byte[GENERAL_LENGTH]; //商户号长度
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				lengthTamp = new String(bytes, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanSearchResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}
				
				buff_pos += bytes.length;
			} else
			{
				return result;
			}
						
			bytes = new byte[length]; //商户号
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				hkMerchNo = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "hkMerchNo:" + hkMerchNo);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}

			bytes = new byte[GENERAL_LENGTH]; //订单号长度
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				lengthTamp = new String(bytes, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanSearchResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}
				
				buff_pos += bytes.length;
			} else
			{
				return result;
			}
						
			bytes = new byte[length]; //订单号
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				orderNo = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "orderNo:" + orderNo);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}
			
			
			// A reply that stops right after the order number is accepted here without any MD5
			// check. Any leftover bytes must hold the full tail read below.
			if(buff_pos == bin.length)
			{
				result = true;
				return result;
			}
						
			bytes = new byte[GENERAL_LENGTH]; //返回串长度
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				lengthTamp = new String(bytes, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanSearchResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}

				buff_pos += bytes.length;
			} else
			{
				return result;
			}
						
			bytes = new byte[length]; //返回串
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				// The boolean local named result hides the String field of the same name, so the
				// field is reached through this.
				this.result = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "result:" + this.result);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}

			bytes = new byte[GENERAL_LENGTH]; //错误码长度
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				lengthTamp = new String(bytes, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanSearchResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}
				
				buff_pos += bytes.length;
			} else
			{
				return result;
			}
						
			bytes = new byte[length]; //错误码
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				errorCode = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "errorCode:" + errorCode);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}


			bytes = new byte[GENERAL_LENGTH]; //错误码描述长度
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				lengthTamp = new String(bytes, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanSearchResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}
				
				buff_pos += bytes.length;
			} else
			{
				return result;
			}
						
			bytes = new byte[length]; //错误码描述
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				errorMsg = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "errorMsg:" + errorMsg);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}

			// status and statusDescribe are the values returned by getStatus and
			// getStatusDescribe. Like every field in this tail, they stay null when the short form
			// returned earlier.
			bytes = new byte[GENERAL_LENGTH]; //状态码长度
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				lengthTamp = new String(bytes, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanSearchResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}
				
				buff_pos += bytes.length;
			} else
			{
				return result;
			}
						
			bytes = new byte[length]; //状态码
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				status = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "status:" + status);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}

			bytes = new byte[GENERAL_LENGTH]; //状态码描述长度
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				lengthTamp = new String(bytes, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanSearchResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}
				
				buff_pos += bytes.length;
			} else
			{
				return result;
			}
						
			bytes = new byte[length]; //状态码描述
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				statusDescribe = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "statusDescribe:" + statusDescribe);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}

			bytes = new byte[GENERAL_LENGTH]; //自定义域长度
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				lengthTamp = new String(bytes, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanSearchResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}
				
				buff_pos += bytes.length;
			} else
			{
				return result;
			}
						
			bytes = new byte[length]; //自定义域
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				userTag = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "userTag:" + userTag);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}

			bytes = new byte[GENERAL_LENGTH]; //交易描述长度
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				lengthTamp = new String(bytes, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanSearchResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}
				
				buff_pos += bytes.length;
			} else
			{
				return result;
			}
						
			bytes = new byte[length]; //交易描述
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				follow = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "follow:" + follow);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}

			bytes = new byte[GENERAL_LENGTH]; //交易渠道长度
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				lengthTamp = new String(bytes, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanSearchResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}
				
				buff_pos += bytes.length;
			} else
			{
				return result;
			}
						
			bytes = new byte[length]; //交易渠道
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				bank = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "bank:" + bank);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}

			bytes = new byte[GENERAL_LENGTH]; //优惠内容长度
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				lengthTamp = new String(bytes, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanSearchResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}
				
				buff_pos += bytes.length;
			} else
			{
				return result;
			}
						
			bytes = new byte[length]; //优惠内容
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				coupon = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "coupon:" + coupon);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}
			
			
			bytes = new byte[GENERAL_LENGTH]; //币种长度
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				lengthTamp = new String(bytes, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanSearchResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}
				
				buff_pos += bytes.length;
			} else
			{
				return result;
			}
						
			bytes = new byte[length]; //币种
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				currency = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "currency:" + currency);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}

			bytes = new byte[GENERAL_LENGTH]; //交易渠道订单号长度
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				lengthTamp = new String(bytes, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanSearchResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}
				
				buff_pos += bytes.length;
			} else
			{
				return result;
			}
						
			bytes = new byte[length]; //交易渠道订单号
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				wxOrderNo = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "wxOrderNo:" + wxOrderNo);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}

			// payTime is the last length-prefixed field; after it, only the checksum is read.
			bytes = new byte[GENERAL_LENGTH]; //支付时间长度
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				lengthTamp = new String(bytes, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanSearchResponse.class, "length:" + length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}
				
				buff_pos += bytes.length;
			} else
			{
				return result;
			}
						
			bytes = new byte[length]; //支付时间
			if (buff_pos <= bin.length - bytes.length) {
				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);
				payTime = new String(bytes, "gb2312");
				L.d(WXScanSearchResponse.class, "payTime:" + payTime);

				buff_pos += bytes.length;
			} else
			{
				return result;
			}
			
			// At least 32 bytes must remain after the pay time; they are read as the 32-character
			// MD5 text.
			bytes = new byte[32];			
			if (buff_pos <= bin.length - bytes.length) {

				System.arraycopy(bin, buff_pos, bytes, 0, bytes.length);

				md5 = new String(bytes, "gb2312");
				
				L.d(WXScanSearchResponse.class, "md5:" + md5);
				
				// The whole message, header included, is decoded again as one string. The slice
				// below then runs from the pay type up to the final 32 characters of that string.
				String str = new String(bin, "gb2312");	
				
				// body between the 8-byte header and the trailing 32-char md5
				String s = str.substring(8, str.length() - 32);	
								
				// The digest input is that slice with the fixed text "123" appended. A null result
				// from MD5Util.md5 counts as a mismatch in the check below.
				String computedMd5 = MD5Util.md5(s + "123");
				
				L.d(WXScanSearchResponse.class, "计算后md5-->" + computedMd5);

				// The comparison ignores case, so digests that differ only in letter case still
				// match. This assignment is the only place the long form of the reply can set the
				// flag to true.
				if (computedMd5 != null && computedMd5.equalsIgnoreCase(md5)) {
            		result = true;
				}
			
			} else
			{
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		// Reached after the MD5 comparison or after a caught exception; the flag is true only when
		// the digests matched.
		return result;
		
		
	}
}
