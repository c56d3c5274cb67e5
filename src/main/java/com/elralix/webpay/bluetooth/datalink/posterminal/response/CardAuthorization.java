/*
 * Shared base for card-read replies: subclasses fill card_number in parse and check their own
 * message type in valid, and cardtype starts as "2".
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

public abstract class CardAuthorization extends Response {
	
	/**
	 * Primary Account Number (PAN)
	 */
	protected String card_number = null;
	/**
	 * cardtype: 银行卡类型标识
	 */
	protected String cardtype = "2";

	public String getCard_number() {
		return card_number;
	}
	
	public String getCardtype() {
		return cardtype;
	}
	
	abstract boolean valid();
	
}
