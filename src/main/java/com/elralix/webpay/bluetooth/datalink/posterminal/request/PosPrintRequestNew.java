/*
 * Serializes print request type "1123" in the layout of the older print request, but with a
 * one-byte print count and the ASCII print-method bytes placed before the type code.
 * buildSubmitData fills MessageBuff in wire order and lets Request prepend the two-byte total
 * length. setPrintCount, setPrintTicketWay, SetEncryptedData, SetPrintMessage and
 * SetTextMessageFooter must all run first, since valid() checks only the type code.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

import com.elralix.webpay.bluetooth.datalink.util.BitConvert_LittleEndian;

/**
 * POS打印请求
 */
public class PosPrintRequestNew extends Request {
    private byte[] printCount = null;
    private byte[] printTicketWay = null;
    private short plaintextLength = 0;// 打印数据长度
    private byte[] encrypted_data = null;// 打印数据密文
    private byte[] printMessage = null;// 小票正联
    private byte[] printMessageFooter = null;// 小票副 联

    public PosPrintRequestNew() {
        setMessageType("1123");
    }

    @Override
    public byte[] buildSubmitData() {
        if (!valid())
            return null;
        // The size counts the count and method bytes plus 7 bytes of length prefixes; e.g. count
        // 1, method "01" (2 bytes), type 4, 16 encrypted, 40 print and 10 footer bytes give
        // 1+2+4+16+40+10+7 = 80.
        MessageBuff = new byte[printCount.length + printTicketWay.length + MessageTypeBuff.length
                + encrypted_data.length + printMessage.length
                + printMessageFooter.length + 7];
        // printMessageFooter length occupies 1 byte + encrypted_data length
        // occupies 2 bytes + printMessage length occupies 2 bytes + plain
        // text length occupies 2 bytes

        byte[] temp;
        int pos = 0;

        // 打印联数
        System.arraycopy(printCount, 0, MessageBuff, pos,
                printCount.length);
        pos += printCount.length;
        // 打印方式
        System.arraycopy(printTicketWay, 0, MessageBuff, pos,
                printTicketWay.length);
        pos += printTicketWay.length;

        // 交易数据明文长度
        temp = BitConvert_LittleEndian.GetBytes(plaintextLength);
        // The type code follows the two leading fields, so every later offset is shifted by 1 plus
        // the method length compared with the older print request.
        System.arraycopy(MessageTypeBuff, 0, MessageBuff, pos,MessageTypeBuff.length);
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
        temp = BitConvert_LittleEndian.GetBytes((short) printMessageFooter.length);
        // Only the low byte of the footer length is written, so the prefix carries the length
        // modulo 256.
        System.arraycopy(temp, 0, MessageBuff, pos, 1);
        pos += 1;
        // 回单 数据
        System.arraycopy(printMessageFooter, 0, MessageBuff, pos,
                printMessageFooter.length);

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
            // Encoded as GBK; a null value or an encoding failure leaves the footer null.
            printMessageFooter = value.getBytes("GBK");
        } catch (Exception e) {
            printMessageFooter = null;
        }
    }

    public void setPrintCount(int pcount) {
        printCount= new byte[1];
        // Keeps only the low 8 bits, e.g. 2 stays 0x02 and 258 also becomes 0x02.
        printCount[0] = (byte) (pcount & 0xFF);
    }
    public void setPrintTicketWay(String printWay) {
        // Stores the string's ASCII bytes; a null or empty string leaves the field null.
        printTicketWay = changeToBytes(printWay);
    }

}
