/*
 * Builds one binary request from the inherited header followed by the merchant number, the
 * terminal id, a length-prefixed name, a card number, and length-prefixed id and phone values.
 * buildByte sets the header's total length and message type, renders the header with
 * super.Build(), and then copies each part into one array at running offsets. The terminal id
 * comes from the inherited m_TerminalID. termnumber and the three _len fields are stored but not
 * read by buildByte.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.StringUtil;

import java.io.UnsupportedEncodingException;

public class CardChekRequest extends P_WebPosHeader
{
	private String termnumber; // 终端号
	private String merchnumner; // 商户号
	private String name; // 姓名
	private String name_len; // 姓名长度
	private String card; // 卡号
	private String credentialsNo; // 身份证
	private String credentialsNo_len; // 身份证长度
	private String phone; // 手机号
	private String phone_len; // 手机号长度
	
	
	public String getTermnumber()
	{
		return termnumber;
	}
	
	
	
	public void setTermnumber(String termnumber)
	{
		this.termnumber = termnumber;
	}



	public String getMerchnumner()
	{
		return merchnumner;
	}

	public void setMerchnumner(String merchnumner)
	{
		this.merchnumner = merchnumner;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getCard()
	{
		return card;
	}

	public void setCard(String card)
	{
		this.card = card;
	}

	public String getCredentialsNo()
	{
		return credentialsNo;
	}

	public void setCredentialsNo(String credentialsNo)
	{
		this.credentialsNo = credentialsNo;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	// ----------服务包体
	public byte[] buildByte()
	{

		StringBuilder logon = new StringBuilder();
		// The name gets a two-digit length prefix, so a name with a StringUtil.length of 2 becomes
		// "02" followed by the name; a length above 99 makes the prefix longer than two digits.
		logon.append(String.format("%02d", StringUtil.length(name))).append(name);

		// The id and phone each get a three-digit prefix; an 18-character id and an 11-character
		// phone give 3+18+3+11 = 35 bytes when every character encodes to one byte.
		byte[] packbyte = (String.format("%03d", StringUtil.length(credentialsNo)) + credentialsNo
				+ String.format("%03d", StringUtil.length(phone)) + phone).getBytes();

		// Both an empty id and a real one reserve a slot: an empty id reserves 8 bytes, and any
		// other id reserves its own length.
		int terminalLen = "".equals(m_TerminalID) ? 8 : m_TerminalID.length();
		// The 20 is the fixed card slot; the sum also adds the header length and subtracts 4.
		SetTotalLength(merchnumner.length() + terminalLen + StringUtil.length(logon.toString()) + 20
				+ packbyte.length + super.GetHeaderLength()-4);

		SetPlainTextMessageLength(null);

		SetMessageType("0138");

		String headstr = super.Build();

		byte[] header = headstr.getBytes();

		byte[] cardbyte = new byte[20];

		// The card is copied left-aligned into the 20-byte slot and the remaining bytes stay zero;
		// a card longer than 20 characters makes arraycopy throw.
		System.arraycopy(card.getBytes(), 0, cardbyte, 0, card.length());

		byte[] sendstr = new byte[headstr.length() + merchnumner.length() + terminalLen
				+ StringUtil.length(logon.toString()) + cardbyte.length + packbyte.length];

		System.arraycopy(header, 0, sendstr, 0, headstr.length());

		System.arraycopy(merchnumner.getBytes(), 0, sendstr, headstr.length(), merchnumner.length());
		// An empty or all-zero terminal id is sent as 8 zero bytes
		if ("".equals(m_TerminalID) || "00000000".equals(m_TerminalID))
		{
			byte[] pby = new byte[8];
			System.arraycopy(pby, 0, sendstr, headstr.length() + merchnumner.length(), pby.length);

		} else
		{
			System.arraycopy(m_TerminalID.getBytes(), 0, sendstr, headstr.length() + merchnumner.length(),
					m_TerminalID.length());
		}

		try
		{
			// The logon text is encoded as GBK here; if that throws, the stack trace is printed
			// and the logon slot keeps its zero bytes.
			System.arraycopy(logon.toString().getBytes("GBK"), 0, sendstr,
					headstr.length() + merchnumner.length() + terminalLen,
					StringUtil.length(logon.toString()));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		System.arraycopy(cardbyte, 0, sendstr, headstr.length() + merchnumner.length() + terminalLen
				+ StringUtil.length(logon.toString()), cardbyte.length);

		System.arraycopy(packbyte, 0, sendstr, headstr.length() + merchnumner.length() + terminalLen
				+ StringUtil.length(logon.toString()) + cardbyte.length, packbyte.length);

		return sendstr;
	}

}
