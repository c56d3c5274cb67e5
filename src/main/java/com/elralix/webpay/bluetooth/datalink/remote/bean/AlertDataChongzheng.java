/*
 * Holds data for the chongzheng alert: one fixed first display line and three more fixed lines,
 * plus settable encrypted bytes, a decrypted length and a pay context. It also carries a return
 * code and an error message that callers set and read.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.bean.PayContext;

public class AlertDataChongzheng {

	/**
	 * Fixed display text returned by getMsg1(); no setter exists for any of the four lines.
	 */
	private final String msg1 = "冲正成功";
	private final String msg2 = "";
	private final String msg3 = "";
	private final String msg4 = "";

	public String getMsg1() {
		return msg1;
	}

	public String getMsg2() {
		return msg2;
	}

	public String getMsg3() {
		return msg3;
	}

	public String getMsg4() {
		return msg4;
	}

	private byte[] m_EncryptedData = null;
	private short m_DecryptMessageLength = 0;

	private PayContext m_Context = null;
	/**
	 * Both start null and stay null until SetRetCode or SetErrorMessage is called.
	 */
	private String m_RetCode = null;
	private String m_ErrorMessage = null;

	public PayContext GetPayContext() {
		return m_Context;
	}

	public void SetPayContext(PayContext context) {
		m_Context = context;
	}

	public byte[] GetEncryptedData() {
		return m_EncryptedData;
	}

	public short GetDecryptMessageLength() {
		return m_DecryptMessageLength;
	}

	public void SetDecryptMessageLength(short len) {
		m_DecryptMessageLength = len;
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show through
	 * GetEncryptedData().
	 */
	public void SetEncryptedData(final byte[] data) {
		m_EncryptedData = data;
	}

	
	public String GetRetCode() {
		return m_RetCode;
	}

	public void SetRetCode(String retCode) {
		this.m_RetCode = retCode;
	}

	public String GetErrorMessage() {
		return m_ErrorMessage;
	}

	public void SetErrorMessage(String errorMessage) {
		this.m_ErrorMessage = errorMessage;
	}
}
