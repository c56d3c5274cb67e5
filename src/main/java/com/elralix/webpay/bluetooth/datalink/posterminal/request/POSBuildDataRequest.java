/*
 * Builds data command "1109": message type, a two-byte length of data, then the data bytes.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

import com.elralix.webpay.bluetooth.datalink.util.BitConvert_LittleEndian;

public class POSBuildDataRequest extends Request {

	private byte[] data = null;

	public POSBuildDataRequest() {
		// Request命令
		setMessageType("1109");
	}

	@Override
	public byte[] buildSubmitData() {
		if (!valid())
			return null;
		// valid is only the inherited check, so setData must have received a non-empty array
		// first; the +2 reserves the length field.
		MessageBuff = new byte[MessageTypeBuff.length + data.length + 2];

		byte[] temp = BitConvert_LittleEndian.GetBytes((short) data.length);

		// 填写上固定数据
		System.arraycopy(MessageTypeBuff, 0, MessageBuff, 0,
				MessageTypeBuff.length);
		// 数据长度
		System.arraycopy(temp, 0, MessageBuff, MessageTypeBuff.length,
				temp.length);
		System.arraycopy(data, 0, MessageBuff, MessageTypeBuff.length
				+ temp.length, data.length);
		return super.buildSubmitData();
	}

	public void setData(byte[] data) {
		// Null or empty arrays are ignored, leaving the earlier value in place.
		if (data == null || data.length == 0) {
			return;
		}
		this.data = data;
	}

}
