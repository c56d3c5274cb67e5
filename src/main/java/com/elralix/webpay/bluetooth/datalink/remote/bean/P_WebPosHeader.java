/*
 * Handles the fixed-layout header shared by these messages. Parse turns hex text into bin and
 * reads the seven header fields in order, leaving buff_pos just past them so subclasses read the
 * body from there. Build works the other way for requests: it assembles header text from the
 * terminal ID, the current time and the set fields, then prefixes two 4-digit length fields.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.String2Hex;

import java.text.SimpleDateFormat;
import java.util.Date;

public class P_WebPosHeader {

	private int m_TotalLength = 0;// 总长度
	private String m_PlainTextMessageLength = null;
	private String m_SeqNumber = null;
	private String m_MessageType = null;// 消息类型
	private String m_MessageDate = null;
	private String m_RetCode = null;
	private String m_ErrorMessage = null;
	protected String m_TerminalID = null;
	private String m_POSType = null;
	private String m_POSVersion = null;

	/**
	 * Read cursor and decoded bytes shared with subclasses; buff_pos starts at 0 and is only
	 * advanced, so each subclass parse continues from where the header parse stopped.
	 */
	protected int buff_pos = 0;
	protected byte[] bin = null;

	public P_WebPosHeader() {

	}

	/**
	 * Header length in bytes, including both length fields
	 * 
	 * @return
	 */
	public int GetHeaderLength() {
		// Sums to 69: total length 4, plain-text length 4, sequence number 24, message type 4,
		// date 14, return code 3, error message 16, the same widths Parse reads.
		return 4 + 4 + 24 + 4 + 14 + 3 + 16;
	}

	public int GetTotalLength() {
		return m_TotalLength;
	}

	public String GetPlainTextMessageLength() {
		return m_PlainTextMessageLength;
	}

	public String GetSeqNumber() {
		return this.m_SeqNumber;
	}

	public String GetMessageType() {
		return this.m_MessageType;
	}

	public String GetMessageDate() {
		return this.m_MessageDate;
	}

	public String GetRetCode() {
		return this.m_RetCode;
	}

	public String GetErrorMessage() {
		return this.m_ErrorMessage;
	}

	public void SetTotalLength(int total) {
		m_TotalLength = total;
	}

	public void SetPlainTextMessageLength(String plain) {
		m_PlainTextMessageLength = plain;
	}

	public void SetSeqNumber(String pos) {
		this.m_SeqNumber = pos;
	}

	public void SetMessageType(String type) {
		this.m_MessageType = type;
	}

	public void SetMessageDate(String date) {
		this.m_MessageDate = date;
	}

	public void SetRetCode(String code) {
		this.m_RetCode = code;
	}

	public void SetErrorMessage(String message) {
		this.m_ErrorMessage = message;
	}
	
	public String GetTerminalID() {
		return this.m_TerminalID;
	}
	
	public String GetPOSType() {
		return this.m_POSType;
	}
	
	public String GetPOSVersion() {
		return this.m_POSVersion;
	}

	public void SetTerminalID(String terminalID) {
		this.m_TerminalID = terminalID;
	}
	
	public void SetPOSType(String posType) {
		this.m_POSType = posType;
	}
	
	public void SetPOSVersion(String posVersion) {
		this.m_POSVersion = posVersion;
	}
	
	public boolean Parse(String hex) {
		if (hex == null || hex.length() == 0) {
			return false;
		}

		bin = String2Hex.Hex2Bin(hex);
		
		// The header reads add up to exactly GetHeaderLength, so this check keeps every fixed read
		// below inside bin; subclasses check the body lengths themselves.
		if (bin.length < GetHeaderLength()) {
			return false;
		}
		

		try {
			byte[] temp = new byte[4];
			
			// 解析总长度
			System.arraycopy(bin, buff_pos, temp, 0, temp.length);
			// The first 4 bytes are read as decimal text: non-numeric text throws
			// NumberFormatException and ends in the catch, and zero or negative returns false
			// before any other field is read.
			m_TotalLength = Integer.parseInt(new String(temp));
			L.d(P_WebPosHeader.class, "总长度:" + m_TotalLength + "\n");
			if (m_TotalLength <= 0) {
				return false;
			} else {
				buff_pos += temp.length;
				// 解析消息体长度
				System.arraycopy(bin, buff_pos, temp, 0, temp.length);
				m_PlainTextMessageLength = new String(temp);
				
				L.d(P_WebPosHeader.class, "消息体长度:" + m_PlainTextMessageLength+ "\n");
				
				buff_pos += temp.length;
				// 解析消息流水号
				temp = new byte[24];
				System.arraycopy(bin, buff_pos, temp, 0, temp.length);
				m_SeqNumber = new String(temp);
				L.d(P_WebPosHeader.class, "消息流水号:" + m_SeqNumber+ "\n");
				buff_pos += temp.length;
				// 解析消息类型
				temp = new byte[4];
				System.arraycopy(bin, buff_pos, temp, 0, temp.length);
				m_MessageType = new String(temp);
				
				L.d(P_WebPosHeader.class, "消息类型:" + m_MessageType+ "\n");
				
				buff_pos += temp.length;
				// 消息发出时间
				temp = new byte[14];
				System.arraycopy(bin, buff_pos, temp, 0, temp.length);
				m_MessageDate = new String(temp);
				
				L.d(P_WebPosHeader.class, "消息发出时间:" + m_MessageDate+ "\n");
				
				buff_pos += temp.length;
				// 返回码
				temp = new byte[3];
				System.arraycopy(bin, buff_pos, temp, 0, temp.length);
				m_RetCode = new String(temp);
				
				L.d(P_WebPosHeader.class, "返回码:" + m_RetCode+ "\n");
				
				buff_pos += temp.length;
				// 解析错误消息
				temp = new byte[16];
				System.arraycopy(bin, buff_pos, temp, 0, temp.length);
				// Lowers the length by one for each zero byte in the 16-byte field, then keeps
				// that many leading bytes. For example, 5 text bytes plus 11 zero bytes give a
				// 5-byte message decoded as GB2312, while 16 zero bytes leave m_ErrorMessage null.
				int actualLen = temp.length;
				for (int i = actualLen - 1; i >= 0; i--) {
					if (temp[i] == 0)
						actualLen = actualLen - 1;
				}
				if (actualLen != 0) {
					byte[] temp1 = new byte[actualLen];
					System.arraycopy(temp, 0, temp1, 0, temp1.length);
					m_ErrorMessage = new String(temp1, "gb2312");
				}
				
				String realMessage = m_ErrorMessage == null ? "null" : m_ErrorMessage;
				L.d(P_WebPosHeader.class, "错误信息:" + realMessage + "\n");
				buff_pos += temp.length;

				// Parse result success
				return true;
			}
		} catch (Exception e) {
			L.d(P_WebPosHeader.class, e.toString());
			return false;
		}
	}

	/**
	 * Fails if the total length is zero, the plain-text length is not exactly 4 characters, or any
	 * of the sequence number, type, date, return code or error message is null or empty.
	 */
	protected boolean ValidRequest() {
		if (m_TotalLength == 0 
				|| (m_PlainTextMessageLength == null || m_PlainTextMessageLength.length() != 4)
				|| (m_SeqNumber == null || m_SeqNumber.length() == 0)
				|| (m_MessageType == null || m_MessageType.length() ==0) 
				|| (m_MessageDate == null || m_MessageDate.length() ==0)
				|| (m_RetCode == null || m_RetCode.length() == 0)
				|| (m_ErrorMessage == null || m_ErrorMessage.length() == 0)) {
			
			
			return false;
		}
		
		return true;
	}

	protected String Build() {
		StringBuilder msg = new StringBuilder();

		// Build Message Header
		Date date = new Date();
		SimpleDateFormat fmt1 = new SimpleDateFormat("MMddHHmmss");
		
		
		// The current time is appended twice from the same Date, once as MMddHHmmss and once as
		// yyyyMMddHHmmss; the return code and error message are always sent as zeros.
		msg.append(m_TerminalID);//8 bytes

		msg.append(fmt1.format(date));//10 bytes

		msg.append(m_SeqNumber);//24 bytes

		msg.append(m_MessageType);//4 bytes
		
		SimpleDateFormat fmt2 = new SimpleDateFormat("yyyyMMddHHmmss");
		msg.append(fmt2.format(date));//14 bytes
		
		msg.append("000");//3 bytes
		
		msg.append("0000000000000000");//16 bytes
		
		L.d(P_WebPosHeader.class, "报文头格式(不包含消息体长度61位):" + msg.toString() + "\n");
		
		// The plain-text length uses the set value when there is one, otherwise the total length
		// padded to four digits, so 145 becomes 0145.
		String text = null;
		if (m_PlainTextMessageLength != null) {
			text = m_PlainTextMessageLength;
			msg.insert(0, text);
		}
		else {
			text = String.format("%04d", m_TotalLength);
			msg.insert(0, text);
		}
		
		
		// This is inserted at position 0 after the plain-text length, so the total length ends up
		// first in the output.
		text = String.format("%04d", m_TotalLength);
		msg.insert(0, text);
		
		L.d(P_WebPosHeader.class, "报文头格式(包含消息体长度和总长度69位):" + msg.toString()+ "\n" );
		

		return msg.toString();
	}


}
