/*
 * Builds the register request as text: the body is m_HKMerchNo followed by the inherited terminal
 * ID, and the header lengths and message type "0010" are set before the inherited header text is
 * put in front of it.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

public class P_WebPosRegisterRequest extends P_WebPosHeader {
	private String m_HKMerchNo = null;

	public String getHKMerchNo() {
		return m_HKMerchNo;
	}

	public void setHKMerchNo(String a_HKMerchNo) {
		m_HKMerchNo = a_HKMerchNo;
	}

	public String Build() {
		StringBuilder sbBody = new StringBuilder();

		sbBody.append(m_HKMerchNo);
		sbBody.append(m_TerminalID);
		SetPlainTextMessageLength(null);
		SetTotalLength(sbBody.length() + GetHeaderLength() - 4);
		SetMessageType("0010");

		sbBody.insert(0, super.Build());

		return sbBody.toString();
	}

}
