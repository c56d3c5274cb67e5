/*
 * Builds print command "1019": message type, four ASCII '0' bytes, then the print content encoded
 * as GBK by setPrintData.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

import java.io.UnsupportedEncodingException;

public class POSConfirmPrintRequest extends Request {

	/**
	 * 打印/打印凭条内容
	 */
    private byte[] printData = null;

    public POSConfirmPrintRequest() {
        //Request命令
        setMessageType("1019");
    }

    @Override
    public byte[] buildSubmitData() {
        if(!valid()) return null;
        //填写上固定数据
        MessageBuff = new byte[MessageTypeBuff.length + 4 + (printData == null ? 0 : printData.length)];
        System.arraycopy(MessageTypeBuff, 0, MessageBuff, 0, MessageTypeBuff.length);
        MessageBuff[MessageTypeBuff.length + 0] = '0';
        MessageBuff[MessageTypeBuff.length + 1] = '0';
        MessageBuff[MessageTypeBuff.length + 2] = '0';
        MessageBuff[MessageTypeBuff.length + 3] = '0';
        if(printData != null){
            System.arraycopy(printData, 0, MessageBuff, MessageTypeBuff.length + 4, printData.length);
        }
        else{
            return null;
        }
        return super.buildSubmitData();
    }
    public void setPrintData(String printData) {
    	try {
			// If GBK is unsupported the earlier value is kept; a null argument throws
			// NullPointerException, which this catch does not handle.
			this.printData = printData.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
		}
    }
}
