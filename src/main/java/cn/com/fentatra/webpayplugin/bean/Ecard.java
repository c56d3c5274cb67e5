/*
 * Plain holder of member card details: card number, merchant number and name, mobile phone, member
 * name and activation status. All are strings, with no checks or conversion. Unlike the other
 * beans here, it does not extend BaseRequest, so it has no return code or success test.
 */
package cn.com.fentatra.webpayplugin.bean;

/**
 * 会员卡信息
 */
public class Ecard {
	
	/**
	 * 银行卡号
	 */
	private String cardNo;
	
	/**
	 * 商户号
	 */
	private String merchno;

	/**
	 * 手机号  
	 */
	private String mobilePhone;
	
	/**
	 * 商户名字
	 */
	private String merch_name;
	
	/**
	 * 会员名称 
	 */
	private String memberName;
	
	/**
	 * 激活状态 
	 * 
	 * 释义：0（未激活）、 1（激活）。
	 */
	private String acc_status;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getMerchno() {
		return merchno;
	}

	public void setMerchno(String merchno) {
		this.merchno = merchno;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getMerch_name() {
		return merch_name;
	}

	public void setMerch_name(String merch_name) {
		this.merch_name = merch_name;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	/**
	 * Returns the raw status string, for example "1" for activated, so callers compare text rather
	 * than numbers.
	 */
	public String getAcc_status() {
		return acc_status;
	}

	public void setAcc_status(String acc_status) {
		this.acc_status = acc_status;
	}

	/**
	 * Prints all six fields, including the card number and the phone number.
	 */
	@Override
	public String toString() {
		return "Ecard [cardNo=" + cardNo + ", merchno=" + merchno
				+ ", mobilePhone=" + mobilePhone + ", merch_name=" + merch_name
				+ ", memberName=" + memberName + ", acc_status=" + acc_status
				+ "]";
	}
	
}
