/*
 * Parses a payment reply laid out like the balance reply: the header first through
 * P_WebPosHeader.Parse, then a 15-byte merchant number and an 8-byte terminal ID, with all
 * leftover bytes kept as encrypted transaction data.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

public class P_WebPosPayResponse extends P_WebPosHeader{
	
	private String shopNumber = null;//商户号 15
	private String terminalId = null;//终端编号 8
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
	
	@Override
	public boolean Parse(String hex)
	{
		if (!super.Parse(hex))
			return false;

		byte[] temp;

		//Parse Merchant No
    	temp = new byte[15];
    	// The test compares against bin.length minus the field width, so a field that ends exactly
    	// at the end of bin is accepted; anything shorter fails the parse.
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
	    	
    	// buff_pos now sits 92 bytes in, so a 120-byte message yields 28 bytes of encrypted data.
    	cryptedData = new byte[bin.length - buff_pos];
	    System.arraycopy(bin, buff_pos, cryptedData, 0, cryptedData.length);
	    
		return true;
	}
	/*
	Build的方法是从父类继承的，这个类不需要build方法
	*/
}
