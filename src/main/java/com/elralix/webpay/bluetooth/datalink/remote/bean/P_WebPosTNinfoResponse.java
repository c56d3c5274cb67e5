/*
 * Parses the T+0 query reply. Once the inherited header is read, buff_pos steps through bin field
 * by field: fixed widths for the flag (1), limit (12) and remaining amount (12), then a 3-digit
 * length before each GB2312 prompt text. Each prompt is followed by a 2-character kind. The
 * fee-prompt group is optional: if the bytes end right after the first kind, Parse returns true
 * and leaves those fields null. A field that does not fit makes Parse return false, and earlier
 * values stay set.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.L;

import java.io.UnsupportedEncodingException;

public class P_WebPosTNinfoResponse extends P_WebPosHeader {
	//t+0 标识(1)
	private String T0_flag;
	//t+0限额(12)
	private String T0_limit;
	//剩余金额(12)
	private String T0_surplus;
	//查询提示语标识(3)
	private String T0_tipslen;
	//提示语
	private String T0_tips;
	//提示语的种类(2)
	private String T0_status;
	//免手续费提示语标识(3)
	private String T0_feetipslen;
	//免手续费提示语
	private String T0_feetips;
	//提示语的种类(2)
	private String T0_feetipsStatus;


	public String getT0_flag() {
		return T0_flag;
	}

	public String getT0_limit() {
		return T0_limit;
	}

	public String getT0_surplus() {
		return T0_surplus;
	}

	public String getT0_tipslen() {
		return T0_tipslen;
	}

	public String getT0_tips() {
		return T0_tips;
	}

	public String getT0_status() {
		return T0_status;
	}

	public String getT0_feetipslen() {
		return T0_feetipslen;
	}

	public String getT0_feetips() {
		return T0_feetips;
	}

	public String getT0_feetipsStatus() {
		return T0_feetipsStatus;
	}

	/**
	 * Returns false if the header parse fails; a length field that is not a number throws
	 * NumberFormatException out of Parse, since nothing here catches it.
	 */
	public boolean Parse(String a_Buffer) {
		if (!super.Parse(a_Buffer)) {
			return false;
		}

		byte[] data = new byte[1];
		// Each check returns false when fewer bytes remain than the field needs; with 20 bytes and
		// buff_pos 10, a 12-byte field fails because 10 > 8.
		if ((buff_pos > bin.length - data.length)) {
			return false;
		}
		System.arraycopy(bin, buff_pos, data, 0, data.length);
		T0_flag = new String(data);
		L.d(P_WebPosTNinfoResponse.class, "T+0标识T0_flag:" + T0_flag + "\n");
		buff_pos += data.length;
		
		data = new byte[12];
		if ((buff_pos > bin.length - data.length)) {
			return false;
		}
		System.arraycopy(bin, buff_pos, data, 0, data.length);
		T0_limit = new String(data);
		L.d(P_WebPosTNinfoResponse.class, "T+0限额T0_limit:" + T0_limit + "\n");
		buff_pos += data.length;
		
		data = new byte[12];
		if ((buff_pos > bin.length - data.length)) {
			return false;
		}
		System.arraycopy(bin, buff_pos, data, 0, data.length);
		T0_surplus = new String(data);
		L.d(P_WebPosTNinfoResponse.class, "T+0剩余金额T0_surplus:" + T0_surplus + "\n");
		buff_pos += data.length;

		data = new byte[3];
		if ((buff_pos > bin.length - data.length)) {
			return false;
		}
		System.arraycopy(bin, buff_pos, data, 0, data.length);
		T0_tipslen = new String (data);
		L.d(P_WebPosTNinfoResponse.class, "T+0查询提示语标识（提示语的长度，值为000则无提示语）T0_tipslen:" + T0_tipslen + "\n");
		buff_pos += data.length;
		// The 3-digit text sets the size of the prompt; "000" gives an empty array and an empty
		// T0_tips, and "015" reads 15 bytes.
		data = new byte[Integer.valueOf(T0_tipslen)];
		if ((buff_pos > bin.length - data.length)) {
			return false;
		}
		System.arraycopy(bin, buff_pos, data, 0, data.length);
		try {
			// If GB2312 is not supported, the stack trace is printed and T0_tips stays null, while
			// the cursor still moves past the bytes.
			T0_tips = new String (data,"gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		L.d(P_WebPosTNinfoResponse.class, "T+0提示语T0_tips:" + T0_tips + "\n");
		buff_pos += data.length;
		
		data = new byte[2];
		if ((buff_pos > bin.length - data.length)) {
			return false;
		}
		System.arraycopy(bin, buff_pos, data, 0, data.length);
		T0_status = new String (data);
		L.d(P_WebPosTNinfoResponse.class, "提示语的种类T0_status:" + T0_status + "\n");
		buff_pos += data.length;
		// Stopping when the bytes end exactly here lets a reply without the fee-prompt group parse
		// as a success.
		if(buff_pos == bin.length){
			return true;
		}

		data = new byte[3];
		if ((buff_pos > bin.length - data.length)) {
			return false;
		}
		System.arraycopy(bin, buff_pos, data, 0, data.length);
		T0_feetipslen = new String (data);
		L.d(P_WebPosTNinfoResponse.class, "T+0免手续费提示语标识（提示语的长度，值为000则无提示语） T0_feetipslen:" + T0_feetipslen + "\n");
		buff_pos += data.length;
		data = new byte[Integer.valueOf(T0_feetipslen)];
		if ((buff_pos > bin.length - data.length)) {
			return false;
		}
		System.arraycopy(bin, buff_pos, data, 0, data.length);
		try {
			T0_feetips = new String (data,"gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		L.d(P_WebPosTNinfoResponse.class, "免手续费提示语 T0_feetips:" + T0_feetips + "\n");
		buff_pos += data.length;

		data = new byte[2];
		if ((buff_pos > bin.length - data.length)) {
			return false;
		}
		System.arraycopy(bin, buff_pos, data, 0, data.length);
		T0_feetipsStatus = new String (data);
		L.d(P_WebPosTNinfoResponse.class, "提示语的种类T0_feetipsStatus:" + T0_feetipsStatus + "\n");
		
		return true;
	}
	
}
