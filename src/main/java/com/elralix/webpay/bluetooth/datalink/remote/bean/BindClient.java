/*
 * Extends the bind-or-login reply with six string fields: HKMerchNo, HKClientID, UserName, TMK,
 * TMKCheck and MerchName, each set and read through a get/set pair. These sit on top of the
 * inherited return code that ok() checks.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

public class BindClient extends BindOrLoginClient{
	private String HKMerchNo;
	private String HKClientID;
	private String UserName;
	private String TMK;
	private String TMKCheck;
	private String MerchName;
	public String getHKMerchNo() {
		return HKMerchNo;
	}
	public void setHKMerchNo(String hKMerchNo) {
		HKMerchNo = hKMerchNo;
	}
	public String getHKClientID() {
		return HKClientID;
	}
	public void setHKClientID(String hKClientID) {
		HKClientID = hKClientID;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getTMK() {
		return TMK;
	}
	public void setTMK(String tMK) {
		TMK = tMK;
	}
	public String getTMKCheck() {
		return TMKCheck;
	}
	public void setTMKCheck(String tMKCheck) {
		TMKCheck = tMKCheck;
	}
	public String getMerchName() {
		return MerchName;
	}
	public void setMerchName(String merchName) {
		MerchName = merchName;
	}
	@Override
	public String toString() {
		return "BindClient [HKMerchNo=" + HKMerchNo + ", HKClientID="
				+ HKClientID + ", UserName=" + UserName + ", TMK=" + TMK
				+ ", TMKCheck=" + TMKCheck + ", MerchName=" + MerchName + "]";
	}

}
