/*
 * Carries the common fields of a remote reply: an AppHead block, HKInstNo, HKTermNo, a return code
 * and a return message, all filled through setters. It implements ResultStrategy, so ok() reports
 * success when RetCode is "00". Subclasses add their own fields on top of these. toString() prints
 * every field, including the nested AppHead through its own toString().
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.impl.ResultStrategy;

public class BaseResponse implements ResultStrategy {
	private AppHead AppHead;
	private String HKInstNo;
	private String HKTermNo;
	/**
	 * Checked by ok(); a null value counts as failure.
	 */
	private String RetCode;
	private String RetMessage;

	public AppHead getAppHead() {
		return AppHead;
	}

	public void setAppHead(AppHead value) {
		this.AppHead = value;
	}

	public String getHKInstNo() {
		return HKInstNo;
	}

	public void setHKInstNo(String value) {
		this.HKInstNo = value;
	}

	public String getHKTermNo() {
		return HKTermNo;
	}

	public void setHKTermNo(String value) {
		this.HKTermNo = value;
	}

	public String getRetCode() {
		return RetCode;
	}

	public void setRetCode(String value) {
		this.RetCode = value;
	}

	public String getRetMessage() {
		return RetMessage;
	}

	public void setRetMessage(String value) {
		this.RetMessage = value;
	}

	@Override
	public boolean ok() {
		// Compared ignoring case, so "00" passes, while "0", "01" or null fail.
		if (RetCode != null && RetCode.equalsIgnoreCase("00")) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "BaseResponse [AppHead=" + AppHead + ", HKInstNo=" + HKInstNo
				+ ", HKTermNo=" + HKTermNo + ", RetCode=" + RetCode
				+ ", RetMessage=" + RetMessage + "]";
	}

	/**
	 * Inner non-static class, so creating one needs an enclosing BaseResponse instance; its five
	 * string fields are plain get/set pairs.
	 */
	class AppHead {
		private String TransType;
		private String SerialNo;
		private String DataTime;
		private String HardVer;
		private String SoftVer;

		public String getTransType() {
			return TransType;
		}

		public void setTransType(String value) {
			this.TransType = value;
		}

		public String getSerialNo() {
			return SerialNo;
		}

		public void setSerialNo(String value) {
			this.SerialNo = value;
		}

		public String getDataTime() {
			return DataTime;
		}

		public void setDataTime(String value) {
			this.DataTime = value;
		}

		public String getHardVer() {
			return HardVer;
		}

		public void setHardVer(String value) {
			this.HardVer = value;
		}

		public String getSoftVer() {
			return SoftVer;
		}

		public void setSoftVer(String value) {
			this.SoftVer = value;
		}

		@Override
		public String toString() {
			return "AppHead [TransType=" + TransType + ", SerialNo=" + SerialNo
					+ ", DataTime=" + DataTime + ", HardVer=" + HardVer
					+ ", SoftVer=" + SoftVer + "]";
		}

	}

}
