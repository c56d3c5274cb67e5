/*
 * Parses a standard payment reply. After the header from P_WebPosHeader.Parse, it reads a 15-byte
 * merchant number, an 8-byte terminal ID, then a 3-character decimal length followed by that many
 * bytes of dynamic data decoded as GBK. Whatever follows is kept as encrypted data. Each read is
 * checked against bin first, and any shortfall returns false.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import java.io.UnsupportedEncodingException;

public class P_WebPosPayStandardResponse extends P_WebPosHeader{
	
	private String shopNumber = null;//商户号 15
	private String terminalId = null;//终端编号 8
	private String dynamicLength;//动态数据长度
	private String dynamic;//动态数据内容
	
	private byte[] cryptedData = null;//交易信息,Pos加密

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
	 * @return 商户号
	 */
	public String getShopNumber()
	{
		return shopNumber;
	}
	
	/**
	 * 获得pos加密交易信息
	 */
	public byte[] getCryptedData()
	{
		return cryptedData;
	}
	
	public void setShopNumber(String shopNumber)
	{
		this.shopNumber = shopNumber;
	}
	
	public void setCryptedData(byte[]cryptedData)
	{
		this.cryptedData = cryptedData;
	}
	/**
	 * 获得动态数据长度
	 */
	public String getDynamicLength() {
		return dynamicLength;
	}
	/**
	 * 动态数据内容
	 */
	public String getDynamic() {
		return dynamic;
	}
	
	@Override
	public boolean Parse(String hex)
	{
		if (!super.Parse(hex))
			return false;

		byte[] temp;

		//Parse Merchant No
    	temp = new byte[15];
    	if (buff_pos<=bin.length-temp.length) {
    		System.arraycopy(bin, buff_pos, temp, 0, temp.length);
    		shopNumber = new String(temp);
    		buff_pos += temp.length;
    	}
    	else 
    		return false;
		    	
	    //Parse the terminal ID
    	temp = new byte[8];
    	if (buff_pos<=bin.length-temp.length) {
    		System.arraycopy(bin, buff_pos, temp, 0, temp.length);
    		terminalId = new String(temp);
    		buff_pos += temp.length;
    	}
    	else 
    		return false;
    	
    	//******************解析动态数据部分****************************
    	temp = new byte[3];//动态数据长度，3位
    	if(buff_pos <= bin.length - temp.length){
    		System.arraycopy(bin, buff_pos, temp, 0, temp.length);
    		dynamicLength = new String(temp);
    		buff_pos += temp.length;
    	}else{
    		return false;
    	}
    	
    	// The length text must parse as an integer: "012" gives 12, while non-numeric text such as
    	// "0A2" prints the stack trace and returns false.
    	int len = 0;
    	try {
			len = Integer.parseInt(dynamicLength);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		}
    	
		temp = new byte[len];
		// Dynamic data starts at byte 95 (69 + 15 + 8 + 3); with a length of 12 it runs to byte
		// 107, where the encrypted data begins.
		if(buff_pos <= bin.length - temp.length){
			System.arraycopy(bin, buff_pos, temp, 0, temp.length);
			// If GBK is not supported, dynamic stays null, but the bytes are still skipped and
			// parsing goes on.
			try {
				dynamic = new String(temp,"GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			buff_pos += temp.length;
		}else{
			return false;
		}
    	//******************动态数据解析完毕*****************************
    	    	
    	cryptedData = new byte[bin.length - buff_pos];
	    System.arraycopy(bin, buff_pos, cryptedData, 0, cryptedData.length);
	    
		return true;
	}
	/*
	Build的方法是从父类继承的，这个类不需要build方法
	*/
}
