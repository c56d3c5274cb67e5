/*
 * Decodes a hex string into the fields of a scan-pay reply and checks the reply's MD5 signature.
 * parse turns the hex into bytes and walks them with the shared cursor buff_pos. It reads
 * fixed-width header fields first, then a run of fields, each preceded by a four-digit decimal
 * length, all decoded as gb2312. A reply that ends right after the order number is accepted
 * without a signature check; otherwise every later field and a 32-byte digest must follow, and the
 * digest must match an MD5 computed over the body. Because buff_pos is never reset, each instance
 * can parse only one reply.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.MD5Util;
import com.elralix.webpay.bluetooth.datalink.util.String2Hex;

public class WXScanPayResponse {

	/**
	 * Width in bytes of the total-length header and of every field's length prefix. Each prefix is
	 * four digit characters such as "0012", read with Integer.parseInt.
	 */
	private final int GENERAL_LENGTH = 4;
	/**
	 * Read cursor into bin, advanced past each field as parse consumes it. It starts at 0 and
	 * parse never rewinds it, so a second call on the same instance starts where the first one
	 * stopped.
	 */
	protected int buff_pos = 0;
	/**
	 * Holds this default until parse overwrites it with the four type bytes from the header.
	 */
	private String type = "1000";
	
	private String payType;
	
	private int totalLength;
	
	/**
	 * Scratch text for the length prefix currently being read. Every field reuses it and the int
	 * below, so after parse they hold only the last prefix seen.
	 */
	private String lengthTamp;
	
	private int length;
	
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
	
	private String userTag;
	
	private String follow;
	
	private String bank;
	
	private String coupon;
	
	private String currency;
	
	private String wxOrderNo;
	
	private String payTime;
	
	/**
	 * The 32 bytes of digest text that end a full reply. They are compared against the signature
	 * parse computes.
	 */
	private String md5;

	/**
	 * Status text from the first length-prefixed field; it stays null if parse fails before
	 * reaching it.
	 */
	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Only a full reply carries this field. After a short reply, or a failure before it is read,
	 * this returns null.
	 */
	public String getResult() {
		return result;
	}
	
	/**
	 * Like result, this is set only when parse gets past the order number into the long layout.
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * Bytes decoded from the hex input, replaced on each parse call. They are read both for field
	 * extraction and, as a whole, for the signature check.
	 */
	protected byte[] bin = null;

	/**
	 * Parses a hex-encoded response. After the fixed header (total length, type, pay type),
	 * each field is a 4-digit gb2312 length followed by that many bytes; a 32-byte md5 ends the message.
	 */
	public boolean parse(String data){
		// Stays false unless the signature check passes; the catch block falls through to return
		// it.
		boolean flag = false;
		System.out.println("WXScanPayResponse-->"+data);
		// All offsets below count positions in bin, and buff_pos always points at the next unread
		// byte.
		bin= String2Hex.Hex2Bin(data);
		try{
			byte[] totalLengthbyte = new byte[GENERAL_LENGTH];
			// This guard form, repeated before every copy, checks that at least n bytes remain
			// from buff_pos. An input that is too short returns false here instead of failing
			// inside System.arraycopy.
			if(buff_pos <= bin.length-totalLengthbyte.length){
				System.arraycopy(bin, buff_pos, totalLengthbyte, 0, totalLengthbyte.length);
				String totalLengthStr = new String(totalLengthbyte, "gb2312");
				try {
					// Header text that is not an integer ends the parse with false. The value is
					// only logged afterwards.
					totalLength = Integer.parseInt(totalLengthStr);
					L.d(WXScanPayResponse.class, "totalLength:"+totalLength);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += totalLengthbyte.length;
			
			
			// The type has a fixed four-byte width and no length prefix of its own.
			byte[] typeByte = new byte[4];
			if(buff_pos <= bin.length-typeByte.length){
				System.arraycopy(bin, buff_pos, typeByte, 0, typeByte.length);
				type = new String(typeByte, "gb2312");
				L.d(WXScanPayResponse.class, "type:"+type);
			}else{
				return false;
			}
			buff_pos += typeByte.length;
			
			// The pay type is also fixed-width: exactly six bytes, with no prefix.
			byte[] payTypeByte = new byte[6];
			if(buff_pos <= bin.length-payTypeByte.length){
				System.arraycopy(bin, buff_pos, payTypeByte, 0, payTypeByte.length);
				payType = new String(payTypeByte, "gb2312");
				L.d(WXScanPayResponse.class, "payType:"+payType);
			}else{
				return false;
			}
			buff_pos += payTypeByte.length;
			
			// The header ends at byte 14 (4 + 4 + 6). From here on, each field is a four-byte
			// decimal length followed by that many bytes.
			byte[] lengthTampByte = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte.length){
				System.arraycopy(bin, buff_pos, lengthTampByte, 0, lengthTampByte.length);
				lengthTamp = new String(lengthTampByte, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte.length;
			// Worked case: prefix bytes "0002" at offsets 14–17 give length 2, so the code is
			// bytes 18–19 and buff_pos moves to 20. A prefix of "0000" yields an empty string,
			// while a negative prefix such as "-001" makes this allocation throw, which the outer
			// catch turns into false.
			byte[] codeByte = new byte[length];
			if(buff_pos <= bin.length-codeByte.length){
				System.arraycopy(bin, buff_pos, codeByte, 0, codeByte.length);
				code = new String(codeByte, "gb2312");
				L.d(WXScanPayResponse.class, "code:"+code);
			}else{
				return false;
			}
			buff_pos += codeByte.length;
			
			// The same prefix-then-body block repeats for each later field. Only the order of
			// these blocks defines which field each length belongs to, so inserting or reordering
			// one shifts every field after it.
			byte[] lengthTampByte1 = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte1.length){
				System.arraycopy(bin, buff_pos, lengthTampByte1, 0, lengthTampByte1.length);
				lengthTamp = new String(lengthTampByte1, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte1.length;
			byte[] msgByte = new byte[length];
			if(buff_pos <= bin.length-msgByte.length){
				System.arraycopy(bin, buff_pos, msgByte, 0, msgByte.length);
				msg = new String(msgByte, "gb2312");
				L.d(WXScanPayResponse.class, "msg:"+msg);
			}else{
				return false;
			}
			buff_pos += msgByte.length;
			
			byte[] lengthTampByte2 = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte2.length){
				System.arraycopy(bin, buff_pos, lengthTampByte2, 0, lengthTampByte2.length);
				lengthTamp = new String(lengthTampByte2, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte2.length;
			byte[] hkMerchNoByte = new byte[length];
			if(buff_pos <= bin.length-hkMerchNoByte.length){
				System.arraycopy(bin, buff_pos, hkMerchNoByte, 0, hkMerchNoByte.length);
				hkMerchNo = new String(hkMerchNoByte, "gb2312");
				L.d(WXScanPayResponse.class, "hkMerchNo:"+hkMerchNo);
			}else{
				return false;
			}
			buff_pos += hkMerchNoByte.length;
			
			byte[] lengthTampByte3 = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte3.length){
				System.arraycopy(bin, buff_pos, lengthTampByte3, 0, lengthTampByte3.length);
				lengthTamp = new String(lengthTampByte3, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte3.length;
			byte[] orderNoByte = new byte[length];
			if(buff_pos <= bin.length-orderNoByte.length){
				System.arraycopy(bin, buff_pos, orderNoByte, 0, orderNoByte.length);
				orderNo = new String(orderNoByte, "gb2312");
				L.d(WXScanPayResponse.class, "orderNo:"+orderNo);
			}else{
				return false;
			}
			buff_pos += orderNoByte.length;
			// A short response ends after the order number
			if(buff_pos==bin.length){
				return true;
			}
			
			byte[] lengthTampByte4 = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte4.length){
				System.arraycopy(bin, buff_pos, lengthTampByte4, 0, lengthTampByte4.length);
				lengthTamp = new String(lengthTampByte4, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte4.length;
			// money keeps the raw decoded text; nothing here converts it to a number.
			byte[] moneyByte = new byte[length];
			if(buff_pos <= bin.length-moneyByte.length){
				System.arraycopy(bin, buff_pos, moneyByte, 0, moneyByte.length);
				money = new String(moneyByte, "gb2312");
				L.d(WXScanPayResponse.class, "money:"+money);
			}else{
				return false;
			}
			buff_pos += moneyByte.length;
			
			byte[] lengthTampByte5 = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte5.length){
				System.arraycopy(bin, buff_pos, lengthTampByte5, 0, lengthTampByte5.length);
				lengthTamp = new String(lengthTampByte5, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte5.length;
			byte[] payTagageByte = new byte[length];
			if(buff_pos <= bin.length-payTagageByte.length){
				System.arraycopy(bin, buff_pos, payTagageByte, 0, payTagageByte.length);
				payTag = new String(payTagageByte, "gb2312");
				L.d(WXScanPayResponse.class, "payTag:"+payTag);
			}else{
				return false;
			}
			buff_pos += payTagageByte.length;
			
			byte[] lengthTampByte6 = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte6.length){
				System.arraycopy(bin, buff_pos, lengthTampByte6, 0, lengthTampByte6.length);
				lengthTamp = new String(lengthTampByte6, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte6.length;
			// This field is the one getResult returns.
			byte[] resultByte = new byte[length];
			if(buff_pos <= bin.length-resultByte.length){
				System.arraycopy(bin, buff_pos, resultByte, 0, resultByte.length);
				result = new String(resultByte, "gb2312");
				L.d(WXScanPayResponse.class, "result:"+result);
			}else{
				return false;
			}
			buff_pos += resultByte.length;
			
			byte[] lengthTampByte7 = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte7.length){
				System.arraycopy(bin, buff_pos, lengthTampByte7, 0, lengthTampByte7.length);
				lengthTamp = new String(lengthTampByte7, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte7.length;
			byte[] errorCodeByte = new byte[length];
			if(buff_pos <= bin.length-errorCodeByte.length){
				System.arraycopy(bin, buff_pos, errorCodeByte, 0, errorCodeByte.length);
				errorCode = new String(errorCodeByte, "gb2312");
				L.d(WXScanPayResponse.class, "errorCode:"+errorCode);
			}else{
				return false;
			}
			buff_pos += errorCodeByte.length;
			
			byte[] lengthTampByte8 = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte8.length){
				System.arraycopy(bin, buff_pos, lengthTampByte8, 0, lengthTampByte8.length);
				lengthTamp = new String(lengthTampByte8, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte8.length;
			// This field is the one getErrorMsg returns.
			byte[] errorMsgByte = new byte[length];
			if(buff_pos <= bin.length-errorMsgByte.length){
				System.arraycopy(bin, buff_pos, errorMsgByte, 0, errorMsgByte.length);
				errorMsg = new String(errorMsgByte, "gb2312");
				L.d(WXScanPayResponse.class, "errorMsg:"+errorMsg);
			}else{
				return false;
			}
			buff_pos += errorMsgByte.length;
			
			byte[] lengthTampByte9 = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte9.length){
				System.arraycopy(bin, buff_pos, lengthTampByte9, 0, lengthTampByte9.length);
				lengthTamp = new String(lengthTampByte9, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte9.length;
			byte[] noteByte = new byte[length];
			if(buff_pos <= bin.length-noteByte.length){
				System.arraycopy(bin, buff_pos, noteByte, 0, noteByte.length);
				note = new String(noteByte, "gb2312");
				L.d(WXScanPayResponse.class, "note:"+note);
			}else{
				return false;
			}
			buff_pos += noteByte.length;
			
			byte[] lengthTampByte10 = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte10.length){
				System.arraycopy(bin, buff_pos, lengthTampByte10, 0, lengthTampByte10.length);
				lengthTamp = new String(lengthTampByte10, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte10.length;
			byte[] userTadByte = new byte[length];
			if(buff_pos <= bin.length-userTadByte.length){
				System.arraycopy(bin, buff_pos, userTadByte, 0, userTadByte.length);
				userTag = new String(userTadByte, "gb2312");
				L.d(WXScanPayResponse.class, "userTag:"+userTag);
			}else{
				return false;
			}
			buff_pos += userTadByte.length;
			
			byte[] lengthTampByte11 = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte11.length){
				System.arraycopy(bin, buff_pos, lengthTampByte11, 0, lengthTampByte11.length);
				lengthTamp = new String(lengthTampByte11, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte11.length;
			byte[] followByte = new byte[length];
			if(buff_pos <= bin.length-followByte.length){
				System.arraycopy(bin, buff_pos, followByte, 0, followByte.length);
				follow = new String(followByte, "gb2312");
				L.d(WXScanPayResponse.class, "follow:"+follow);
			}else{
				return false;
			}
			buff_pos += followByte.length;
			
			byte[] lengthTampByte12 = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte12.length){
				System.arraycopy(bin, buff_pos, lengthTampByte12, 0, lengthTampByte12.length);
				lengthTamp = new String(lengthTampByte12, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte12.length;
			byte[] bankByte = new byte[length];
			if(buff_pos <= bin.length-bankByte.length){
				System.arraycopy(bin, buff_pos, bankByte, 0, bankByte.length);
				bank = new String(bankByte, "gb2312");
				L.d(WXScanPayResponse.class, "bank:"+bank);
			}else{
				return false;
			}
			buff_pos += bankByte.length;
			
			byte[] lengthTampByte13 = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte13.length){
				System.arraycopy(bin, buff_pos, lengthTampByte13, 0, lengthTampByte13.length);
				lengthTamp = new String(lengthTampByte13, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte13.length;
			byte[] couponByte = new byte[length];
			if(buff_pos <= bin.length-couponByte.length){
				System.arraycopy(bin, buff_pos, couponByte, 0, couponByte.length);
				coupon = new String(couponByte, "gb2312");
				L.d(WXScanPayResponse.class, "coupon:"+coupon);
			}else{
				return false;
			}
			buff_pos += couponByte.length;
			
			byte[] lengthTampByte14 = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte14.length){
				System.arraycopy(bin, buff_pos, lengthTampByte14, 0, lengthTampByte14.length);
				lengthTamp = new String(lengthTampByte14, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte14.length;
			byte[] currencyByte = new byte[length];
			if(buff_pos <= bin.length-currencyByte.length){
				System.arraycopy(bin, buff_pos, currencyByte, 0, currencyByte.length);
				currency = new String(currencyByte, "gb2312");
				L.d(WXScanPayResponse.class, "currency:"+currency);
			}else{
				return false;
			}
			buff_pos += currencyByte.length;
			
			byte[] lengthTampByte15 = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte15.length){
				System.arraycopy(bin, buff_pos, lengthTampByte15, 0, lengthTampByte15.length);
				lengthTamp = new String(lengthTampByte15, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte15.length;
			// This block fills wxOrderNo, which is separate from the orderNo read earlier.
			byte[] OrderNoByte = new byte[length];
			if(buff_pos <= bin.length-OrderNoByte.length){
				System.arraycopy(bin, buff_pos, OrderNoByte, 0, OrderNoByte.length);
				wxOrderNo = new String(OrderNoByte, "gb2312");
				L.d(WXScanPayResponse.class, "wxOrderNo:"+wxOrderNo);
			}else{
				return false;
			}
			buff_pos += OrderNoByte.length;
			
			byte[] lengthTampByte16 = new byte[GENERAL_LENGTH];
			if(buff_pos <= bin.length-lengthTampByte16.length){
				System.arraycopy(bin, buff_pos, lengthTampByte16, 0, lengthTampByte16.length);
				lengthTamp = new String(lengthTampByte16, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(WXScanPayResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			buff_pos += lengthTampByte16.length;
			byte[] payTimeByte = new byte[length];
			if(buff_pos <= bin.length-payTimeByte.length){
				System.arraycopy(bin, buff_pos, payTimeByte, 0, payTimeByte.length);
				payTime = new String(payTimeByte, "gb2312");
				L.d(WXScanPayResponse.class, "payTime:"+payTime);
			}else{
				return false;
			}
			buff_pos += payTimeByte.length;
			
			// Unlike the fields before it, the digest has no length prefix. It is a fixed 32 bytes
			// and is the last item parse reads.
			byte[] md5Byte = new byte[32];
			if(buff_pos <= bin.length-md5Byte.length){
				System.arraycopy(bin, buff_pos, md5Byte, 0, md5Byte.length);
				md5 = new String(md5Byte, "gb2312");
				L.d(WXScanPayResponse.class, "md5:"+md5);
			}else{
				return false;
			}
			
			// The signature check works on the whole input decoded as one gb2312 string, so the
			// offsets on the next line count decoded characters rather than bytes.
			String temp = new String(bin, "gb2312");
			// Dropping the first 8 characters removes the total-length and type header, so the
			// signed text begins with the pay type. Dropping the last 32 removes the digest, which
			// sits at the very end when nothing follows it. For a 100-character reply, the span is
			// characters 8 through 67.
			String needToSighed= temp.substring(8,temp.length()-32);
			// A fixed suffix is appended before hashing, so the received digest matches only if it
			// was computed over the same text plus the same suffix.
			String orgSign = needToSighed+"123";
			String signature=MD5Util.md5(orgSign);
			L.d(WXScanPayResponse.class, "计算后md5-->"+signature);
			// A null result from MD5Util.md5, or any mismatch, rejects the reply. The comparison
			// ignores letter case, so digests that differ only in case still match.
			if(signature == null || !signature.equalsIgnoreCase(md5)){
				return false;
			}
			flag = true;
			return flag;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return flag;
		
	}
}
