/*
 * Parses the device-information reply in one of two layouts, chosen by the leading 4-byte message
 * type, then answers feature questions from the bytes it stored. Type "1002" carries only the
 * result, terminal number, software version and terminal type. Type "1304" adds a 2-byte message
 * version before the result and, after the fixed fields, length-prefixed hardware, business and
 * application feature bytes, a device name, a unique identifier and a 2-byte terminal index. The
 * canPrint, versionSupport and support methods read those bytes and the inherited I/O result, so
 * their answers depend on parse having run first.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.String2Hex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

public final class DeviceInfoResponse extends Response {

	private String terminal_id = null;				// 设备编号
	private String version = null;						// 软件部分的版本号
	private String terminal_type = null;			// 设备类型
	private byte[] Msg_Version = null;				// 消息版本
	private byte[] Hardware_Len = null;				// 硬件特征码长度
	private byte[] Hardware_fte = null;				// 硬件特征码
	private byte[] Business_Len = null;			// 业务特征码长度
	private byte[] Business_fte = null;				// 业务特征码
	private byte[] App_Len = null;					// 应用特征码长度
	private byte[] App_fte = null;						// 应用特征码
	private byte[] Equ_name_len = null;				// 设备名称长度
	private String Equ_name = null;					// 设备名称
	private byte[] Sequence_len = null;				// 设备唯一标识长度
	private String Sequence = null;					// 设备唯一标识
	private String Ter_index = null;					// 当前终端索引
	
	protected boolean valid() {
		// Accepts only the two layouts that parse knows and requires a non-empty terminal number;
		// the value of the result is not checked.
		if (result == null || result.length() != 2 || terminal_id == null || terminal_id.length() <= 0
				|| message_type == null || !(message_type.equals("1304") || message_type.equals("1002")))
			return false;
		
		return true;
	}

	@Override
	public boolean parse(byte[] buffer) {
		ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
		
		byte[] MessageType_bytes = new byte[4];
		byte[] msg_Version_bytes = new byte[2];
		byte[] Result_bytes = new byte[2];
		byte[] Terminal_Number_bytes = new byte[8];
		byte[] Version_bytes = new byte[4];
		byte[] Terminal_type_bytes = new byte[4];
		// Every field that parse may fill is reset first, so reusing an instance for a "1002"
		// reply after a "1304" one leaves no stale feature bytes behind.
		Hardware_Len = new byte[1];
		Business_Len = new byte[1];
		App_Len = new byte[1];
		Equ_name_len = new byte[1];
		Sequence_len = new byte[1];
		Msg_Version = null;
		Hardware_fte = null;
		Business_fte = null;
		App_fte = null;
		Equ_name = null;
		Sequence = null;
		Ter_index = null;
		
		try {
			stream.read(MessageType_bytes);
			
			message_type = new String(MessageType_bytes);

			L.d(DeviceInfoResponse.class, "MsgType:" + message_type);
			
			// The message version sits between the type and the result only in "1304" replies, so
			// the type must be decoded before the result is read.
			if (message_type.equals("1304")) {
				stream.read(msg_Version_bytes);
				Msg_Version = msg_Version_bytes;

				L.d(DeviceInfoResponse.class, "消息类型Msg_Version:" + String2Hex.Bin2Hex(msg_Version_bytes));
			}
			
			// These 2, 8, 4 and 4 bytes come in the same order in both layouts.
			stream.read(Result_bytes);
			stream.read(Terminal_Number_bytes);
			stream.read(Version_bytes);
			stream.read(Terminal_type_bytes);
			
			result = new String(Result_bytes);
			terminal_id = new String(Terminal_Number_bytes);
			version = new String(Version_bytes);
			terminal_type = new String(Terminal_type_bytes);

			L.d(DeviceInfoResponse.class, "结果Result:" + result + "\n");
			L.d(DeviceInfoResponse.class, "WEBPOS设备编号TerminalNumber:" + terminal_id + "\n");
			L.d(DeviceInfoResponse.class, "WEBPOS设备软件版本Version:" + version + "\n");
			L.d(DeviceInfoResponse.class, "WEBPOS设备类型TerminalType:" + terminal_type + "\n");


			if (message_type.equals("1304")) {
				stream.read(Hardware_Len);

				// Masking with 0xff reads the length byte as 0 to 255; without it, a byte such as
				// 0x80 would be -128 and the array allocation would throw. A length byte of 0x03
				// allocates three bytes.
				Hardware_fte = new byte[Hardware_Len[0] & 0x00ff];
				stream.read(Hardware_fte);

				L.d(DeviceInfoResponse.class, "硬件特征码Hardware_fte:" + String2Hex.Bin2Hex(Hardware_fte) + "\n");
				
				stream.read(Business_Len);

				Business_fte = new byte[Business_Len[0] & 0x00ff];
				stream.read(Business_fte);
				
				L.d(DeviceInfoResponse.class, "业务特征码Business_fte:" + String2Hex.Bin2Hex(Business_fte) + "\n");
				
				stream.read(App_Len);

				App_fte = new byte[App_Len[0] & 0x00ff];
				stream.read(App_fte);
				
				L.d(DeviceInfoResponse.class, "应用特征码App_fte:" + String2Hex.Bin2Hex(App_fte) + "\n");
				
				stream.read(Equ_name_len);
				// The device name and the identifier use the same one-byte length prefix, and a
				// fixed two-byte terminal index closes the record.
				byte[] buff = new byte[Equ_name_len[0] & 0x00ff];
				stream.read(buff);

				stream.read(Sequence_len);
				byte[] sequenceBuff = new byte[Sequence_len[0] & 0x00ff];
				stream.read(sequenceBuff);
				
				byte[] ter_index_byte = new byte[2];
				stream.read(ter_index_byte);

				Equ_name = new String(buff);
				Sequence = new String(sequenceBuff);
				Ter_index = new String(ter_index_byte);
				
				L.d(DeviceInfoResponse.class, "设备名称Equ_name:" + Equ_name + "\n");
				L.d(DeviceInfoResponse.class, "设备唯一标识Sequence:" + Sequence + "\n");
				L.d(DeviceInfoResponse.class, "当前终端索引Ter_index:" + Ter_index + "\n");
			}
			
			
			return valid();
		} catch (IOException e) {
			
		}
		return false;
	}

	public String getTerminalId() {
		return terminal_id;
	}
	public String getVersion() {
		return version;
	}
	public String getTerminalType() {
		return terminal_type;
	}

	public byte[] getMsg_Version() {
		return Msg_Version;
	}

	public byte[] getHardware_Len() {
		return Hardware_Len;
	}

	public byte[] getHardware_fte() {
		return Hardware_fte;
	}

	public byte[] getBusiness_Len() {
		return Business_Len;
	}

	public byte[] getBusiness_fte() {
		return Business_fte;
	}

	public byte[] getApp_Len() {
		return App_Len;
	}

	public byte[] getApp_fte() {
		return App_fte;
	}

	public byte[] getEqu_name_len() {
		return Equ_name_len;
	}

	public String getEqu_name() {
		return Equ_name;
	}

	public byte[] getSequence_len() {
		return Sequence_len;
	}

	public String getSequence() {
		return Sequence;
	}
	
	public String getTer_index() {
		return Ter_index;
	}

	@Override
	public String toString() {
		// Arrays.toString prints byte arrays as signed decimals, so 0x80 shows as -128.
		return "DeviceInfoResponse [message_type=" + message_type + ", result=" + result 
				+ ", terminal_id=" + terminal_id + ", version=" + version
				+ ", terminal_type=" + terminal_type + ", Msg_Version="
				+ Arrays.toString(Msg_Version) + ", Hardware_Len="
				+ Arrays.toString(Hardware_Len) + ", Hardware_fte="
				+ Arrays.toString(Hardware_fte) + ", Business_Len="
				+ Arrays.toString(Business_Len) + ", Business_fte="
				+ Arrays.toString(Business_fte) + ", App_Len="
				+ Arrays.toString(App_Len) + ", App_fte="
				+ Arrays.toString(App_fte) + ", Equ_name_len="
				+ Arrays.toString(Equ_name_len) + ", Equ_name=" + Equ_name
				+ ", Sequence_len=" + Arrays.toString(Sequence_len)
				+ ", Sequence=" + Sequence + ", Ter_index=" + Ter_index
				+ "]";
	}
	
	/**
	 * Returns -1 when the inherited I/O result is non-zero and 1 for a "1002" reply, which has no
	 * feature bytes. Any other type returns 1 only if the hardware feature is exactly three bytes
	 * with bit 0x10 set in its second byte, so {0x00, 0x10, 0x00} gives 1 and {0x00, 0x00, 0x00}
	 * gives 0.
	 */
	public int canPrint() {
		int ret = 1;
		
		if (this == null || getIoResult().getResult() != 0) {
			ret = -1;
		} else if (! getMessage_type().equals("1002")){
			if (getHardware_fte() == null || getHardware_fte().length != 3
				|| (getHardware_fte()[1] & 0x10) != 0x10)
				ret = 0;
		}
		
		return ret;
	}
	
	/**
	 * True only when there is no I/O error, the type is not "1002", and the application feature
	 * has at least two bytes with bit 0x02 set in the second.
	 */
	public boolean versionSupport() {
		if (this == null || getIoResult().getResult() != 0
				|| getMessage_type().equals("1002")
				|| getApp_fte() == null || getApp_fte().length <= 1
				|| (getApp_fte()[1] & 0x02) != 0x02)
			return false;
		return true;
	}

	/**
	 * Returns -1 on an I/O error. Otherwise it returns 1 when the third application feature byte
	 * has bit 0x01 set, and 0 for "1002" replies or shorter feature data. A third byte of 0x0D
	 * sets bits 0x01, 0x04 and 0x08, so this method, supportNewIdentity and supportNewPrint all
	 * return 1.
	 */
	public int supportIC() {
		int ret = 0;
		
		if (this == null || getIoResult().getResult() != 0) {
			ret = -1;
		} else if (! getMessage_type().equals("1002")) {
			if (getApp_fte() != null && getApp_fte().length >= 3) {
				if ((getApp_fte()[2] & 0x01) == 0x01) {
					ret = 1;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Uses the same three-way result as supportIC, but tests bit 0x04 of the third application
	 * feature byte.
	 */
	public int supportNewIdentity() {
		int ret = 0;
		
		if (this == null || getIoResult().getResult() != 0) {
			ret = -1;
		} else if (! getMessage_type().equals("1002")) {
			if (getApp_fte() != null && getApp_fte().length >= 3) {
				if ((getApp_fte()[2] & 0x04) == 0x04) {
					ret = 1;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Uses the same scheme again for bit 0x08, so a third byte of 0x05 returns 0 here.
	 */
	public int supportNewPrint() {
		int ret = 0;
		
		if (this == null || getIoResult().getResult() != 0) {
			ret = -1;
		} else if (! getMessage_type().equals("1002")) {
			if (getApp_fte() != null && getApp_fte().length >= 3) {
				if ((getApp_fte()[2] & 0x08) == 0x08) {
					ret = 1;
				}
			}
		}
		
		return ret;
	}
	

}
