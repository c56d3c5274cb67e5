/*
 * Base class for binary POS requests: subclasses set a 4-character ASCII type code and fill
 * MessageBuff, then buildSubmitData prepends MessageBuff's length as a two-byte little-endian
 * short.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

import com.elralix.webpay.bluetooth.datalink.util.BitConvert_LittleEndian;

import java.io.UnsupportedEncodingException;

public class Request {
    protected byte[] MessageTypeBuff = null;
    protected byte[] MessageBuff = null;

    protected void setMessageType(String str4CharHex) {
        MessageTypeBuff = changeToBytes(str4CharHex);
    }

    public String getMessageTypeBuff() {
        return new String(MessageTypeBuff);
    }

    protected byte[] changeToBytes(String inputStr) {
        byte[] ret = null;
        // Null or empty input returns null rather than an empty array.
        if ((inputStr != null) && (inputStr.length() != 0)) {
            try {
                ret = inputStr.getBytes("US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    protected boolean valid() {
        // Requires exactly four ASCII bytes, e.g. "1113"; a null from changeToBytes fails here.
        if ((MessageTypeBuff == null) || (MessageTypeBuff.length != 4))
            return false;
        return true;
    }

    public byte[] buildSubmitData() {
        // MessageBuff must already be filled; its length is cast to short, so lengths above 32767
        // do not fit.
        byte[] tempBuff = BitConvert_LittleEndian.GetBytes((short) MessageBuff.length);
        byte[] returnBuff = new byte[tempBuff.length + MessageBuff.length];

        System.arraycopy(tempBuff, 0, returnBuff, 0, tempBuff.length);

        System.arraycopy(MessageBuff, 0, returnBuff, tempBuff.length, MessageBuff.length);
        return returnBuff;
    }
}
