/*
 * Builds alert command "1115": after the message type come a two-byte timeout, two length fields,
 * the encrypted data, and four messages each preceded by a one-byte length. Callers set the
 * timeout, plaintext length, encrypted data and msg1 to msg4 before buildSubmitData, which
 * computes every offset by hand in one pass.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

import com.elralix.webpay.bluetooth.datalink.util.BitConvert_LittleEndian;

public class POSAlertRequest extends Request {

    // 超时时间
    private byte[] timeout = null;
    /**
     * Written into the frame as given; it is not checked against encrypted_data.
     */
    private short plaintextLength = 0;
    private byte[] encrypted_data =null;
    private byte[] msg1 =null;
    private byte[] msg2 =null;
    private byte[] msg3 =null;
    private byte[] msg4 =null;

    public POSAlertRequest() {
        // Request命令
        setMessageType("1115");
    }
    

    @Override
    protected boolean valid() {
        // Only timeout is checked, and it must already be set; encrypted_data and msg1 to msg4
        // must also be non-null, since the size sum reads their lengths.
        return super.valid() && timeout.length == 2;
    }

    @Override
    public byte[] buildSubmitData() {
        if (!valid())
            return null;
        // The extra 9 bytes are plaintext length (2), encrypted length (2), total message length
        // (1) and the four per-message length bytes (4).
        MessageBuff = new byte[MessageTypeBuff.length
                + timeout.length + encrypted_data.length+ msg1.length+ msg2.length+ msg3.length+ msg4.length+9];
        // 填写上固定数据
        System.arraycopy(MessageTypeBuff, 0, MessageBuff, 0,
                MessageTypeBuff.length);
        // setting timeout
        System.arraycopy(timeout, 0, MessageBuff,
                MessageTypeBuff.length + 0, timeout.length);
        byte[] temp = BitConvert_LittleEndian.GetBytes(plaintextLength);
        System.arraycopy(temp, 0, MessageBuff,
                MessageTypeBuff.length + timeout.length, temp.length);
        temp = BitConvert_LittleEndian.GetBytes((short)encrypted_data.length);
        System.arraycopy(temp, 0, MessageBuff,
                MessageTypeBuff.length + timeout.length+temp.length, temp.length);
        // The literal 2+2 offsets assume each GetBytes of a short yields two bytes, matching the
        // +9 sizing.
        System.arraycopy(encrypted_data, 0, MessageBuff,
                MessageTypeBuff.length + timeout.length+2+2, encrypted_data.length);
        // 附加信息总长度，只取低字节
        temp = BitConvert_LittleEndian.GetBytes((short)(msg1.length+msg2.length+msg3.length+msg4.length+4));
        System.arraycopy(temp, 0, MessageBuff,
                MessageTypeBuff.length + timeout.length+2+2+encrypted_data.length, 1);
        temp = BitConvert_LittleEndian.GetBytes((short)(msg1.length));
        System.arraycopy(temp, 0, MessageBuff,
                MessageTypeBuff.length + timeout.length+2+2+encrypted_data.length+1, 1);
        // From here offset advances field by field; with messages of 3, 0, 5 and 0 bytes the tail
        // reads len 3, msg1, len 0, len 5, msg3, len 0.
        int offset = MessageTypeBuff.length + timeout.length+2+2+encrypted_data.length+1+1;
        // An empty message contributes only its zero length byte and no content.
        if (msg1.length > 0) {
            System.arraycopy(msg1, 0, MessageBuff, offset, msg1.length);
            offset += msg1.length;
        }
        temp = BitConvert_LittleEndian.GetBytes((short)msg2.length);
        System.arraycopy(temp, 0, MessageBuff,offset, 1);
        offset+=1;
        if (msg2.length > 0) {
            System.arraycopy(msg2, 0, MessageBuff, offset, msg2.length);
            offset += msg2.length;
        }
        temp = BitConvert_LittleEndian.GetBytes((short)msg3.length);
        System.arraycopy(temp, 0, MessageBuff,offset, 1);
        offset+=1;
        if (msg3.length > 0) {
            System.arraycopy(msg3, 0, MessageBuff, offset, msg3.length);
            offset += msg3.length;
        }
        temp = BitConvert_LittleEndian.GetBytes((short)msg4.length);
        System.arraycopy(temp, 0, MessageBuff,offset, 1);
        offset+=1;
        if (msg4.length > 0) {
            System.arraycopy(msg4, 0, MessageBuff, offset, msg4.length);
        }

        return super.buildSubmitData();
    }


	public short GetPlainTextLength() {
		return plaintextLength;
	}


	public byte[] GetEncryptedData() {
		return encrypted_data;
	}


	public void SetPlainTextLength(short plaintextLength) {
		this.plaintextLength = plaintextLength;
	}


	public void SetEncryptedData(byte[] encrypted_data) {
		this.encrypted_data = encrypted_data;
	}


	public byte[] getMsg1() {
		return msg1;
	}


	public void setMsg1(byte[] msg1) {
		this.msg1 = msg1;
	}


	public byte[] getMsg2() {
		return msg2;
	}


	public void setMsg2(byte[] msg2) {
		this.msg2 = msg2;
	}


	public byte[] getMsg3() {
		return msg3;
	}


	public void setMsg3(byte[] msg3) {
		this.msg3 = msg3;
	}


	public byte[] getMsg4() {
		return msg4;
	}


	public void setMsg4(byte[] msg4) {
		this.msg4 = msg4;
	}


	public void SetTimeout(String timeout) {
		this.timeout = changeToBytes(timeout);
	}

}
