/*
 * Holds the verify reply values as five plain string properties on top of BaseResponse. Nothing in
 * this class parses or checks them, so each one stays null until its setter is called.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

public class P_WebPosVerify extends BaseResponse {

    private String TransDataRsp;
    private String SoftVer;
    private String UpdateId;
    private String DownUrl;
    private String ZipMD5;

	public String getTransDataRsp() {
		return TransDataRsp;
	}

	public void setTransDataRsp(String transDataRsp) {
		TransDataRsp = transDataRsp;
	}

	public String getSoftVer() {
		return SoftVer;
	}

	public void setSoftVer(String softVer) {
		SoftVer = softVer;
	}

	public String getUpdateId() {
		return UpdateId;
	}

	public void setUpdateId(String updateId) {
		UpdateId = updateId;
	}

	public String getDownUrl() {
		return DownUrl;
	}

	public void setDownUrl(String downUrl) {
		DownUrl = downUrl;
	}

	public String getZipMD5() {
		return ZipMD5;
	}

	public void setZipMD5(String zipMD5) {
		ZipMD5 = zipMD5;
	}

}
