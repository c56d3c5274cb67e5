package com.elralix.webpay.bluetooth.datalink.remote.bean;

public class P_WebPosPrintNotifyRequest extends P_WebPosHeader{

	private String  HKMerchNo ;
	private String  terminalID;
	private String  orderNo;
	private String  money;
	private String  printdatetime;
	private String  printrep;
	private String  mac;

	public String getHKMerchNo() {
		return HKMerchNo;
	}

	public void setHKMerchNo(String mHKMerchNo) {
		HKMerchNo = mHKMerchNo;
	}

	public String getTerminalID() {
		return terminalID;
	}

	public void setTerminalID(String mTerminalID) {
		terminalID = mTerminalID;
	}
	
	/**
	 * @return the orderNo
	 */
	public String getOrderNo() {
		return orderNo;
	}

	/**
	 * @param orderNo the orderNo to set, left-padded with zeros to 20 characters
	 */
	public void setOrderNo(String orderNo) {
		// Pads on the left to 20 characters. Longer values are kept whole, and null throws.
		while(orderNo.length() < 20)
		orderNo="0"+orderNo;
		this.orderNo = orderNo;
	}

	/**
	 * @return the money
	 */
	public String getMoney() {
		return money;
	}

	/**
	 * @param money the money to set, left-padded with zeros to 12 characters
	 */
	public void setMoney(String money) {
		// Pads the same way to 12, so "150" becomes "000000000150".
		while(money.length() < 12)
			money="0"+money;
		this.money = money;
	}
	
	/**
	 * @return the printdatetime
	 */
	public String getPrintdatetime() {
		return printdatetime;
	}

	/**
	 * @param printdatetime the printdatetime to set
	 */
	public void setPrintdatetime(String printdatetime) {
		this.printdatetime = printdatetime;
	}
	
	/**
	 * @return the printrep
	 */
	public String getPrintrep() {
		return printrep;
	}

	/**
	 * @param printrep the printrep to set
	 */
	public void setPrintrep(String printrep) {
		this.printrep = printrep;
	}
	
	public String getMac() {
		return mac;
	}

	/**
	 * @param mac the mac to set
	 */
	public void setMac(String mac) {
		this.mac = mac;
	}
	/**
	 * Returns header text, then merchant number, terminal ID, order, money, print time, print rep
	 * and MAC. Unset fields appear as "null".
	 */
	@Override
	public String Build()
	{
		StringBuilder info = new StringBuilder();
		
		info.append(HKMerchNo)
		.append(terminalID)
		.append(orderNo)
		.append(money)
		.append(printdatetime)
		.append(printrep)
		.append(mac);



		
		// Must run before super.Build so both length fields carry the total. An 80-character body
		// gives 80 + 69 - 4 = 145, written "0145".
		SetPlainTextMessageLength(null);				
		SetTotalLength(info.length()+GetHeaderLength()-4);
		// Set here because super.Build writes the type into the header.
		SetMessageType("0018");
		
		info.insert(0, super.Build());
		
		return info.toString();
	}
	

 
}
