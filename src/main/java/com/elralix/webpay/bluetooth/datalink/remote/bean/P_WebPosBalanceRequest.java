/*
 * Builds a balance request as raw bytes. BuildMe checks that POS-built data is present, forms a
 * body of merchant number plus terminal ID followed by that data, sets the total length, and puts
 * the header text from P_WebPosHeader.Build in front.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.L;

public class P_WebPosBalanceRequest extends P_WebPosHeader {
	
	
	private String m_HKMerchNo = null;
	private byte[] m_DataBuildByPOS = null;
	
	public String getHKMerchNo() {
		return m_HKMerchNo;
	}

	public void setHKMerchNo(String merchNo) {
		m_HKMerchNo = merchNo;
	}
	
	
	public byte[] GetDataBuildByPOS()
	{
		return m_DataBuildByPOS;
	}
	
	public void SetDataBuildByPOS(byte[] data) {
		m_DataBuildByPOS = data;
	}
	
	
	/**
	 * Replaces the header-field checks with one rule: the POS-built data must be non-null and
	 * non-empty, otherwise BuildMe returns null.
	 */
	@Override
	protected boolean ValidRequest() {
		if (m_DataBuildByPOS == null || m_DataBuildByPOS.length ==0) {
			L.d(P_WebPosBalanceRequest.class, "Invalid data build by pos.");	
			return false;
		}
		
		return true;
	}
	
	public byte[] BuildMe()
	{
		if (!ValidRequest())
			return null;
		
		//Build the real message body
		String body = m_HKMerchNo + m_TerminalID;
		byte[] headerBody = body.getBytes();
		//Append the data build by pos
		byte[] headerBodyAdddata = new byte[headerBody.length + m_DataBuildByPOS.length];
		System.arraycopy(headerBody, 0, headerBodyAdddata, 0, headerBody.length);
		// The combined body length sets the total length, which leaves out the 4-character
		// total-length field itself: 30 body bytes plus 50 data bytes give 80 + 69 - 4 = 145.
		System.arraycopy(m_DataBuildByPOS, 0, headerBodyAdddata, headerBody.length, m_DataBuildByPOS.length);
		
		//Calc the total length
		SetTotalLength(headerBodyAdddata.length+GetHeaderLength()-4);		
		
		//Build the Header
		String header = super.Build();
		
		//Build the result
		byte[] msg = new byte[headerBodyAdddata.length+header.length()];
		// The header's character count is used as its byte count, both for sizing msg and as the
		// offset where the body starts.
		System.arraycopy(header.getBytes(), 0, msg, 0, header.length());
		System.arraycopy(headerBodyAdddata, 0, msg, header.length(), headerBodyAdddata.length);
		
		return msg;
	}
}
