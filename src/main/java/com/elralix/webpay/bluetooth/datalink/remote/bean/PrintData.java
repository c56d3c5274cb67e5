/*
 * Builds receipt text from a template string, with a footer and transaction metadata kept
 * alongside. GetPrintData swaps %name% placeholders for marker tokens: a letter followed by two
 * three-digit numbers. It picks one of two token tables depending on the transaction type.
 * GetConfirmPrintData instead fills the same placeholders with real values from a CUPData and
 * appends the footer. Every substitution uses String.replace, so each occurrence of a placeholder
 * is replaced.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.bean.PayContext;

public class PrintData {
	/**
	 * The encrypted bytes, decrypted length, return code and error message are plain holders. The
	 * setters store references exactly as passed.
	 */
	private byte[] m_EncryptedData = null;
	private short m_DecryptMessageLength = 0;
	private PayContext m_Context = null;
	private String m_Template = null;
	private String m_Footer = null;

	public PrintData(String p_Template,String p_Footer) {
		m_Template = p_Template;
		m_Footer = p_Footer;
	}

	/**
	 * @return the m_Context
	 */
	public PayContext GetPayContext() {
		return m_Context;
	}

	/**
	 * @param p_Context
	 *            the m_Context to set
	 */
	public void SetPayContext(PayContext p_Context) {
		m_Context = p_Context;
	}

	/**
	 * @return the m_EncryptedData
	 */
	public byte[] GetEncryptedData() {
		return m_EncryptedData;
	}

	public short GetDecryptMessageLength() {
		return m_DecryptMessageLength;
	}

	public void SetDecryptMessageLength(short value) {
		m_DecryptMessageLength = value;
	}

	public void SetEncryptedData(byte[] p_EncryptedData) {
		m_EncryptedData = p_EncryptedData;
	}

	/**
	 * @return the m_Footer
	 */
	public String GetFooter() {
		return m_Footer;
	}

	private String m_RetCode = null;
	private String m_ErrorMessage = null;

	public String GetRetCode() {
		return m_RetCode;
	}

	public void SetRetCode(String value) {
		m_RetCode = value;
	}

	public String GetErrorMessage() {
		return m_ErrorMessage;
	}

	public void SetErrorMessage(String value) {
		m_ErrorMessage = value;
	}
	
	/**
	 * A type of 100 selects the GetPrintDataBackout token table; any other value uses the table
	 * below. The footer is not appended on this path.
	 */
	public String GetPrintData(int nTransType) {
		String printData = "";
		if (nTransType==100) {
			printData = GetPrintDataBackout();
		}else{
			printData= m_Template;
			// Placeholders missing from this list, such as %orderid% and %nowtime%, stay in the
			// output unchanged.
			printData = printData.replace("%cardowner%", "|C130153"); // 130字节卡名
			printData = printData.replace("%terminalid%", "|C016023"); // 016字节终端号
			// %voidauthno% becomes a single space here rather than a token.
			printData = printData.replace("%voidauthno%", " "); // 原授权号
			printData = printData.replace("%ylmid%", "|C235249"); // 银联商户号
			printData = printData.replace("%ylterm%", "|C227234"); // 银联终端号
			printData = printData.replace("%issuer%", "|C154183"); // 发卡行
			printData = printData.replace("%acquirer%", "|C184213"); // 收单行
			printData = printData.replace("%cardno%", "|C056075"); // 56字节卡号
			printData = printData.replace("%expired%", "|C214220"); // 失效期
			printData = printData.replace("%referno%", "|C076087"); // 参考号
			printData = printData.replace("%batch%", "|C221226"); // 批次号
			printData = printData.replace("%authno%", "|C110115"); // 授权码
			printData = printData.replace("%amount%", "|M044055"); // 44字节金额
			// %tradetime% expands into six tokens joined as A/B/C D:E:F, laying out a date and a
			// time.
			printData = printData
					.replace(
							"%tradetime%",
							"|C116119/|C120121/|C122123 |C124125:|C126127:|C128129");// 116字节时间
		}
		return printData;
	}
	
	/**
	 * Same placeholder set as the default table but with different marker numbers. The card-name
	 * and card-number comments below give the starting offsets 156 and 76.
	 */
	private String GetPrintDataBackout() {
		String printData= m_Template;
		printData = printData.replace("%cardowner%", "|C156179"); // 156字节卡名
		printData = printData.replace("%terminalid%", "|C016023"); // 016字节终端号
		printData = printData.replace("%voidauthno%", " "); // 原授权号
		printData = printData.replace("%ylmid%", "|C261275"); // 银联商户号
		printData = printData.replace("%ylterm%", "|C253260"); // 银联终端号
		printData = printData.replace("%issuer%", "|C180209"); // 发卡行
		printData = printData.replace("%acquirer%", "|C210239"); // 收单行
		printData = printData.replace("%cardno%", "|C076095"); // 76字节卡号
		printData = printData.replace("%expired%", "|C240246"); // 失效期
		printData = printData.replace("%referno%", "|C096107"); // 参考号
		printData = printData.replace("%batch%", "|C247252"); // 批次号
		printData = printData.replace("%authno%", "|C130135"); // 授权码
		printData = printData.replace("%amount%", "|M064075"); // 64字节金额
		printData = printData
				.replace(
						"%tradetime%",
						"|C142145/|C146147/|C148149 |C150151:|C152153:|C154155");// 142字节时间
		return printData;
	}

	/**
	 * Every CUPData getter used here must return non-null, because String.replace throws
	 * NullPointerException on a null replacement.
	 */
	public String GetConfirmPrintData(CUPData cupData) {
		String printData = m_Template;
		printData = printData.replace("%voidauthno%", cupData.GetUPVoidTermSerial()); // 原授权号
		printData = printData.replace("%ylmid%", cupData.GetCUPMerchNo()); // 银联商户号
		printData = printData.replace("%ylterm%", cupData.GetCUPTermNo()); // 银联终端号
		printData = printData.replace("%issuer%", cupData.GetCUPIssueInst()); // 发卡行
		printData = printData.replace("%acquirer%", cupData.GetCUPRecvInst()); // 收单行
		printData = printData.replace("%cardno%", cupData.GetUPCardNo()); // 卡号
		printData = printData.replace("%cardowner%", cupData.GetUPUserName()); // 卡名
		printData = printData.replace("%expired%",cupData.GetCUPCardExpDate()); // 失效期
		printData = printData.replace("%referno%", cupData.GetCUPRefNo()); // 参考号
		printData = printData.replace("%batch%", cupData.GetCUPBatchNo()); // 批次号
		// The raw amount is read as an integer count of hundredths. For example, "12345" gives
		// 12345 / 100 = 123.45, formatted as "123.45". A non-numeric value throws
		// NumberFormatException to the caller.
		String amount = String.format("%.02f", Double.parseDouble(cupData.GetCUPAmount())/100); 
		printData = printData.replace("%amount%", amount); // 金额
		printData = printData.replace("%nowtime%", cupData.GetUPTime()); // 交易时间
		printData = printData.replace("%terminalid%", cupData.GetupHKTermNo()); // 终端号
		printData = printData.replace("%orderid%", cupData.GetUPOrderNo()); // 订单号
		
		
		printData = printData.replace("%authno%", cupData.GetCUPTermSerial()); // 授权码
		// %nowtime% and %tradetime% both receive the same GetUPTime value.
		printData = printData.replace("%tradetime%",cupData.GetUPTime());// 时间
		// Only this confirm path adds the footer, separated by a newline.
		printData = printData + "\n" + m_Footer;
		return printData;


	}
}
