/*
 * Decodes a hex-encoded reply to a scan-pay query into its fields and checks its signature. parse
 * turns the hex string into bytes and walks them with the buff_pos cursor. It reads a four-digit
 * total length, a 4-byte transaction type and a 6-byte payment type, then fields that each start
 * with a four-digit decimal length. A reply that stops right after the order number is accepted as
 * it is. A full reply also carries money, account, result, description and note fields plus a
 * 32-character MD5 that must match one recomputed over the body, and callers read the outcome
 * through getResult and getDescribe once parse returns true.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.MD5Util;
import com.elralix.webpay.bluetooth.datalink.util.String2Hex;

public class ZFBScanPayResponse {
	
	private String type = "2000";//交易类型
	private String payType;//支付方式
	private String hkMerchNo;//商户号
	private String terminalNo;//终端号
	private String orderNo;//订单号
	private String money;//金额
	private String zfbNumber;//支付宝账号
	private String result;//交易结果
	private String describe;//错误信息描述
	private String note;//系统保留域
	private String md5;//md5


	/**
	 * Raw bytes decoded from the hex string given to parse; replaced on each call.
	 */
	protected byte[] bin = null;
	private final int GENERAL_LENGTH = 4;
	private int totalLength;
	/**
	 * Read cursor into bin; it starts at 0 on construction and parse moves it past each field it
	 * consumes.
	 */
	protected int buff_pos = 0;
	private String lengthTamp;
	/**
	 * Byte count taken from the latest four-digit length prefix; it sizes the buffer for the field
	 * that follows.
	 */
	private int length;
	
	public ZFBScanPayResponse(){
	}
	
	public String getResult(){
		return result;
	}
	
	public String getDescribe(){
		return describe;
	}
	
	/**
	 * Returns true only when every field read lies inside bin and the data either ends right after
	 * the order number or carries a matching MD5. Any short read, non-numeric length or thrown
	 * exception gives false, and fields read up to that point stay set.
	 */
	public boolean parse(String binStr){
		boolean parsed = false;
		System.out.println("WXScanPayResponse-->" + binStr);
		bin = String2Hex.Hex2Bin(binStr);
		try{
			byte[] by = new byte[GENERAL_LENGTH];
			// Written as pos <= length - size rather than pos + size <= length; with 20 bytes,
			// cursor 16 and a 4-byte field, 16 <= 16 passes and the copy ends exactly at the last
			// byte.
			if(buff_pos <= bin.length - by.length ){
				//1、读总长度
				System.arraycopy(bin, buff_pos, by, 0, by.length);
				String str = new String(by, "gb2312");
				try{
					// Parsed so that a non-numeric prefix rejects the reply; the value plays no
					// part in bounds, which the per-field checks handle.
					totalLength = Integer.parseInt(str);
					L.d(ZFBScanPayResponse.class, "totalLength:" + totalLength);
				}catch(NumberFormatException e){
					e.printStackTrace();
					return parsed;
				}
				buff_pos += by.length; 					


				//交易类型
				by = new byte[4];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					str = new String(by,"gb2312");
					type = str;
					L.d(ZFBScanPayResponse.class, "type:"+type);
					buff_pos += by.length;						
				}else{
					return parsed;
				}

				//支付方式
				by = new byte[6];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					str = new String(by,"gb2312");
					payType = str;
					L.d(ZFBScanPayResponse.class, "payType:"+payType);
					buff_pos += by.length;
				}else{
					return parsed;
				}
				//字段长度
				by = new byte[GENERAL_LENGTH];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					lengthTamp = new String(by, "gb2312");
					try{
						// A prefix of "0008" gives 8, so the next 8 bytes form the merchant
						// number; a prefix such as "-001" parses, but the array allocation that
						// follows then throws, and the outer catch turns that into false.
						length = Integer.parseInt(lengthTamp);
						L.d(ZFBScanPayResponse.class, "length:" + length);
					}catch(NumberFormatException e){
						e.printStackTrace();
						return parsed;
					}
					buff_pos += by.length; 					
				}else{
					return parsed;
				}

				by = new byte[length];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					str = new String(by,"gb2312");
					hkMerchNo = str;
					L.d(ZFBScanPayResponse.class, "hkMerchNo:"+hkMerchNo);
					buff_pos += by.length;					
				}else{
					return parsed;
				}
				//字段长度
				by = new byte[GENERAL_LENGTH];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					lengthTamp = new String(by, "gb2312");
					try{
						length = Integer.parseInt(lengthTamp);
						L.d(ZFBScanPayResponse.class, "length:" + length);
					}catch(NumberFormatException e){
						e.printStackTrace();
						return parsed;
					}
					buff_pos += by.length; 					
				}else{
					return parsed;
				}

				by = new byte[length];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					str = new String(by,"gb2312");
					terminalNo = str;
					L.d(ZFBScanPayResponse.class, "terminalNo:"+terminalNo);
					buff_pos += by.length;					
				}else{
					return parsed;
				}
				//字段长度
				by = new byte[GENERAL_LENGTH];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					lengthTamp = new String(by, "gb2312");
					try{
						length = Integer.parseInt(lengthTamp);
						L.d(ZFBScanPayResponse.class, "length:" + length);
					}catch(NumberFormatException e){
						e.printStackTrace();
						return parsed;
					}
					buff_pos += by.length; 					
				}else{
					return parsed;
				}

				by = new byte[length];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					str = new String(by,"gb2312");
					orderNo = str;
					L.d(ZFBScanPayResponse.class, "orderNo:"+orderNo);
					buff_pos += by.length;					
				}else{
					return parsed;
				}

				// 检查数据是否遍历结束
				if(buff_pos == bin.length){
					parsed = true;
					return parsed;
				}
				//字段长度
				by = new byte[GENERAL_LENGTH];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					lengthTamp = new String(by, "gb2312");
					try{
						length = Integer.parseInt(lengthTamp);
						L.d(ZFBScanPayResponse.class, "length:" + length);
					}catch(NumberFormatException e){
						e.printStackTrace();
						return parsed;
					}
					buff_pos += by.length; 					
				}else{
					return parsed;
				}

				by = new byte[length];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					str = new String(by,"gb2312");
					money = str;
					L.d(ZFBScanPayResponse.class, "money:"+money);
					buff_pos += by.length;					
				}else{
					return parsed;
				}
				//字段长度
				by = new byte[GENERAL_LENGTH];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					lengthTamp = new String(by, "gb2312");
					try{
						length = Integer.parseInt(lengthTamp);
						L.d(ZFBScanPayResponse.class, "length:" + length);
					}catch(NumberFormatException e){
						e.printStackTrace();
						return parsed;
					}
					buff_pos += by.length; 					
				}else{
					return parsed;
				}

				by = new byte[length];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					str = new String(by,"gb2312");
					zfbNumber = str;
					L.d(ZFBScanPayResponse.class, "zfbNumber:"+zfbNumber);
					buff_pos += by.length;					
				}else{
					return parsed;
				}
				//字段长度
				by = new byte[GENERAL_LENGTH];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					lengthTamp = new String(by, "gb2312");
					try{
						length = Integer.parseInt(lengthTamp);
						L.d(ZFBScanPayResponse.class, "length:" + length);
					}catch(NumberFormatException e){
						e.printStackTrace();
						return parsed;
					}
					buff_pos += by.length; 					
				}else{
					return parsed;
				}

				by = new byte[length];
				// The result and describe values set in this part are the only ones exposed
				// through getters.
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					str = new String(by,"gb2312");
					result = str;
					L.d(ZFBScanPayResponse.class, "result:"+result);
					buff_pos += by.length;					
				}else{
					return parsed;
				}				
				//字段长度
				by = new byte[GENERAL_LENGTH];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					lengthTamp = new String(by, "gb2312");
					try{
						length = Integer.parseInt(lengthTamp);
						L.d(ZFBScanPayResponse.class, "length:" + length);
					}catch(NumberFormatException e){
						e.printStackTrace();
						return parsed;
					}
					buff_pos += by.length; 					
				}else{
					return parsed;
				}

				by = new byte[length];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					str = new String(by,"gb2312");
					describe = str;
					L.d(ZFBScanPayResponse.class, "describe:"+describe);
					buff_pos += by.length;					
				}else{
					return parsed;
				}
				
				//字段长度
				by = new byte[GENERAL_LENGTH];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					lengthTamp = new String(by, "gb2312");
					try{
						length = Integer.parseInt(lengthTamp);
						L.d(ZFBScanPayResponse.class, "length:" + length);
					}catch(NumberFormatException e){
						e.printStackTrace();
						return parsed;
					}
					buff_pos += by.length; 					
				}else{
					return parsed;
				}

				by = new byte[length];
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					str = new String(by,"gb2312");
					note = str;
					L.d(ZFBScanPayResponse.class, "note:"+note);
					buff_pos += by.length;					
				}else{
					return parsed;
				}			
				//读取MD5
				by = new byte[32];
				// The MD5 has a fixed width of 32 characters and no length prefix, and it is read
				// as the last field.
				if(buff_pos <= bin.length - by.length){
					System.arraycopy(bin, buff_pos, by, 0, by.length);
					str = new String(by,"gb2312");
					md5 = str;
					L.d(ZFBScanPayResponse.class, "md5:"+md5);
					// The signed text is the whole reply decoded as GB2312, minus its first 8
					// characters (the four-digit total length and the 4-byte type) and its last 32
					// (the MD5), with "123" appended. This mirrors how ZFBScanSearchRequest signs
					// its body before adding the type and length.
					String calcMd5 = MD5Util.md5(new String(bin,"gb2312").substring(8,new String(bin,"gb2312").length()-32)+"123");
					L.d(ZFBScanPayResponse.class,"计算后md5-->"+calcMd5);
					// Hex digests are compared ignoring case, and a null digest counts as a
					// mismatch.
					if(calcMd5 == null || !calcMd5.equalsIgnoreCase(md5)){
						return parsed;
					}

				}else{
					return parsed;
				}
				parsed = true;
			}

		}catch(Exception e){
			// Catches encoding errors, negative lengths and failures inside the hex or MD5
			// helpers, so parse reports false instead of throwing.
			e.printStackTrace();
		}

		return parsed;
	}

}
