/*
 * Parses the register reply. After the inherited header is read, the cursor buff_pos walks the
 * byte array bin through five fixed-width fields in order: an 8-byte terminal ID, then four hex
 * text fields of 32, 16, 32 and 16 characters that are converted to bytes. Parse returns false as
 * soon as the header fails or too few bytes remain for the next field, and fields already read
 * stay set. The getters and setters use different names from the fields they reach.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.String2Hex;

public class P_WebPosRegisterResponse extends P_WebPosHeader {
	private String m_TerminalID = null;
	private byte[] m_MacKey = null;
	private byte[] m_MacKeyCheckValue = null;
	private byte[] m_PinKey = null;
	private byte[] m_PinKeyCheckValue = null;

	public String getTerminalId() {
		return m_TerminalID;
	}

	public byte[] getMac() {
		return m_MacKey;
	}

	public byte[] getMacVerify() {
		return m_MacKeyCheckValue;
	}

	public byte[] getPinBlock() {
		return m_PinKey;
	}

	public byte[] getPinBlockVerify() {
		return m_PinKeyCheckValue;
	}

	public void setTerminalId(String terminalId) {
		m_TerminalID = terminalId;
	}

	public void setMac(byte[] mac) {
		m_MacKey = mac;
	}

	public void setMacVerify(byte[] macVerify) {
		m_MacKeyCheckValue = macVerify;
	}

	public void setPinBlock(byte[] pinBlock) {
		m_PinKey = pinBlock;
	}

	public void setPinBlockVerify(byte[] pinBlockVerify) {
		m_PinKeyCheckValue = pinBlockVerify;
	}

	public boolean Parse(String a_Buffer) {
		// bin and buff_pos are read right after the header parse, so it has to come first; the
		// body then needs at least 8 more bytes for the terminal ID.
		if( !super.Parse(a_Buffer) || (buff_pos > bin.length - 8)) {
			return false;
		}

		byte[] data = new byte[8];

		System.arraycopy(bin, buff_pos, data, 0, data.length);
		m_TerminalID = new String(data);
		buff_pos += data.length;

		data = new byte[32];
		// Written as buff_pos > bin.length - n, the test means "fewer than n bytes left"; with 40
		// bytes and buff_pos 16 only 24 remain, under 32, so Parse stops.
		if(buff_pos > bin.length - data.length) {
			return false;
		}
		System.arraycopy(bin, buff_pos, data, 0, data.length);
		buff_pos += data.length;
		m_MacKey = String2Hex.Hex2Bin(new String(data));

		data = new byte[16];
		if(buff_pos > bin.length - data.length) {
			return false;
		}
		System.arraycopy(bin, buff_pos, data, 0, data.length);
		buff_pos += data.length;
		m_MacKeyCheckValue = String2Hex.Hex2Bin(new String(data));

		data = new byte[32];
		if(buff_pos > bin.length - data.length) {
			return false;
		}
		System.arraycopy(bin, buff_pos, data, 0, data.length);
		buff_pos += data.length;
		m_PinKey = String2Hex.Hex2Bin(new String(data));

		data = new byte[16];
		if(buff_pos > bin.length - data.length) {
			return false;
		}
		System.arraycopy(bin, buff_pos, data, 0, data.length);
		buff_pos += data.length;
		m_PinKeyCheckValue = String2Hex.Hex2Bin(new String(data));

		return true;
	}
}
