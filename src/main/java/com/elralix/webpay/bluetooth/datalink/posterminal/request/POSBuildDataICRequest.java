/*
 * Builds IC data command "1159": message type, one request-type byte, a two-byte length of data
 * from BitConvert_LittleEndian, then the data itself.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

import com.elralix.webpay.bluetooth.datalink.util.BitConvert_LittleEndian;

public class POSBuildDataICRequest extends Request {

	private byte[] ReqTyp;

	private byte[] data = null;

	public POSBuildDataICRequest() {
		// Request命令
		setMessageType("1159");
	}

	@Override
	protected boolean valid() {
		// Only ReqTyp is checked; data must also have been set, or data.length throws
		// NullPointerException in buildSubmitData.
		return super.valid() && ReqTyp != null && ReqTyp.length == 1;
	}

	@Override
	public byte[] buildSubmitData() {
		if (!valid())
			return null;
		// The +2 reserves room for the data length field.
		MessageBuff = new byte[MessageTypeBuff.length + ReqTyp.length
				+ data.length + 2];

		byte[] temp = BitConvert_LittleEndian.GetBytes((short) data.length);

		// 填写上固定数据
		System.arraycopy(MessageTypeBuff, 0, MessageBuff, 0,
				MessageTypeBuff.length);
		// ReqTyp
		System.arraycopy(ReqTyp, 0, MessageBuff, MessageTypeBuff.length,
				ReqTyp.length);
		// 数据长度
		System.arraycopy(temp, 0, MessageBuff, MessageTypeBuff.length
				+ ReqTyp.length, temp.length);

		System.arraycopy(data, 0, MessageBuff, MessageTypeBuff.length
				+ ReqTyp.length + temp.length, data.length);
		return super.buildSubmitData();
	}

	public void setReqTyp(String ReqTyp) {
		this.ReqTyp = changeToBytes(ReqTyp);
	}

	public void setData(byte[] data) {
		// Null or empty input is ignored, so the previous data stays and an unset field stays
		// null.
		if (data == null || data.length == 0) {
			return;
		}
		this.data = data;
	}

}
