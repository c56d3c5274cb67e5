/*
 * Decodes a verify response whose body follows the header handled by P_WebPosHeader. Parse first
 * lets the superclass parse the whole hex string, then continues reading the inherited bin array
 * from buff_pos, advancing it field by field. Most fields are length-prefixed: a two-byte ASCII
 * decimal length followed by that many bytes. The amount, currency code and merchant ID are
 * fixed-width. The decoded values are exposed through getters once Parse has returned true.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.L;

public class P_WebPosVerifyResponse extends P_WebPosHeader {
	/**
	 * Each *_len field keeps the raw two-character prefix as read, such as "08". Its paired field
	 * keeps the text of the bytes that follow.
	 */
	private String outorder_len;
	private String outorder;
	private String order_len;
	private String order;
	private String orderAmount;
	private String currCode;
	private String cashier_len;
	private String cashier;
	private String defgoodsid_len;
	private String defgoodsid;
	private String transtype_len;
	private String transType;
	private String merId;
	private String organId_len;
	private String organId;

	@Override
	public boolean Parse(String HexData) {
		if (super.Parse(HexData)) {
			try {
				byte[] lenBuf;
				byte[] dataBuf;
				lenBuf = new byte[2];
				// Written as buff_pos <= bin.length - n, this confirms that n bytes remain before
				// copying. When it fails, control falls through every enclosing if to return
				// false.
				if (buff_pos <= bin.length - lenBuf.length) {
					System.arraycopy(bin, buff_pos, lenBuf, 0, lenBuf.length);
					outorder_len = new String(lenBuf);
					L.d(P_WebPosTNinfoResponse.class,"外部订单号长度 outorder_len:" + outorder_len + "\n");
					
					buff_pos = buff_pos + lenBuf.length;
					// Worked example: with buff_pos at 10 and prefix "05", buff_pos becomes 12 and
					// dataLen 5. The next check needs 12 <= bin.length - 5, and the content then
					// moves buff_pos to 17. A prefix that is not a number throws
					// NumberFormatException, which is caught below.
					int dataLen = Integer.valueOf(outorder_len);
					dataBuf = new byte[dataLen];
					if (buff_pos <= bin.length - dataBuf.length) {
						System.arraycopy(bin, buff_pos, dataBuf, 0, dataBuf.length);
						// new String(byte[]) decodes with the platform default charset, not a
						// fixed one.
						outorder = new String(dataBuf);
						L.d(P_WebPosTNinfoResponse.class,"外部订单号 outorder:" + outorder + "\n");
						
						buff_pos = buff_pos + dataBuf.length;
						lenBuf = new byte[2];
						if (buff_pos <= bin.length - lenBuf.length) {
							System.arraycopy(bin, buff_pos, lenBuf, 0, lenBuf.length);
							order_len = new String(lenBuf);
							L.d(P_WebPosTNinfoResponse.class,"订单长度order_len:" + order_len + "\n");
							
							buff_pos = buff_pos + lenBuf.length;
							dataLen = Integer.valueOf(order_len);
							dataBuf = new byte[dataLen];
							if (buff_pos <= bin.length - dataBuf.length) {
								System.arraycopy(bin, buff_pos, dataBuf, 0, dataBuf.length);
								order = new String(dataBuf);
								L.d(P_WebPosTNinfoResponse.class,"订单 order:" + order + "\n");
								
								buff_pos = buff_pos + dataBuf.length;
								// The amount is a fixed 12-byte field and carries no length
								// prefix.
								dataBuf = new byte[12];
								if (buff_pos <= bin.length - dataBuf.length) {
									System.arraycopy(bin, buff_pos, dataBuf, 0, dataBuf.length);
									orderAmount = new String(dataBuf);
									L.d(P_WebPosTNinfoResponse.class,"订单金额 orderAmount:" + orderAmount + "\n");
									
									buff_pos = buff_pos + dataBuf.length;
									// The currency code is a fixed 3-byte field.
									dataBuf = new byte[3];
									if (buff_pos <= bin.length - dataBuf.length) {
										System.arraycopy(bin, buff_pos, dataBuf, 0, dataBuf.length);
										currCode = new String(dataBuf);
										L.d(P_WebPosTNinfoResponse.class,"货币类型 currCode:" + currCode + "\n");
										
										buff_pos = buff_pos + dataBuf.length;
										lenBuf = new byte[2];
										if (buff_pos <= bin.length - lenBuf.length) {
											System.arraycopy(bin, buff_pos, lenBuf, 0, lenBuf.length);
											cashier_len = new String(lenBuf);
											L.d(P_WebPosTNinfoResponse.class,"收银员长度 cashier_len:" + cashier_len + "\n");
											
											buff_pos = buff_pos + lenBuf.length;
											dataLen = Integer.valueOf(cashier_len);
											dataBuf = new byte[dataLen];
											if (buff_pos <= bin.length - dataBuf.length) {
												System.arraycopy(bin, buff_pos, dataBuf, 0, dataBuf.length);
												cashier = new String(dataBuf);
												L.d(P_WebPosTNinfoResponse.class,"收银员 cashier:" + cashier + "\n");
												
												buff_pos = buff_pos + dataBuf.length;
												lenBuf = new byte[2];
												if (buff_pos <= bin.length - lenBuf.length) {
													System.arraycopy(bin, buff_pos, lenBuf, 0, lenBuf.length);
													defgoodsid_len = new String(lenBuf);
													L.d(P_WebPosTNinfoResponse.class,"默认商品ID长度 defgoodsid_len:" + defgoodsid_len + "\n");
													
													buff_pos = buff_pos + lenBuf.length;
													dataLen = Integer.valueOf(defgoodsid_len);
													dataBuf = new byte[dataLen];
													if (buff_pos <= bin.length - dataBuf.length) {
														System.arraycopy(bin, buff_pos, dataBuf, 0, dataBuf.length);
														defgoodsid = new String(dataBuf);
														L.d(P_WebPosTNinfoResponse.class,"默认商品ID defgoodsid:" + defgoodsid + "\n");
														
														buff_pos = buff_pos + dataBuf.length;
														lenBuf = new byte[2];
														if (buff_pos <= bin.length - lenBuf.length) {
															System.arraycopy(bin, buff_pos, lenBuf, 0, lenBuf.length);
															transtype_len = new String(lenBuf);
															L.d(P_WebPosTNinfoResponse.class,"支付权限长度 transtype_len:" + transtype_len + "\n");
															
															buff_pos = buff_pos + lenBuf.length;
															dataLen = Integer.valueOf(transtype_len);
															dataBuf = new byte[dataLen];
															if (buff_pos <= bin.length - dataBuf.length) {
																System.arraycopy(bin, buff_pos, dataBuf, 0, dataBuf.length);
																transType = new String(dataBuf);
																L.d(P_WebPosTNinfoResponse.class,"支付权限 transType:" + transType + "\n");
																
																buff_pos = buff_pos + dataBuf.length;
																// The merchant ID is a fixed 15-byte field.
																dataBuf = new byte[15];
																if (buff_pos <= bin.length - dataBuf.length) {
																	System.arraycopy(bin, buff_pos, dataBuf, 0, dataBuf.length);
																	merId = new String(dataBuf);
																	L.d(P_WebPosTNinfoResponse.class,"Acme商户ID:" + merId + "\n");
																	
																	buff_pos = buff_pos + dataBuf.length;
																	lenBuf = new byte[2];
																	if (buff_pos <= bin.length - lenBuf.length) {
																		System.arraycopy(bin, buff_pos, lenBuf, 0, lenBuf.length);
																		organId_len = new String(lenBuf);
																		L.d(P_WebPosTNinfoResponse.class,"机构ID长度 organId_len:" + organId_len + "\n");
																		
																		buff_pos = buff_pos + lenBuf.length;
																		dataLen = Integer.valueOf(organId_len);
																		dataBuf = new byte[dataLen];
																		if (buff_pos <= bin.length - dataBuf.length) {
																			System.arraycopy(bin, buff_pos, dataBuf, 0, dataBuf.length);
																			organId = new String(dataBuf);
																			L.d(P_WebPosTNinfoResponse.class,"机构ID organId:" + organId + "\n");
																			
																			// Success does not require bin to be used up; bytes
																			// after organId are ignored.
																			return true;
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (NumberFormatException e) {
				// A bad length prefix only prints the stack trace, and the method then returns
				// false.
				e.printStackTrace();
			}
		}
		// Fields decoded before a failed check keep their values, so a false result can leave this
		// object partly filled.
		return false;
	}

	/**
	 * Each getter returns null for a field that Parse never reached.
	 */
	public String getOutorder() {
		return outorder;
	}

	public String getOrder() {
		return order;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public String getCurrCode() {
		return currCode;
	}

	public String getCashier() {
		return cashier;
	}

	public String getDefgoodsid() {
		return defgoodsid;
	}

	public String getTransType() {
		return transType;
	}

	public String getMerId() {
		return merId;
	}

	public String getOrganId() {
		return organId;
	}

}
