package com.elralix.webpay.bluetooth.datalink.remote.bean;

/**
 * Holds the TransDataRsp string on top of BaseResponse; nothing here parses or checks it.
 */
public class P_WebPosInfo extends BaseResponse{

	private String TransDataRsp;



	/**
	 * @return the transDataRsp
	 */
	public String getTransDataRsp() {
		return TransDataRsp;
	}

	/**
	 * @param transDataRsp the transDataRsp to set
	 */
	public void setTransDataRsp(String transDataRsp) {
		TransDataRsp = transDataRsp;
	}

}
