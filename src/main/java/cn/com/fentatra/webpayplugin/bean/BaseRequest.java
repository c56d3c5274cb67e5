/*
 * Base of the response beans: it holds an AppHead header and the RetCode and RetMessage strings,
 * and decides success from RetCode. The subclasses shown add their own payload fields and inherit
 * isSuccess, which LimitMoney overrides with its own code. toString prints only these three
 * fields.
 */
package cn.com.fentatra.webpayplugin.bean;

public class BaseRequest {
	
	private AppHead AppHead;
	
	private String RetCode;
	
	private String RetMessage;

	public AppHead getAppHead() {
		return AppHead;
	}

	public void setAppHead(AppHead appHead) {
		AppHead = appHead;
	}

	public String getRetCode() {
		return RetCode;
	}

	public void setRetCode(String retCode) {
		RetCode = retCode;
	}

	public String getRetMessage() {
		return RetMessage;
	}

	public void setRetMessage(String retMessage) {
		RetMessage = retMessage;
	}

	/**
	 * True only when RetCode is non-null and equals "00" ignoring case. A null code gives false
	 * instead of throwing, and "0" or "000" also give false.
	 */
	public Boolean isSuccess(){
		
		if(this.RetCode!=null &&this.RetCode.equalsIgnoreCase("00"))
				return true;
		else
			return false;
	}

	@Override
	public String toString() {
		return "BaseRequest [AppHead=" + AppHead + ", RetCode=" + RetCode
				+ ", RetMessage=" + RetMessage + "]";
	}
	

	
	/**
	 * Non-static inner header holder whose toString is used when the enclosing object is printed.
	 * It has the same five fields that AppHeadBean reads from JSON.
	 */
	public class AppHead{
		/**
		 * 交易码
		 */
		private String TransType;
		
		/**
		 * 序列号 
		 */
		private String SerialNo;
		
		/**
		 * 时间戳
		 */
		private String DataTime;
		
		/**
		 * 硬件版本号  
		 */
		private String HardVer;
		
		/**
		 * 程序版本号
		 */
		private String SoftVer;

		public String getTransType() {
			return TransType;
		}

		public void setTransType(String transType) {
			TransType = transType;
		}

		public String getSerialNo() {
			return SerialNo;
		}

		public void setSerialNo(String serialNo) {
			SerialNo = serialNo;
		}

		public String getDataTime() {
			return DataTime;
		}

		public void setDataTime(String dataTime) {
			DataTime = dataTime;
		}

		public String getHardVer() {
			return HardVer;
		}

		public void setHardVer(String hardVer) {
			HardVer = hardVer;
		}

		public String getSoftVer() {
			return SoftVer;
		}

		public void setSoftVer(String softVer) {
			SoftVer = softVer;
		}

		@Override
		public String toString() {
			return "AppHead [TransType=" + TransType + ", SerialNo="
					+ SerialNo + ", DataTime=" + DataTime + ", HardVer="
					+ HardVer + ", SoftVer=" + SoftVer + "]";
		}		
		
	}
}
