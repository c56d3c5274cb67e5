/*
 * Builds device-info command "1001" from fields fixed in the constructor: the message type, a
 * timeout converted from "0030" and a key group converted from "0".
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

import com.elralix.webpay.bluetooth.datalink.util.L;

public class DeviceInfoRequest extends Request {

    //响应超时时间，单位：秒
	private byte[] timeout = null;
    //密钥群组	
    private byte[] key_group_id = null;

    public DeviceInfoRequest() {
        //Request命令
        setMessageType("1001");
        timeout = changeToBytes("0030");
        key_group_id = changeToBytes("0");
    }

    @Override
    protected boolean valid(){
        // No setters exist, so the result depends only on the base check and on changeToBytes
        // giving four timeout bytes and one key-group byte.
        return super.valid() && timeout.length == 4 && key_group_id.length==1;
    }

    @Override
    public byte[] buildSubmitData() {
        if(!valid()){
        	// The failure is logged through L.e before null is returned.
        	L.e(DeviceInfoRequest.class, "valid() 无效数据");
        	return null;
        }
        MessageBuff = new byte[MessageTypeBuff.length + timeout.length + key_group_id.length];
        //填写上固定数据
        System.arraycopy(MessageTypeBuff, 0, MessageBuff, 0, MessageTypeBuff.length);
        //setting timeout
        System.arraycopy(timeout, 0, MessageBuff, MessageTypeBuff.length, timeout.length);
        //setting key group id
        System.arraycopy(key_group_id, 0, MessageBuff, MessageTypeBuff.length+timeout.length, key_group_id.length);
        return super.buildSubmitData();
    }

}
