/*
 * Parses a fixed-width payment reply with no trailing encrypted block. After the header it reads
 * the terminal ID first and then the merchant number, the reverse of the other payment replies. It
 * then reads order (20), amount (12), freeze_amount (12), card_no (20), time (14) and mac (8),
 * logging each field as it is read. A message too short for any field returns false.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.L;

public class P_WebPosPayTiensResponse extends P_WebPosHeader{

	private String terminalId = null;//终端号
	private String shopNumber = null;//商户号
	private String order = null;//系统追踪号
	private String amount = null;//交易金额
	private String freeze_amount = null;//余额
	private String card_no = null;//卡唯一标识
	private String time = null;//本地时间
	private String mac = null;
	
	
	/**
	 * @return the terminalId
	 */
	public String getTerminalId() {
		return terminalId;
	}

	/**
	 * @param terminalId the terminalId to set
	 */
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}
	

	/**
	 * @return the shopNumber
	 */
	public String getShopNumber() {
		return shopNumber;
	}

	/**
	 * @param shopNumber the shopNumber to set
	 */
	public void setShopNumber(String shopNumber) {
		this.shopNumber = shopNumber;
	}
	
	@Override
	public boolean Parse(String hex)
	{
		if (!super.Parse(hex))
			return false;

		byte[] temp;

		//Parse the terminal ID
    	temp = new byte[8];
    	// The body widths add to 8 + 15 + 20 + 12 + 12 + 20 + 14 + 8 = 109, so a successful parse
    	// needs at least 69 + 109 = 178 bytes; any bytes after the MAC are left unread.
    	if (buff_pos<=bin.length-temp.length) {
    		System.arraycopy(bin, buff_pos, temp, 0, temp.length);
    		terminalId = new String(temp);
    		buff_pos += temp.length;
    		L.d(P_WebPosPayTiensResponse.class, "terminalId:" + terminalId + "\n");
    	}
    	else 
    		return false;

	    //Parse Merchant No
    	temp = new byte[15];
    	// Field bytes become strings through new String(byte[]), which uses the platform default
    	// charset.
    	if (buff_pos<=bin.length-temp.length) {
    		System.arraycopy(bin, buff_pos, temp, 0, temp.length);
    		shopNumber = new String(temp);
    		buff_pos += temp.length;
    		L.d(P_WebPosPayTiensResponse.class, "shopNumber:" + shopNumber + "\n");
    	}
    	else 
    		return false;
	    
	    //order
    	temp = new byte[20];
    	if (buff_pos<=bin.length-temp.length) {
    		System.arraycopy(bin, buff_pos, temp, 0, temp.length);
    		order = new String(temp);
    		buff_pos += temp.length;
    		L.d(P_WebPosPayTiensResponse.class,"order:" + order +"\n");
    	}
    	else 
    		return false;
    	
    	//amount
    	temp = new byte[12];
    	// Amount and freeze_amount are kept as the raw 12-character text, with no numeric
    	// conversion or trimming.
    	if (buff_pos<=bin.length-temp.length) {
    		System.arraycopy(bin, buff_pos, temp, 0, temp.length);
    		amount = new String(temp);
    		buff_pos += temp.length;
    		L.d(P_WebPosPayTiensResponse.class,"amount:" + amount +"\n");
    	}
    	else 
    		return false;
    	
    	//freezAmount
    	temp = new byte[12];
    	if (buff_pos<=bin.length-temp.length) {
    		System.arraycopy(bin, buff_pos, temp, 0, temp.length);
    		freeze_amount = new String(temp);
    		buff_pos += temp.length;
    		L.d(P_WebPosPayTiensResponse.class,"freeze_amount:" + freeze_amount +"\n");
    	}
    	else 
    		return false;
    	
    	//card_no
    	temp = new byte[20];
    	if (buff_pos<=bin.length-temp.length) {
    		System.arraycopy(bin, buff_pos, temp, 0, temp.length);
    		card_no = new String(temp);
    		buff_pos += temp.length;
    		L.d(P_WebPosPayTiensResponse.class,"card_no:" + card_no +"\n");
    	}
    	else 
    		return false;
    	
    	//time
    	temp = new byte[14];
    	if (buff_pos<=bin.length-temp.length) {
    		System.arraycopy(bin, buff_pos, temp, 0, temp.length);
    		time = new String(temp);
    		buff_pos += temp.length;
    		L.d(P_WebPosPayTiensResponse.class,"time:" + time +"\n");
    	}
    	else 
    		return false;
    	
    	//mac
    	temp = new byte[8];
    	// If the MAC does not fit, Parse returns false even though the earlier fields have already
    	// been assigned and logged.
    	if (buff_pos<=bin.length-temp.length) {
    		System.arraycopy(bin, buff_pos, temp, 0, temp.length);
    		mac = new String(temp);
    		buff_pos += temp.length;
    		L.d(P_WebPosPayTiensResponse.class,"mac:" + mac +"\n");
    	}
    	else 
    		return false;

		return true;
	}
	/*
	Build的方法是从父类继承的，这个类不需要build方法
	*/
}
