/*
 * Holds data for an alert: four fixed display strings, plus encrypted bytes, a decrypted-message
 * length and a pay context that callers set and read back.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.bean.PayContext;

public class AlertData {

	/**
	 * Fixed lines returned by the getters; the class offers no way to change them.
	 */
	private final String msg1 = "可用:|M089101";
	private final String msg2 = "账面:|M076088";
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
}
