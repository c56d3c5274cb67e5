/*
 * Serializes a print request with message type "1113". buildSubmitData writes the type code, the
 * plaintext length, the length-prefixed encrypted data, the length-prefixed receipt text and a
 * footer with a one-byte length into MessageBuff. The Request base then prepends the total length.
 * All setters must run before building, because valid() checks only the type code and every array
 * is dereferenced.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

import com.elralix.webpay.bluetooth.datalink.util.BitConvert_LittleEndian;

/**
 * POS打印请求
 */
public class POSPrintRequest extends Request {
    private short plaintextLength = 0;// 打印数据长度
    private byte[] encrypted_data = null;// 打印数据密文
    private byte[] printMessage = null;// 小票正联
    private byte[] printMessageFooter = null;// 小票副 联

    public POSPrintRequest() {
        setMessageType("1113");
    }

    @Override
    public byte[] buildSubmitData() {
        if (!valid())
            return null;

        // The extra 7 covers the two-byte prefixes for plaintext length, encrypted data and print
        // text, plus the one-byte footer prefix; e.g. 16 encrypted, 40 print and 10 footer bytes
        // with a 4-byte type give 4+16+40+10+7 = 77.
        MessageBuff = new byte[MessageTypeBuff.length
                + encrypted_data.length + printMessage.length
                + printMessageFooter.length + 7];
        // printMessageFooter length occupies 1 byte + encrypted_data length
        // occupies 2 bytes + printMessage length occupies 2 bytes + plain
        // text length occupies 2 bytes

        byte[] temp;
        int pos = 0;

        // 交易数据明文长度
        temp = BitConvert_LittleEndian.GetBytes(plaintextLength);
        System.arraycopy(MessageTypeBuff, 0, MessageBuff, pos,
                MessageTypeBuff.length);
        pos += MessageTypeBuff.length;

        System.arraycopy(temp, 0, MessageBuff, pos, temp.length);
        pos += temp.length;

        // 交易数据密文信息
        temp = BitConvert_LittleEndian.GetBytes((short) encrypted_data.length);
        System.arraycopy(temp, 0, MessageBuff, pos, temp.length);
        pos += temp.length;

        System.arraycopy(encrypted_data, 0, MessageBuff, pos,
                encrypted_data.length);
        pos += encrypted_data.length;

        // 打印数据长度
        temp = BitConvert_LittleEndian.GetBytes((short) printMessage.length);
        System.arraycopy(temp, 0, MessageBuff, pos, temp.length);
        pos += temp.length;

        // 打印数据
        System.arraycopy(printMessage, 0, MessageBuff, pos, printMessage.length);
        pos += printMessage.length;

        // 回单长度
        temp = BitConvert_LittleEndian
                .GetBytes((short) printMessageFooter.length);
        // Only the first byte of the little-endian length is copied, so the footer prefix holds
        // the length modulo 256.
        System.arraycopy(temp, 0, MessageBuff, pos, 1);
        pos += 1;
        // 回单 数据
        System.arraycopy(printMessageFooter, 0, MessageBuff, pos,
                printMessageFooter.length);

        // Wraps MessageBuff with its two-byte length prefix; e.g. a 77-byte buffer becomes 79
        // bytes.
        return super.buildSubmitData();
    }

    public short GetPlainTextLength() {
        return plaintextLength;
    }

    public byte[] GetEncryptedData() {
        return encrypted_data;
    }

    public byte[] GetTextMessage() {
        return printMessage;
    }

    public byte[] GetTextMessage_footer() {
        return printMessageFooter;
    }

    public void SetPlainTextLength(short value) {
        plaintextLength = value;
    }

    public void SetEncryptedData(byte[] value) {
        encrypted_data = value;
    }

    public void SetPrintMessage(byte[] value) {
        printMessage = value;
    }

    public void SetTextMessageFooter(String value) {
        try {
            // Encoded as GBK; any failure, including a null value, leaves the footer null.
            printMessageFooter = value.getBytes("GBK");
        } catch (Exception e) {
            printMessageFooter = null;
        }
    }
}
