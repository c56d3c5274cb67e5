/*
 * Parses a hex-encoded response into fields: the hex text is turned into bytes, then a cursor
 * walks them in order and decodes each field as gb2312 text. The layout is a four-digit total
 * length, a four-character type and a six-character pay type, then fields each preceded by a
 * four-digit length, ending with a 32-character MD5 checksum. parse() fills the private fields and
 * reports success, after which getResult, getCode_QR and getDescribe expose the parsed values. The
 * cursor buff_pos and the buffer bin are instance state that parse never resets, so each instance
 * handles one response.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.MD5Util;
import com.elralix.webpay.bluetooth.datalink.util.String2Hex;

public class ZFBCodeResponse {
	private int     totalLength;
	private String  type        = "2000";//请求数据类型
	private String  payType;//支付方式
	private String  hkMerchNo;//金控商户号
	private String  terminalNo;//终端号
	private String  orderNo;//订单号
	private String  money;//支付金额
	private String  result;//返回码
	private String  describe;//返回码描述
	private String  note;//系统参考号+ 备注
	private String  code_QR;//二维码数据或者URL
	private String  md5;//MD5校验
	
	/**
	 * Width of every length prefix, of the total length and of the type field.
	 */
	private final int GENERAL_LENGTH   = 4;
	/**
	 * Read offset into bin. Each field step checks that the field still fits, copies it, then
	 * advances by the field size, so later steps depend on earlier ones having moved it.
	 */
	protected int buff_pos = 0;
	protected byte[] bin = null;
	/**
	 * Scratch values reused by every length-prefixed field: lengthTamp holds the four prefix
	 * characters and length holds the number parsed from them.
	 */
	private String  lengthTamp = null;
	private int length  = 0;
	
	
	/**
	 * Returns null until a parse gets as far as the result field.
	 */
	public String getResult() {
		return result;
	}
	public String getCode_QR() {
		return code_QR;
	}
	public String getDescribe() {
		return describe;
	}
	/**
	 * Returns true only if every field up to and including the checksum was read and the checksum
	 * matched, or if the data ends right after the order number. A short buffer, a non-numeric
	 * prefix or any exception in the body makes it return false.
	 */
	public boolean parse(String string)
	{  
		boolean isSucess = false;
		L.d(ZFBCodeResponse.class, "WXScanSearchResponse-->" + string);
		bin = String2Hex.Hex2Bin(string);
		try {
			//请求总长度
			byte[] bsLengTotaltemp = new byte[GENERAL_LENGTH];
			// Comparing against bin.length minus the field size, rather than adding to buff_pos,
			// keeps the copy in range. With a 3-byte buffer this check fails and parse returns
			// false.
			if (buff_pos <= (bin.length-bsLengTotaltemp.length)) {
				System.arraycopy(bin, buff_pos, bsLengTotaltemp, 0, bsLengTotaltemp.length);
				String totalLengthStr = new String(bsLengTotaltemp, "gb2312");
				try {
					// The total length is parsed only to reject non-numeric input and is then
					// logged. It is not compared with the actual size.
					totalLength = Integer.parseInt(totalLengthStr);//需要解析的总长度
					L.d(ZFBCodeResponse.class, "totalLength:"+totalLength);
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
					return false;
				} 
			}else{
				return false;
			}
			buff_pos += bsLengTotaltemp.length;
			
			//类型
			bsLengTotaltemp = new byte[GENERAL_LENGTH];
			if (buff_pos<=(bin.length-bsLengTotaltemp.length)) {
				System.arraycopy(bin, buff_pos, bsLengTotaltemp, 0, bsLengTotaltemp.length);
				type = new String(bsLengTotaltemp, "gb2312");
				L.d(ZFBCodeResponse.class, "type:"+type);
			} else {
				return false;
			}
			buff_pos += bsLengTotaltemp.length;
			
			//支付方式
			bsLengTotaltemp = new byte[6];
			if (buff_pos<=(bin.length-bsLengTotaltemp.length)) {
				System.arraycopy(bin, buff_pos, bsLengTotaltemp, 0, bsLengTotaltemp.length);
				payType = new String(bsLengTotaltemp, "gb2312");
				L.d(ZFBCodeResponse.class, "payType:"+payType);
			} else {
				return false;
			}
			buff_pos += bsLengTotaltemp.length;
			
			//金控商户号
			bsLengTotaltemp = new byte[GENERAL_LENGTH];
			if (buff_pos <= (bin.length-bsLengTotaltemp.length)) {
				System.arraycopy(bin, buff_pos, bsLengTotaltemp, 0, bsLengTotaltemp.length);
				lengthTamp = new String(bsLengTotaltemp, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(ZFBCodeResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				} 
			}else{
				return false;
			}
			buff_pos += bsLengTotaltemp.length;
			
			// A prefix of "0012" allocates and reads 12 bytes, and "0000" yields an empty string.
			// A negative prefix makes the array allocation throw, which the outer catch turns into
			// false.
			byte[] bsLengHkMerchNo = new byte[length];
			if (buff_pos<=(bin.length-bsLengHkMerchNo.length)) {
				System.arraycopy(bin, buff_pos, bsLengHkMerchNo, 0, bsLengHkMerchNo.length);
				hkMerchNo = new String(bsLengHkMerchNo, "gb2312");
				L.d(ZFBCodeResponse.class, "hkMerchNo:"+hkMerchNo);
			} else {
				return false;
			}
			buff_pos += bsLengHkMerchNo.length;
			
			//终端号
			bsLengTotaltemp = new byte[GENERAL_LENGTH];
			if (buff_pos <= (bin.length-bsLengTotaltemp.length)) {
				System.arraycopy(bin, buff_pos, bsLengTotaltemp, 0, bsLengTotaltemp.length);
				lengthTamp = new String(bsLengTotaltemp, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(ZFBCodeResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				} 
			}else{
				return false;
			}
			buff_pos += bsLengTotaltemp.length;
			
			byte[] bsLengTerminalNo = new byte[length];
			if (buff_pos<=(bin.length-bsLengTerminalNo.length)) {
				System.arraycopy(bin, buff_pos, bsLengTerminalNo, 0, bsLengTerminalNo.length);
				terminalNo = new String(bsLengTerminalNo, "gb2312");
				L.d(ZFBCodeResponse.class, "terminalNo:"+terminalNo);
			} else {
				return false;
			}
			buff_pos += bsLengTerminalNo.length;

			//订单号
			bsLengTotaltemp = new byte[GENERAL_LENGTH];
			if (buff_pos <= (bin.length-bsLengTotaltemp.length)) {
				System.arraycopy(bin, buff_pos, bsLengTotaltemp, 0, bsLengTotaltemp.length);
				lengthTamp = new String(bsLengTotaltemp, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(ZFBCodeResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				} 
			}else{
				return false;
			}
			buff_pos += bsLengTotaltemp.length;
			
			byte[] bsLengOrderNo = new byte[length];
			if (buff_pos<=(bin.length-bsLengOrderNo.length)) {
				System.arraycopy(bin, buff_pos, bsLengOrderNo, 0, bsLengOrderNo.length);
				orderNo = new String(bsLengOrderNo, "gb2312");
				L.d(ZFBCodeResponse.class, "orderNo:"+orderNo);
			} else {
				return false;
			}
			buff_pos += bsLengOrderNo.length;
			
			
			// A response that stops exactly after the order number is accepted here. Money,
			// result, describe, note, code_QR and md5 stay null and the checksum check is skipped.
			if (buff_pos == bin.length) {
				return true;
			}
			
			//支付金额
			bsLengTotaltemp = new byte[GENERAL_LENGTH];
			if (buff_pos <= (bin.length-bsLengTotaltemp.length)) {
				System.arraycopy(bin, buff_pos, bsLengTotaltemp, 0, bsLengTotaltemp.length);
				lengthTamp = new String(bsLengTotaltemp, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(ZFBCodeResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				} 
			}else{
				return false;
			}
			buff_pos += bsLengTotaltemp.length;
			
			byte[] bsLengMoney = new byte[length];
			if (buff_pos<=(bin.length-bsLengMoney.length)) {
				System.arraycopy(bin, buff_pos, bsLengMoney, 0, bsLengMoney.length);
				money = new String(bsLengMoney, "gb2312");
				L.d(ZFBCodeResponse.class, "money:"+money);
			} else {
				return false;
			}
			buff_pos += bsLengMoney.length;
			
			//返回码
			bsLengTotaltemp = new byte[GENERAL_LENGTH];
			if (buff_pos <= (bin.length-bsLengTotaltemp.length)) {
				System.arraycopy(bin, buff_pos, bsLengTotaltemp, 0, bsLengTotaltemp.length);
				lengthTamp = new String(bsLengTotaltemp, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(ZFBCodeResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				} 
			}else{
				return false;
			}
			buff_pos += bsLengTotaltemp.length;
			
			byte[] bsLengResult = new byte[length];
			if (buff_pos<=(bin.length-bsLengResult.length)) {
				System.arraycopy(bin, buff_pos, bsLengResult, 0, bsLengResult.length);
				result = new String(bsLengResult, "gb2312");
				L.d(ZFBCodeResponse.class, "result:"+result);
			} else {
				return false;
			}
			buff_pos += bsLengResult.length;
			
			//返回信息描述
			bsLengTotaltemp = new byte[GENERAL_LENGTH];
			if (buff_pos <= (bin.length-bsLengTotaltemp.length)) {
				System.arraycopy(bin, buff_pos, bsLengTotaltemp, 0, bsLengTotaltemp.length);
				lengthTamp = new String(bsLengTotaltemp, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(ZFBCodeResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				} 
			}else{
				return false;
			}
			buff_pos += bsLengTotaltemp.length;
			
			byte[] bsLengDescribe = new byte[length];
			if (buff_pos<=(bin.length-bsLengDescribe.length)) {
				System.arraycopy(bin, buff_pos, bsLengDescribe, 0, bsLengDescribe.length);
				describe = new String(bsLengDescribe, "gb2312");
				L.d(ZFBCodeResponse.class, "describe:"+describe);
			} else {
				return false;
			}
			buff_pos += bsLengDescribe.length;
			
			//系统参考号 + 备注
			bsLengTotaltemp = new byte[GENERAL_LENGTH];
			if (buff_pos <= (bin.length-bsLengTotaltemp.length)) {
				System.arraycopy(bin, buff_pos, bsLengTotaltemp, 0, bsLengTotaltemp.length);
				lengthTamp = new String(bsLengTotaltemp, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(ZFBCodeResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				} 
			}else{
				return false;
			}
			buff_pos += bsLengTotaltemp.length;
			
			byte[] bsLengNote = new byte[length];
			if (buff_pos<=(bin.length-bsLengNote.length)) {
				System.arraycopy(bin, buff_pos, bsLengNote, 0, bsLengNote.length);
				note = new String(bsLengNote, "gb2312");
				L.d(ZFBCodeResponse.class, "note:"+note);
			} else {
				return false;
			}
			buff_pos += bsLengNote.length;
			
			//二维码数据或者URL
			bsLengTotaltemp = new byte[GENERAL_LENGTH];
			if (buff_pos <= (bin.length-bsLengTotaltemp.length)) {
				System.arraycopy(bin, buff_pos, bsLengTotaltemp, 0, bsLengTotaltemp.length);
				lengthTamp = new String(bsLengTotaltemp, "gb2312");
				try {
					length = Integer.parseInt(lengthTamp);
					L.d(ZFBCodeResponse.class, "length:"+length);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				} 
			}else{
				return false;
			}
			buff_pos += bsLengTotaltemp.length;
			
			// The QR data or URL length comes from its own four-digit prefix. A length that leaves
			// fewer than 32 bytes for the checksum fails at the next step.
			byte[] bsCodeQR = new byte[length];
			if (buff_pos<=(bin.length-bsCodeQR.length)) {
				System.arraycopy(bin, buff_pos, bsCodeQR, 0, bsCodeQR.length);
				code_QR = new String(bsCodeQR, "gb2312");
				L.d(ZFBCodeResponse.class, "code_QR:"+code_QR);
			} else {
				return false;
			}
			buff_pos += bsCodeQR.length;
			
			//MD5校验
			byte[] bsMd5 = new byte[32];
			if (buff_pos<=(bin.length-bsMd5.length)) {
				System.arraycopy(bin, buff_pos, bsMd5, 0, bsMd5.length);
				md5 = new String(bsMd5, "gb2312");
				L.d(ZFBCodeResponse.class, "md5:"+md5);
				// The hashed text is the whole decoded response minus its first 8 characters
				// (total length and type) and its last 32 (the checksum), with "123" appended, the
				// same way the requests compute theirs. The comparison ignores case.
				String sourceMD5 = new String(bin, "gb2312").substring(8, new String(bin, "gb2312").length()-32);
				L.d(ZFBCodeResponse.class, "计算后md5-->"+MD5Util.md5(sourceMD5+"123"));
				if (!md5.equalsIgnoreCase(MD5Util.md5(sourceMD5+"123"))) {
					return false;
				}
			} else {
				return false;
			}

			isSucess = true;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return isSucess;
	}
}
