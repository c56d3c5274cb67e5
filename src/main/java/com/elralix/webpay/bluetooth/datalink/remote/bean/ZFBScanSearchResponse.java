/*
 * Decodes a hex-encoded barcode query response into its fields and checks its signature. parse
 * turns the hex text into bytes, then moves the cursor buff_pos through them. It reads the
 * four-byte total length, the four-byte type and the six-byte pay type, followed by fields that
 * each carry a four-digit decimal length header. All text is decoded as GB2312, and parse returns
 * false at the first field that is short or has a malformed header. When the data stops right
 * after the order number, parse succeeds early; otherwise it reads the remaining fields and a
 * 32-byte MD5 signature and compares it with one computed over the body.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.MD5Util;
import com.elralix.webpay.bluetooth.datalink.util.String2Hex;

/**
 * 条码查询链路包 返回包
 */
public class ZFBScanSearchResponse {

	/**
	 * Starts as "2000", but parse overwrites it with whatever four characters the response carries
	 * at offset 4 and never compares them.
	 */
	private String type = "2000";//条码查询：2000	
	private String payType;//支付方式

	/**
	 * Parsed from the first four bytes and logged; parse does not compare it with the size of the
	 * byte array.
	 */
	private int totalLength;//数据总长度
	/**
	 * Width in bytes of every decimal length header, and of the total-length and type fields.
	 */
	private final int GENERAL_LENGTH = 4;
	/**
	 * Scratch value shared by all variable fields: each header overwrites it just before the
	 * following body is sized from it.
	 */
	private int length;
	private String lengthTamp;
	/**
	 * Read cursor into bin, advanced by each field's width after a successful read. It starts at 0
	 * and parse never resets it, so a second call on the same instance begins where the first
	 * stopped.
	 */
	protected int buff_pos = 0;
	/**
	 * Holds the bytes of the latest hexStr and is also the source of the MD5 input.
	 */
	protected byte[] bin = null;
	
	private String code;//返回码
	private String msg;//返回码描述
	
	private String hkMerchNo;//商户号
	private String orderNo;//订单号
	private String zfbOrderNo;//支付宝订单号
	private String zfbNumber;
	private String money;//支付金额
	private String coupon;//卡券
	private String md5;
	private String note;
	
	/**
	 * 获取返回码
	 */
	public String getCode(){
		// Null until parse reaches the code field; a later parse that fails keeps the values set
		// by its earlier steps.
		return code;
	}
	
	/**
	 * 获取返回消息
	 */
	public String getMsg(){
		return msg;
	}
	
	/**
	 * 解析条码查询服务器返回结果
	 */
	public boolean parse(String hexStr) {
		System.out.println( "WXScanSearchResponse-->" + hexStr );
		// Every offset below counts bytes of this array, not hex characters.
		bin = String2Hex.Hex2Bin( hexStr );
		try {
			
			byte[] buf_total_length = new  byte[GENERAL_LENGTH];
			
			// The check is written as pos <= size - n so that pos is never added to. For example,
			// with 20 bytes and pos 16 a 4-byte field fits (16 <= 16), while at pos 17 the method
			// returns false.
			if( buff_pos <= bin.length - buf_total_length.length ){
				System.arraycopy( bin, buff_pos, buf_total_length, 0,
						buf_total_length.length );
				// Headers are decimal text: the bytes "0042" decode to "0042", and parseInt gives
				// 42. A non-numeric header, such as spaces, ends parsing with false.
				String totalLengthStr = new String( buf_total_length, "gb2312" );
				try {
					totalLength = Integer.parseInt( totalLengthStr );
					L.d(ZFBScanSearchResponse.class, "totalLength:" + totalLength);
				} catch( NumberFormatException e ) {
					e.printStackTrace();
					return false;
				}
				buff_pos += buf_total_length.length;
			} else {
				return false;
			}
			
			//交易类型
			byte[] bufType = new byte[GENERAL_LENGTH];
			if( buff_pos <= bin.length - bufType.length ){
				System.arraycopy( bin, buff_pos, bufType, 0,
						bufType.length );
				type = new String( bufType, "gb2312" );
				L.d(ZFBScanSearchResponse.class, "type:" + type);
				buff_pos += bufType.length;
			} else {
				return false;
			}
			
			//支付方式
			byte[] bufPayType = new byte[6];
			// Pay type has a fixed width of six bytes and no length header, unlike the fields
			// after it.
			if( buff_pos <= bin.length - bufPayType.length ){
				System.arraycopy( bin, buff_pos, bufPayType, 0,
						bufPayType.length );
				payType = new String( bufPayType, "gb2312" );
				L.d(ZFBScanSearchResponse.class, "payType:" + payType);
				buff_pos += bufPayType.length;
			} else {
				return false;
			}
			
			//返回码的长度
			byte[] bufCodeLength = new byte[GENERAL_LENGTH];
			if( buff_pos <= bin.length - bufCodeLength.length ){
				System.arraycopy( bin, buff_pos, bufCodeLength, 0, 
						bufCodeLength.length );
				lengthTamp = new String( bufCodeLength, "gb2312" );
				try {
					length = Integer.parseInt( lengthTamp );
					L.d(ZFBScanSearchResponse.class, "length:" + length);
				} catch( NumberFormatException e ) {
					e.printStackTrace();
					return false;
				}
				buff_pos += bufCodeLength.length;
			} else {
				return false;
			}
			
			//返回码
			byte[] bufCode = new byte[length];
			if( buff_pos <= bin.length - bufCode.length ){
				System.arraycopy( bin, buff_pos, bufCode, 0, 
						bufCode.length );
				code = new String( bufCode, "gb2312" );
				L.d(ZFBScanSearchResponse.class, "code:" + code);
				buff_pos += bufCode.length;
			} else {
				return false;
			}
			
			//返回码描述的长度
			byte[] bufMsgLength = new byte[GENERAL_LENGTH];
			if( buff_pos <= bin.length - bufMsgLength.length ){
				System.arraycopy( bin, buff_pos, bufMsgLength, 0, 
						bufMsgLength.length );
				lengthTamp = new String( bufMsgLength, "gb2312" );
				try {
					length = Integer.parseInt( lengthTamp );
					L.d(ZFBScanSearchResponse.class, "length:" + length);
				} catch( NumberFormatException e ) {
					e.printStackTrace();
					return false;
				}
				buff_pos += bufMsgLength.length;
			} else {
				return false;
			}
			//返回码描述
			byte[] bufMsg = new byte[length];
			if( buff_pos <= bin.length - bufMsg.length ){
				System.arraycopy( bin, buff_pos, bufMsg, 0, 
						bufMsg.length );
				msg = new String( bufMsg, "gb2312" );
				L.d(ZFBScanSearchResponse.class, "msg:" + msg);
				buff_pos += bufMsg.length;
			} else {
				return false;
			}
			
			//商户号的长度
			byte[] bufHkMerchNoLength = new byte[GENERAL_LENGTH];
			if( buff_pos <= bin.length - bufHkMerchNoLength.length ){
				System.arraycopy( bin, buff_pos, bufHkMerchNoLength, 0, 
						bufHkMerchNoLength.length );
				lengthTamp = new String( bufHkMerchNoLength, "gb2312" );
				try {
					length = Integer.parseInt( lengthTamp );
					L.d(ZFBScanSearchResponse.class, "length:" + length);
				} catch( NumberFormatException e ) {
					e.printStackTrace();
					return false;
				}
				buff_pos += bufHkMerchNoLength.length;
			} else {
				return false;
			}
			
			//商户号
			byte[] bufHkMerchNo = new byte[length];
			if( buff_pos <= bin.length - bufHkMerchNo.length ){
				System.arraycopy( bin, buff_pos, bufHkMerchNo, 0, 
						bufHkMerchNo.length );
				hkMerchNo = new String( bufHkMerchNo, "gb2312" );
				L.d(ZFBScanSearchResponse.class, "hkMerchNo:" + hkMerchNo);
				buff_pos += bufHkMerchNo.length;
			} else {
				return false;
			}
			
			//订单号的长度
			byte[] bufOrderNoLength = new byte[GENERAL_LENGTH];
			if( buff_pos <= bin.length - bufOrderNoLength.length ){
				System.arraycopy( bin, buff_pos, bufOrderNoLength, 0, 
						bufOrderNoLength.length );
				lengthTamp = new String( bufOrderNoLength, "gb2312" );
				try {
					length = Integer.parseInt( lengthTamp );
					L.d(ZFBScanSearchResponse.class, "length:" + length);
				} catch( NumberFormatException e ) {
					e.printStackTrace();
					return false;
				}
				buff_pos += bufOrderNoLength.length;
			} else {
				return false;
			}
			
			//订单号
			byte[] bufOrderNo = new byte[length];
			if( buff_pos <= bin.length - bufOrderNo.length ){
				System.arraycopy( bin, buff_pos, bufOrderNo, 0, 
						bufOrderNo.length );
				orderNo = new String( bufOrderNo, "gb2312" );
				L.d(ZFBScanSearchResponse.class, "orderNo:" + orderNo);
				buff_pos += bufOrderNo.length;
			} else {
				return false;
			}		
			
			//数据已结束，后续字段不存在
			if( buff_pos == bin.length ){
				return true;
			}
			
			//支付宝订单号的长度
			byte[] bufZfbOrderNoLength = new byte[GENERAL_LENGTH];
			if( buff_pos <= bin.length - bufZfbOrderNoLength.length ){
				System.arraycopy( bin, buff_pos, bufZfbOrderNoLength, 0, 
						bufZfbOrderNoLength.length );
				lengthTamp = new String( bufZfbOrderNoLength, "gb2312" );
				try {
					length = Integer.parseInt( lengthTamp );
					L.d(ZFBScanSearchResponse.class, "length:" + length);
				} catch( NumberFormatException e ) {
					e.printStackTrace();
					return false;
				}
				buff_pos += bufZfbOrderNoLength.length;
			} else {
				return false;
			}
			//支付宝订单号
			byte[] bufZfbOrderNo = new byte[length];
			if( buff_pos <= bin.length - bufZfbOrderNo.length ){
				System.arraycopy( bin, buff_pos, bufZfbOrderNo, 0, 
						bufZfbOrderNo.length );
				zfbOrderNo = new String( bufZfbOrderNo, "gb2312" );
				L.d(ZFBScanSearchResponse.class, "zfbOrderNo:" + zfbOrderNo);
				buff_pos += bufZfbOrderNo.length;
			} else {
				return false;
			}
			
			//支付帐号的长度
			byte[] bufZfbNumberLength = new byte[GENERAL_LENGTH];
			if( buff_pos <= bin.length - bufZfbNumberLength.length ){
				System.arraycopy( bin, buff_pos, bufZfbNumberLength, 0, 
						bufZfbNumberLength.length );
				lengthTamp = new String( bufZfbNumberLength, "gb2312" );
				try {
					length = Integer.parseInt( lengthTamp );
					L.d(ZFBScanSearchResponse.class, "length:" + length);
				} catch( NumberFormatException e ) {
					e.printStackTrace();
					return false;
				}
				buff_pos += bufZfbNumberLength.length;
			} else {
				return false;
			}
			//支付帐号
			byte[] bufZfbNumber = new byte[length];
			if( buff_pos <= bin.length - bufZfbNumber.length ){
				System.arraycopy( bin, buff_pos, bufZfbNumber, 0, 
						bufZfbNumber.length );
				zfbNumber = new String( bufZfbNumber, "gb2312" );
				L.d(ZFBScanSearchResponse.class, "zfbNumber:" + zfbNumber);
				buff_pos += bufZfbNumber.length;
			} else {
				return false;
			}
			
			//付款金额的长度
			byte[] bufMoneyLength = new byte[GENERAL_LENGTH];
			if( buff_pos <= bin.length - bufMoneyLength.length ){
				System.arraycopy( bin, buff_pos, bufMoneyLength, 0, 
						bufMoneyLength.length );
				lengthTamp = new String( bufMoneyLength, "gb2312" );
				try {
					length = Integer.parseInt( lengthTamp );
					L.d(ZFBScanSearchResponse.class, "length:" + length);
				} catch( NumberFormatException e ) {
					e.printStackTrace();
					return false;
				}
				buff_pos += bufMoneyLength.length;
			} else {
				return false;
			}
			//付款金额
			byte[] bufMoney = new byte[length];
			if( buff_pos <= bin.length - bufMoney.length ){
				System.arraycopy( bin, buff_pos, bufMoney, 0, 
						bufMoney.length );
				money = new String( bufMoney, "gb2312" );
				L.d(ZFBScanSearchResponse.class, "money:" + money);
				buff_pos += bufMoney.length;
			} else {
				return false;
			}
			
			//卡券的长度
			byte[] bufCouponLength = new byte[GENERAL_LENGTH];
			if( buff_pos <= bin.length - bufCouponLength.length ){
				System.arraycopy( bin, buff_pos, bufCouponLength, 0, 
						bufCouponLength.length );
				lengthTamp = new String( bufCouponLength, "gb2312" );
				try {
					length = Integer.parseInt( lengthTamp );
					L.d(ZFBScanSearchResponse.class, "length:" + length);
				} catch( NumberFormatException e ) {
					e.printStackTrace();
					return false;
				}
				buff_pos += bufCouponLength.length;
			} else {
				return false;
			}
			//卡券
			byte[] bufCoupon = new byte[length];
			if( buff_pos <= bin.length - bufCoupon.length ){
				System.arraycopy( bin, buff_pos, bufCoupon, 0, 
						bufCoupon.length );
				coupon = new String( bufCoupon, "gb2312" );
				L.d(ZFBScanSearchResponse.class, "coupon:" + coupon);
				buff_pos += bufCoupon.length;
			} else {
				return false;
			}
			
			//MD5 签名
			byte[] bufMd5 = new byte[32];
			if( buff_pos <= bin.length - bufMd5.length ){
				System.arraycopy( bin, buff_pos, bufMd5, 0, 
						bufMd5.length );
				md5 = new String( bufMd5, "gb2312" );
				L.d(ZFBScanSearchResponse.class, "md5:" + md5);
				
				//计算md5
				String originalMd5Data = new String( bin, "gb2312" );
				// Drops the first eight characters (total length and type) and the last 32 (the
				// signature), so the signed span runs from pay type through coupon. The indexes
				// count characters of the decoded string.
				originalMd5Data = originalMd5Data.substring( 8, originalMd5Data.length() - 32 );
				// A fixed suffix is appended before hashing. A null digest, or one that differs
				// from the received value ignoring case, rejects the whole response.
				String calculatedMd5 = MD5Util.md5( originalMd5Data + "123");
				L.d(ZFBScanSearchResponse.class, "\u8ba1\u7b97\u540emd5-->" + calculatedMd5);
				if( calculatedMd5 == null || !calculatedMd5.equalsIgnoreCase( md5 ) ){
					return false;
				}
			} else {
				return false;
			}
			
			// Reached only when every field was read and the signature matched.
			return true;
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return false;
	}
	
}
