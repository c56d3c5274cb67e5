/*
 * Parses the reprint verification reply. After the inherited header, it reads a run of fields from
 * bin at the cursor buff_pos: a 2-digit length with the outside order number, a 20-byte order
 * number, a 2-digit length with the cashier, a 15-byte merchant ID, an 8-byte terminal, and a
 * 2-digit length with the organisation ID. Fields with a length prefix take their size from the
 * digits just read, so a wrong length shifts every later field. The setters let the same bean be
 * filled by hand.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.L;

public class P_WebPosVerifyReprintResponse extends P_WebPosHeader {
	// 外部订单号长度
	private String outorder_len;
	// 外部订单号
	private String outorder;
	// 订单号
	private String hkorder;
	// 收银员长度
	private String cashier_len;
	// 收银员
	private String cashier;
	// 商户ID
	private String merid;
	// 终端号
	private String terminal;
	// 机构ID长度
	private String organId_len;
	// 机构ID
	private String organId;

	@Override
	public boolean Parse(String a_Buffer) {
		// The body reads start from buff_pos as the header parse leaves it, so the header must be
		// parsed first.
		if (!super.Parse(a_Buffer)) {
			return false;
		}
		// The try covers only NumberFormatException, so a length prefix that is not digits makes
		// Parse return false instead of throwing.
		try {
			
			byte[] data = new byte[2];
			if ((buff_pos > bin.length - data.length)) {
				return false;
			}
			System.arraycopy(bin, buff_pos, data, 0, data.length);
			outorder_len = new String(data);
			L.d(P_WebPosTNinfoResponse.class, "外部订单号长度" +
						" outorder_len:" + outorder_len + "\n");
			buff_pos += data.length;
			
			// The two digits give the byte count: "05" reads the next five bytes, and "00" reads
			// none and leaves outorder empty.
			data = new byte[Integer.valueOf(outorder_len)];
			if ((buff_pos > bin.length - data.length)) {
				return false;
			}
			System.arraycopy(bin, buff_pos, data, 0, data.length);
			outorder = new String (data);
			L.d(P_WebPosTNinfoResponse.class, "外部订单号" +
					" outorder:" + outorder + "\n");
			buff_pos += data.length;
			
			data = new byte[20];
			if ((buff_pos > bin.length - data.length)) {
				return false;
			}
			System.arraycopy(bin, buff_pos, data, 0, data.length);
			hkorder = new String(data);
			// Only the text from index 4 on is kept, so a 20-byte field yields a 16-character
			// hkorder.
			hkorder = hkorder.substring(4);
			L.d(P_WebPosTNinfoResponse.class, "Acme订单号hkorder:" + hkorder
					+ "\n");
			buff_pos += data.length;
			
			data = new byte[2];
			if ((buff_pos > bin.length - data.length)) {
				return false;
			}
			System.arraycopy(bin, buff_pos, data, 0, data.length);
			cashier_len = new String (data);
			L.d(P_WebPosTNinfoResponse.class, "收银员长度" +
					" cashier_len:" + cashier_len + "\n");
			buff_pos += data.length;
			
			data = new byte[Integer.valueOf(cashier_len)];
			if ((buff_pos > bin.length - data.length)) {
				return false;
			}
			System.arraycopy(bin, buff_pos, data, 0, data.length);
			// new String(data) here, and in the other fields, decodes with the platform default
			// charset.
			cashier = new String(data);
			L.d(P_WebPosTNinfoResponse.class, "收银员" + " cashier:"
					+ cashier + "\n");
			buff_pos += data.length;
			
			data = new byte[15];
			if ((buff_pos > bin.length - data.length)) {
				return false;
			}
			System.arraycopy(bin, buff_pos, data, 0, data.length);
			merid = new String(data);
			L.d(P_WebPosTNinfoResponse.class, "Acme商户ID" + "merid:"
					+ merid + "\n");
			buff_pos += data.length;
			
			data = new byte[8];
			if ((buff_pos > bin.length - data.length)) {
				return false;
			}
			System.arraycopy(bin, buff_pos, data, 0, data.length);
			terminal = new String(data);
			L.d(P_WebPosTNinfoResponse.class, "Acme终端号" + " terminal:"
					+ terminal + "\n");
			buff_pos += data.length;
			
			data = new byte[2];
			if ((buff_pos > bin.length - data.length)) {
				return false;
			}
			System.arraycopy(bin, buff_pos, data, 0, data.length);
			organId_len = new String (data);
			L.d(P_WebPosTNinfoResponse.class, "机构ID长度" +
					" organId_len:" + organId_len + "\n");
			buff_pos += data.length;
			
			// Integer.valueOf accepts a sign, so "-1" reaches new byte[-1] and throws
			// NegativeArraySizeException, which the catch does not cover.
			data = new byte[Integer.valueOf(organId_len)];
			if ((buff_pos > bin.length - data.length)) {
				return false;
			}
			System.arraycopy(bin, buff_pos, data, 0, data.length);
			// organId is the last field read; buff_pos is not advanced after it, and any bytes
			// that follow are ignored.
			organId = new String(data);
			L.d(P_WebPosTNinfoResponse.class, "机构ID" + " organId:"
					+ organId + "\n");

		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public String getOutorder_len() {
		return outorder_len;
	}

	public void setOutorder_len(String outorder_len) {
		this.outorder_len = outorder_len;
	}

	public String getOutorder() {
		return outorder;
	}

	public void setOutorder(String outorder) {
		this.outorder = outorder;
	}

	public String getHkorder() {
		return hkorder;
	}

	public void setHkorder(String hkorder) {
		this.hkorder = hkorder;
	}

	public String getCashier_len() {
		return cashier_len;
	}

	public void setCashier_len(String cashier_len) {
		this.cashier_len = cashier_len;
	}

	public String getCashier() {
		return cashier;
	}

	public void setCashier(String cashier) {
		this.cashier = cashier;
	}

	public String getMerid() {
		return merid;
	}

	public void setMerid(String merid) {
		this.merid = merid;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getOrganId_len() {
		return organId_len;
	}

	public void setOrganId_len(String organId_len) {
		this.organId_len = organId_len;
	}

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

}
